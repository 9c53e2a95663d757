/*
 * Keeps the list of top-level menus, each shown as a button in layout, and builds their pop-up
 * dialogs. The public mutators take a threaded flag: when it is true they pack their arguments
 * into a Bundle tagged "menu" and post it to Misc.handler, and when it is false they change the
 * views directly. Named menus collect MenuItem children that are shown in a dialog when the menu
 * button is pressed. Unnamed entries go into a separate temporary dialog held in tmpdialog. Both
 * dialogs share the dialoglayout field, so whichever dialog was built last owns it.
 */
package com.evlalix;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class Menus extends ArrayList<MenuList>{
	LinearLayout layout;
	LinearLayout layout2;
	Dialog dialog, tmpdialog;
	LinearLayout dialoglayout;

	String url;
	Button focusbutton;
	int buttonpadding = 12;
	int buttonmargin = 0;
	String buttonfontname, buttoncolor, buttoncolor2, buttonfontcolor;
	int buttonfontsize;
	
	/**
	 * A null element leaves buttonfontsize at 0, so setButton falls back to GUI.fontsize. layout
	 * is not assigned here and must be set before delete or addGenerated is called.
	 */
	Menus(Element menusxml){
		if (menusxml!=null){
			buttonfontname=XML.getAttribute(menusxml,"buttonfontname", "");   
			buttonfontsize=XML.getIntegerAttribute(menusxml,"buttonfontsize", 16);  
			buttoncolor=menusxml.getAttribute("buttoncolor");
			buttoncolor2=menusxml.getAttribute("buttoncolor2");
			buttonfontcolor=menusxml.getAttribute("buttonfontcolor");
			buttonpadding=XML.getIntegerAttribute(menusxml,"buttonpadding", 12);
			buttonmargin=XML.getIntegerAttribute(menusxml,"buttonmargin", 0);
			
			url = XML.getAttribute(menusxml,"url", "");

		}
	}
	
	//Delete menu item by number
	public void delete(int number)
	{
		// number must be a valid index, otherwise get throws before anything is removed. The view
		// is removed before the entry so the button does not stay on screen after the list forgets
		// it.
		Button tmpbut = this.get(number).button;
		if (tmpbut != null)
			layout.removeView(tmpbut);
		this.remove(number);
	}
	
	@Override
	public void clear()
	{
		// Iterating from the end means each removal only shifts indices that have already been
		// visited.
		for (int i=this.size()-1;i>=0;i--)
			delete(i);
	}
	
	/**
	 * Walks backwards, so every entry with a matching name is removed, not just the first.
	 */
	public void deleteGenerated(String name, boolean threaded)
	{
		if (threaded)
		{
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("type", "menu");
			b.putString("name", name);
			b.putBoolean("delete", true);
			msg.setData(b);
			Misc.handler.sendMessage(msg);					
		}
		else
			for (int i=this.size()-1;i>=0;i--)
				if (this.get(i).name.equals(name))
					delete(i);	
	}

	//******************* Menu **************//
	public MenuList getMenuByName(String name)
	{
		// Returns the first menu whose name matches, or null when none does.
		for (int a=0;a<this.size();a++)
			if (this.get(a).name.equals(name))
				return this.get(a);
		return null;
	}
	
	/**
	 * Font size precedence: buttonfontsize if above 0, else GUI.fontsize if above 0, else the
	 * button's own size is kept. For example, buttonfontsize 0 with GUI.fontsize 14 gives 14.
	 * Colours are hex strings without '#'.
	 */
	public Button setButton(Button tmpbut)
	{  
		int setfontsize=-1;  
		if (buttonfontsize>0)
			setfontsize = buttonfontsize;
	    else if (GUI.fontsize>0)
	    	setfontsize = GUI.fontsize;
		if (setfontsize>0)
			tmpbut.setTextSize(setfontsize);
		if (buttonfontname!=null && !buttonfontname.equals(""))
		{  
			FontItem item = Misc.fonts.getFontByName(buttonfontname);
			if (item != null)
				tmpbut.setTypeface(item.typeface);
		} 
		if (buttoncolor != null && !buttoncolor.equals(""))  
		{  
			// LightingColorFilter multiplies by its first colour and adds its second.
			// buttoncolor2, when present, is the multiplier; otherwise the fixed 0xFF6666FF is
			// used.
			if (buttoncolor2 != null && !buttoncolor2.equals(""))
				tmpbut.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#"+buttoncolor2),Color.parseColor("#"+buttoncolor)));      
			else
				tmpbut.getBackground().setColorFilter(new LightingColorFilter(0xFF6666FF,Color.parseColor("#"+buttoncolor)));
		}   
		if (buttonfontcolor != null && !buttonfontcolor.equals(""))  
			tmpbut.setTextColor(Color.parseColor("#"+buttonfontcolor));  

		// Only horizontal padding is set; any vertical padding is reset to 0.
		tmpbut.setPadding(buttonpadding, 0, buttonpadding, 0);
		return tmpbut;
	}

	public void addGenerated(String name, String label, String action, String fontcolor, String fontname, int fontsize, String icon, MenuList.MenuType menutype, boolean add, boolean threaded)
	{    	
		if (threaded) //needs to execute on the UI thread
		{
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("type", "menu");
			b.putString("name", name);
			b.putString("caption", label);
			b.putString("action", action);
			b.putString("fontcolor", fontcolor);
			b.putString("fontname", fontname);
			b.putInt("fontsize", fontsize);
			b.putString("labelicon", icon);	
			b.putBoolean("add", add);
			if (menutype == MenuList.MenuType.MT_GENERATED) 
				b.putString("menutype", "generated");
			else
				b.putString("menutype", "generatedalways");
			msg.setData(b);
			Misc.handler.sendMessage(msg);	
		}
		else
		{
			// The first unnamed call only creates and shows the dialog, titled with label. Its
			// action and icon are not used. Later unnamed calls add buttons while the dialog is
			// showing.
			if (name == null || name.equals("")) //unnamed entries go into a temporary dialog
			{
				if (tmpdialog != null && tmpdialog.isShowing())
				{
					MenuItem item  = new MenuItem();
					item.button = new Button(Misc.mudclient3D);
					if (label != null)
						item.button.setText(label);
		   			item.button=setButton(item.button);
					item.button.setTag(action);
					// Any non-empty fontname here overrides setButton's typeface and size with the
					// default typeface at size 15.
					if (fontname != null && !fontname.equals(""))
					{
						item.button.setTypeface(Typeface.DEFAULT);
						item.button.setTextSize(15);
					}
					if (icon != null && !icon.equals(""))
					{  
						ImageView img = new ImageView(Misc.mudclient3D);
						img.setImageResource(Resource.getResourceIdentifier("drawable", icon));
						img.setPadding(0,0, 0, 0); 
    					dialoglayout.addView(img);
					}
				    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(350, 40);
				    item.button.setLayoutParams(layoutParams);
        			dialoglayout.addView(item.button);
        			// Clicking sends the button's tag (the action) and clears tmpdialog, so the
        			// next unnamed call starts a fresh dialog.
        			item.button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Misc.connection.send((String) ((Button)v).getTag());
							tmpdialog.dismiss();
							tmpdialog = null;
						}
					});
				}
				else
				{
					tmpdialog = new Dialog(Misc.mudclient3D);
					tmpdialog.setContentView(Resource.getResourceIdentifier("layout", "menudialog"));
					dialoglayout = (LinearLayout) tmpdialog.findViewById(Resource.getResourceIdentifier("id", "linearLayoutDialog"));
					tmpdialog.setTitle(label);
					tmpdialog.setCancelable( true );
					tmpdialog.show();
				}
			}
			else
			{
				MenuList menu = getMenuByName(name);
				if (menu != null) {

					// When add is false the call only edits the existing menu button and returns.
					// The label is applied with a colour only if it is non-empty; without a
					// colour, any non-null label is applied, including an empty one.
					if (!add)
					{
						if (fontcolor != null && !fontcolor.equals("")) //modify
						{
							menu.button.setTextColor(Color.parseColor("#"+fontcolor));
							if (label != null && !label.equals(""))
								menu.button.setText(label);
						}
						else if (label != null)
							menu.button.setText(label);
						return; 
					}

					boolean found=false;
					// A label equal to the menu's own caption, or to any child caption (nulls
					// compare equal), counts as already present. Duplicates are ignored.
					if (menu.caption != null && label != null && menu.caption.equals(label)) //its a submenu- 0 items
						found = true;

					if (!found)
						for (int i=0;i<menu.size();i++)
							if (menu.get(i).caption == null ? label == null : menu.get(i).caption.equals(label)) //its a submenu- with children
								found = true;
					
					if (found == false) //new menu item
					{
						MenuItem item  = new MenuItem();
						item.caption = label;
						// An item without an action sends its label when clicked.
						if (action != null && !action.equals(""))
							item.action = action;
						else
							item.action = label;

						menu.add(item);
					}
				}
				else if (add)//this is a new menu
				{			
					// A name that is not found, with add false, falls through and does nothing.
					final MenuList menutmp = new MenuList();
					menutmp.button = new Button(Misc.mudclient3D);
					menutmp.name = name;
					menutmp.caption = label;
					menutmp.menuType = menutype;
					// A menu without an action sends its name when pressed with no children.
					if (action != null && !action.equals(""))
						menutmp.action = action;
					else
						menutmp.action = name;
					menutmp.button=setButton(menutmp.button);

					if (label != null)
						menutmp.button.setText(label);
					else
						menutmp.button.setText(" ");
					if (icon != null && !icon.equals(""))
					{ 
						// The new background drawable replaces the one setButton filtered, so the
						// button colour filter no longer applies.
						menutmp.button.setBackgroundResource(Resource.getResourceIdentifier("drawable", icon));
    					menutmp.button.setPadding(0,0, 0, 0);
					}
					if (fontcolor != null && !fontcolor.equals(""))
						menutmp.button.setTextColor(Color.parseColor("#"+fontcolor));
					// -1 means keep the size chosen by setButton.
					if (fontsize != -1)
						menutmp.button.setTextSize(fontsize);
					// Only "serif" and "sans" are recognised; any other name keeps setButton's
					// typeface.
					if (fontname != null)
						if (fontname.equals("serif"))
							menutmp.button.setTypeface(Typeface.SERIF);
						else if (fontname.equals("sans"))
							menutmp.button.setTypeface(Typeface.SANS_SERIF);

					this.add(menutmp);
					layout.addView(menutmp.button);	 	   
					// getLayoutParams is read after addView, which is when the button has layout
					// params from layout.
					if (buttonmargin>0)
					{
						//LEFT, TOP, RIGHT, BOTTOM
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) menutmp.button.getLayoutParams();
						params.setMargins(buttonmargin,0,0,0);
						menutmp.button.setLayoutParams(params);
					}

					// focusbutton keeps only the first such button. execute uses it to post
					// "menufocus" requests.
					if (menutmp.menuType == MenuList.MenuType.MT_GENERATED_ALWAYS)
					{
						menutmp.button.setFocusable(true);
						menutmp.button.requestFocus();
						if (focusbutton == null)
							focusbutton=menutmp.button;
					}				
					menutmp.button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The tag is the MenuList itself, set after this listener is attached.
							// It is in place before any click can happen.
							MenuList tmpmenu = (MenuList) ((Button)v).getTag();
							if (tmpmenu.size() != 0) 
							{
								// Child buttons are recreated every time the menu opens, so
								// item.button always points at the latest dialog.
								dialog = new Dialog(Misc.mudclient3D);
								if (tmpmenu.caption != null && !tmpmenu.caption.equals(""))
									dialog.setTitle(tmpmenu.caption);
								else
									dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(Resource.getResourceIdentifier("layout", "menudialog"));
								dialoglayout = (LinearLayout) dialog.findViewById(Resource.getResourceIdentifier("id", "linearLayoutDialog"));
								dialog.setCancelable( true );
								for (int i=0;i<tmpmenu.size();i++)
								{
									final MenuItem item = tmpmenu.get(i);
									item.button = new Button(Misc.mudclient3D);
									if (item.caption != null)
										item.button.setText(item.caption);
									item.button = setButton(item.button);
									item.button.setTag(item.action);                      
									AbsListView.LayoutParams layoutParams;
									// Compact rows are used when 45 px per item would exceed the
									// renderer height. For example, 20 items × 45 = 900 > 800
									// gives 32 px rows with no padding.
									if (tmpmenu.size()*45 > Renderer.height) 
									{
										item.button.setPadding(0,0, 0, 0);
										layoutParams = new AbsListView.LayoutParams(250, 32);
									}
									else
										layoutParams = new AbsListView.LayoutParams(250, 40);
									item.button.setLayoutParams(layoutParams);
									dialoglayout.addView(item.button);
									item.button.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											Misc.connection.send((String) ((Button)v).getTag());
											dialog.dismiss();
										}
									});
								}
								dialog.show();
							}
							else //execute the parent
								Misc.connection.send(tmpmenu.action);
						}
					});  
					menutmp.button.setTag(menutmp);
				}
			}
		}
	}
	
	/**
	 * Removes only MT_GENERATED menus; MT_GENERATED_ALWAYS menus survive.
	 */
	void clearRoom(boolean threaded)
	{
		if (threaded)
		{
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("type", "menu");
			b.putBoolean("clearroom", true);
			msg.setData(b);
			Misc.handler.sendMessage(msg);
		}
		else
			for (int i=this.size()-1;i>=0;i--)
				if (this.get(i).menuType == MenuList.MenuType.MT_GENERATED)
					delete(i);
	}

	/**
	 * Starting at -1 makes the first execute call pass the one-second check.
	 */
	long ticktime = -1;
	/**
	 * Does its work at most about once per second, however often it is called.
	 */
	public void execute()
	{
		if (System.currentTimeMillis()-ticktime > 1000)
		{
			ticktime = System.currentTimeMillis();
			if (Misc.menus.focusbutton != null)
			{
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("type", "menufocus");
				msg.setData(b);
				Misc.handler.sendMessage(msg);
			}
			
			//END WAIT
			if (Misc.mudclient3D.wasLoading && !Misc.loading.isLoading())
			{
				// The flag is cleared first so the wait-hide message and slowend fire only once
				// per load.
				Misc.mudclient3D.wasLoading=false;
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("type", "wait");
				b.putString("visibility", "invisible");
				msg.setData(b);
				Misc.handler.sendMessage(msg);
				Misc.connection.slowend();	
			}
		}
	}

}
