package com.evlalix;

import android.widget.Button;

import java.util.ArrayList;

/**
 * A top-bar menu: its button and the items its dialog shows. Menus holds the behaviour.
 */
public class MenuList extends ArrayList<MenuItem> {
	public enum MenuType {
		/** Removed on a room change. */
		MT_GENERATED,
		/** Kept across rooms. */
		MT_GENERATED_ALWAYS
	}

	public String name;
	public String caption;
	public String action;
	public Button button;
	public MenuType menuType;
}
