/*
 * Loads map images described by MAP elements and shows them as a full-screen overlay, with a text
 * marker placed at the player's map position. The constructor reads each MAP element into a
 * MapItem and looks up or builds the splash views, including optional Google Maps and GPS buttons
 * that start hidden. initialise then decodes each bitmap, and setVisible switches between the map
 * overlay and the 3D view. setXY either posts the position to Misc.handler as a "map" message or
 * computes the marker margins itself. execute posts a new position whenever the camera has moved
 * since the last placement.
 */
package com.evlalix;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Maps extends ArrayList<MapItem>
{

	boolean visible = false;
	/**
	 * Both start at -1 and change only when setXY actually moves the marker, so execute compares
	 * the camera against the last placed position.
	 */
	float lastx = -1;
	float lasty = -1;
	TextView splashtext;
	RelativeLayout relativeLayoutsplash;
	ImageView splashimage;
	ImageButton btGoogleMaps;

	TextView lbGoogleMaps;

	TextView lbGoogleMaps2;

	ImageButton btGPS;

	TextView lbGPS;

	TextView lbGPS2;

	/**
	 * Hex digits without a leading '#'; it is empty when the attribute is absent, and the labels
	 * then keep their default colour.
	 */
	String textcolor;

	//##########################################################################################
	Maps(Element mapsxml)
	{
		// With a null element the list stays empty, but the splash views and buttons below are
		// still looked up and built.
		if (mapsxml != null)
		{
			textcolor = mapsxml.getAttribute("textcolor");
			NodeList maps = mapsxml.getElementsByTagName("MAP");
			for (int i = 0; i < maps.getLength(); i++)
			{
				Element mapelement = (Element) maps.item(i);
				MapItem mapItem = new MapItem();
				mapItem.filename = mapelement.getAttribute("filename");
				// Coordinate bounds default to 0..256 and pixel offsets to 0; dotcolor is hex
				// without '#' and gets the prefix later for Color.parseColor.
				mapItem.minx = XML.getFloatAttribute(mapelement, "minx", 0);
				mapItem.maxx = XML.getFloatAttribute(mapelement, "maxx", 256);
				mapItem.miny = XML.getFloatAttribute(mapelement, "miny", 0);
				mapItem.maxy = XML.getFloatAttribute(mapelement, "maxy", 256);
				mapItem.xoffset = XML.getIntegerAttribute(mapelement, "xoffset", 0);
				mapItem.yoffset = XML.getIntegerAttribute(mapelement, "yoffset", 0);
				mapItem.autoplacement = XML.getBooleanAttribute(mapelement, "autoplacement", true);
				mapItem.yflip = XML.getBooleanAttribute(mapelement, "yflip", false);
				mapItem.dotcolor = XML.getAttribute(mapelement, "dotcolor", "FF0000");
				mapItem.dotcharacter = XML.getAttribute(mapelement, "dotcharacter", "O");
				add(mapItem);
			}
		}

		splashtext = (TextView) Misc.mudclient3D.findViewById(Resource.getResourceIdentifier("id", "splashtext"));
		relativeLayoutsplash = (RelativeLayout) Misc.mudclient3D.findViewById(Resource.getResourceIdentifier("id",
				"relativeLayoutsplash"));
		splashimage = (ImageView) Misc.mudclient3D.findViewById(Resource.getResourceIdentifier("id", "splashimage"));

		// A resource id of 0 means the drawable is absent, so each button group is created only
		// when its image exists; every created view starts GONE until setVisible shows it.
		int id = Resource.getResourceIdentifier("drawable", "googlemaps");
		if (id != 0)
		{
			btGoogleMaps = new ImageButton(Misc.mudclient3D);
			btGoogleMaps.setImageResource(id);
			btGoogleMaps.setVisibility(View.GONE);
			btGoogleMaps.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Misc.game.googleMapShow();
				}
			});
			relativeLayoutsplash.addView(btGoogleMaps);

			lbGoogleMaps = new TextView(Misc.mudclient3D);
			lbGoogleMaps.setText("View in Google Maps");

			// Change the colour of the text
			if (textcolor != null && !textcolor.equals(""))
			{
				lbGoogleMaps.setTextColor(Color.parseColor("#" + textcolor));
			}

			relativeLayoutsplash.addView(lbGoogleMaps);
			// The layout params are read only after addView, which supplies them; the label sits
			// 75 px from the top, and its shadow copy sits one pixel to the right.
			ViewGroup.MarginLayoutParams llp = (ViewGroup.MarginLayoutParams) lbGoogleMaps.getLayoutParams();
			llp.setMargins(0, 75, 0, 0);
			lbGoogleMaps.setLayoutParams(llp);
			lbGoogleMaps.setVisibility(View.GONE);

			// Black copy offset by one pixel, acting as a text shadow
			lbGoogleMaps2 = new TextView(Misc.mudclient3D);
			lbGoogleMaps2.setText("View in Google Maps");
			lbGoogleMaps2.setTextColor(Color.parseColor("#000000"));
			relativeLayoutsplash.addView(lbGoogleMaps2);
			ViewGroup.MarginLayoutParams llp2 = (ViewGroup.MarginLayoutParams) lbGoogleMaps2.getLayoutParams();
			llp2.setMargins(1, 75, 0, 0);
			lbGoogleMaps2.setLayoutParams(llp2);
			lbGoogleMaps2.setVisibility(View.GONE);

			id = Resource.getResourceIdentifier("id", "btGoogleMaps");
			if (id != 0)
			{
				// A button declared in the layout under this id gets the same Google Maps action
				// as the button created above.
				ImageButton btGoogleMaps2 = (ImageButton) Misc.mudclient3D.findViewById(id);
				btGoogleMaps2.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						Misc.game.googleMapShow();
					}
				});
			}
		}

		// Add support for GPS on/off
		id = Resource.getResourceIdentifier("drawable", "gps");
		if (id != 0)
		{
			btGPS = new ImageButton(Misc.mudclient3D);
			btGPS.setImageResource(id);
			btGPS.setVisibility(View.GONE);
			relativeLayoutsplash.addView(btGPS);
			ViewGroup.MarginLayoutParams llp = (ViewGroup.MarginLayoutParams) btGPS.getLayoutParams();
			// The GPS button sits 140 px down, and its label and shadow sit at 215 px.
			llp.setMargins(0, 140, 0, 0);
			btGPS.setLayoutParams(llp);

			lbGPS = new TextView(Misc.mudclient3D);
			lbGPS.setText("Turn on/off GPS");

			// Change the colour of the text
			if (textcolor != null && !textcolor.equals(""))
			{
				lbGPS.setTextColor(Color.parseColor("#" + textcolor));
			}

			relativeLayoutsplash.addView(lbGPS);
			ViewGroup.MarginLayoutParams llp1 = (ViewGroup.MarginLayoutParams) lbGPS.getLayoutParams();
			llp1.setMargins(0, 215, 0, 0);
			lbGPS.setLayoutParams(llp1);
			lbGPS.setVisibility(View.GONE);

			lbGPS2 = new TextView(Misc.mudclient3D);
			lbGPS2.setText("Turn on/off GPS");
			lbGPS2.setTextColor(Color.parseColor("#000000"));
			relativeLayoutsplash.addView(lbGPS2);
			ViewGroup.MarginLayoutParams llp2 = (ViewGroup.MarginLayoutParams) lbGPS2.getLayoutParams();
			llp2.setMargins(1, 215, 0, 0);
			lbGPS2.setLayoutParams(llp2);
			lbGPS2.setVisibility(View.GONE);

			btGPS.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Each click flips GPS to the opposite of its current enabled flag.
					if (GPS.enabled != true)
					{
						GPS.enable(true);
					}
					else
					{
						GPS.enable(false);
					}
				}
			});
		}
	}

	//##########################################################################################
	void initialise()
	{
		for (int i = 0; i < size(); i++)
		{
			// Each map's image is decoded by its file name, and the stream is closed after
			// decoding.
			InputStream is = Resource.getResourceAsStream(get(i).filename);
			get(i).bitmap = BitmapFactory.decodeStream(is);
			Resource.closeStream(is);
			// With bundle false, the marker is placed at once at Camera.curx and Camera.cury,
			// using the bitmap of the map that getMap picks.
			setXY(Camera.curx, Camera.cury, false, false);
		}
	}

	//##########################################################################################
	MapItem getMap()
	{
		// Returns the first item flagged visible, or else the first item; get(0) throws on an
		// empty list, so callers check size() first.
		for (int i = 0; i < size(); i++)
			if (get(i).visible == true)
				return get(i);
		return get(0);
	}

	//##########################################################################################
	void setVisible(boolean visible)
	{
		if (size() > 0)
		{
			// The chosen map's dotcolor and dotcharacter style the splashtext marker, and its
			// bitmap fills splashimage.
			MapItem mapItem = getMap();
			this.visible = visible;
			if (visible == true)
			{
				splashtext.setTextColor(Color.parseColor("#" + mapItem.dotcolor));
				splashtext.setText(mapItem.dotcharacter);
				splashimage.setImageBitmap(mapItem.bitmap);
				relativeLayoutsplash.setVisibility(View.VISIBLE);
				// The 3D view is hidden and the root background cleared while the map shows; the
				// else branch restores both.
				Misc.mudclient3D.mView.setVisibility(View.GONE);
				// Placement here is posted through the handler as a message rather than applied
				// directly.
				setXY(Camera.mudx, Camera.mudy, false, true);
				if (btGoogleMaps != null)
				{
					btGoogleMaps.setVisibility(View.VISIBLE);
					lbGoogleMaps.setVisibility(View.VISIBLE);
					lbGoogleMaps2.setVisibility(View.VISIBLE);
				}
				Misc.mudclient3D.rootlayout.setBackgroundDrawable(null);

				// The GPS button is only offered when there is no connection or a fake MUD connection
				if ((btGPS != null) && ((Misc.connection == null) || (Misc.connection instanceof ConnectionFakeMud)))
				{
					btGPS.setVisibility(View.VISIBLE);
					lbGPS.setVisibility(View.VISIBLE);
					lbGPS2.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				relativeLayoutsplash.setVisibility(View.GONE);
				Misc.mudclient3D.mView.setVisibility(View.VISIBLE);

				if (btGoogleMaps != null)
				{
					btGoogleMaps.setVisibility(View.GONE);
					lbGoogleMaps.setVisibility(View.GONE);
					lbGoogleMaps2.setVisibility(View.GONE);
				}

				Misc.mudclient3D.rootlayout.setBackgroundDrawable(Misc.mudclient3D.bitmapDrawable);

				if (btGPS != null)
				{
					btGPS.setVisibility(View.GONE);
					lbGPS.setVisibility(View.GONE);
					lbGPS2.setVisibility(View.GONE);
				}
			}
		}
	}

	//##########################################################################################
	void setXY(float x, float y, boolean force, boolean bundle)
	{
		if (size() > 0)
		{
			// With bundle set, x, y and force travel in a Message tagged "map" to Misc.handler,
			// and this call changes no layout itself.
			if (bundle == true)
			{
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("type", "map");
				b.putFloat("x", x);
				b.putFloat("y", y);
				b.putBoolean("force", force);
				msg.setData(b);
				Misc.handler.sendMessage(msg);
			}
			else
			{
				MapItem mapItem = getMap();
				// Without autoplacement only a forced call moves the marker, and lastx and lasty
				// then stay unchanged.
				if ((mapItem.autoplacement == true) || (force == true))
				{
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

					// Fit the map image into the screen keeping its aspect ratio
					float theheight = Renderer.height;
					float thewidth = Renderer.width;
					float theratio = thewidth / theheight;
					float imageratio = (float) mapItem.bitmap.getWidth() / mapItem.bitmap.getHeight();

					// For an 800x480 screen and a 512x512 bitmap, theratio 1.67 exceeds imageratio
					// 1, so the width shrinks to 480*1=480 and the height stays 480.
					if (theratio < imageratio)
						theheight = thewidth / imageratio;
					else
						thewidth = theheight * imageratio;

					int they;
					// Without yflip, maxy sits at the top and miny at the bottom, so y=64 of
					// 0..256 on a 480 high fit gives 192*480/256=360. With yflip, y=miny is the top.
					if (mapItem.yflip == false)
						they = (int) ((mapItem.maxy - y) * theheight / (mapItem.maxy - mapItem.miny));
					else
						they = (int) ((theheight * (y - mapItem.miny)) / (mapItem.maxy - mapItem.miny));
					// The fitted image is centred horizontally, so x=128 of 0..256 in that
					// 480-wide fit gives (800-480)/2 + 128*480/256 = 160 + 240 = 400.
					int thex = (int) (((Renderer.width - thewidth) / 2)
							+ ((x - mapItem.minx) * thewidth / (mapItem.maxx - mapItem.minx)));
					// xoffset and yoffset are added in pixels after scaling, and they shift the
					// marker's top-left margin.
					lp.setMargins(mapItem.xoffset + thex, mapItem.yoffset + they, 0, 0);
					splashtext.setLayoutParams(lp);
					lastx = x;
					lasty = y;
				}
			}
		}
	}

	/**
	 * Posts a placement only when Camera.mudx or Camera.mudy differs exactly from the last placed
	 * position.
	 */
	void execute()
	{
		if ((Camera.mudx != Maps.this.lastx) || (Camera.mudy != Maps.this.lasty))
			setXY(Camera.mudx, Camera.mudy, false, true);
	}
}
