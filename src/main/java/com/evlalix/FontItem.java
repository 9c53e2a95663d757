/*
 * Pairs a font name with its asset file and the Typeface loaded from it.
 */
package com.evlalix;

import android.graphics.Typeface;

class FontItem {

	String name;
	String filename;
	
	Typeface typeface;
}
