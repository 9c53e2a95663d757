package com.evlalix;

import android.widget.Button;

/**
 * One entry of a MenuList, or a button of a temporary menu dialog.
 */
public class MenuItem {
	public Button button;
	public String caption;
	public String action;
}
