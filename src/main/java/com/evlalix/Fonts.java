/*
 * Loads a Typeface from the app assets for each FONT element under an XML element and keeps them
 * in a list searchable by name.
 */
package com.evlalix;

import android.graphics.Typeface;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Fonts extends ArrayList<FontItem> {
	
	Fonts(Element fontsxml) {
		
		if (fontsxml!=null) {
			NodeList effects = fontsxml.getElementsByTagName("FONT");
			
			for (int i=0;i<effects.getLength();i++) {
				Element fontelement = (Element)effects.item(i);
				FontItem font = new FontItem();  
				font.name = fontelement.getAttribute("name");
				font.filename = fontelement.getAttribute("filename");
				// The Typeface is created at construction time, so every font file is read once
				// when the list is built.
				font.typeface = Typeface.createFromAsset(Misc.mContext.getAssets(), font.filename);
				add(font);
			}
		}
	}
	
	/**
	 * First match wins; an unknown name gives null.
	 */
	FontItem getFontByName(String name) {
			for (int i=0; i<size(); i++) {
				if (get(i).name.equals(name)) {
					return get(i);
				}
			}

			return null;
	}

}
