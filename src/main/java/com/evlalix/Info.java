/*
 * Holds the content of one information dialog in static fields and shows it either directly or by
 * posting a request message. Callers set the caption, button captions and actions, body lines,
 * background drawable and button placement, then call show. Showing the dialog clears these fields
 * again, so every dialog needs fresh setup. The Send button opens actions that start with "http"
 * as URLs and sends any other action over the connection; Quit always sends its action.
 */
package com.evlalix;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Info {
	// current item info window
	static String caption = "";
	static String sendcaption = "Send";
	static String sendaction = "";
	static String quitcaption = "Quit";
	static String quitaction = "";
	static String lines = "";
	static String backgroundicon = "";
	/**
	 * Chooses whether the Send button is the top or the bottom one in the layout.
	 */
	static BVAlign valign = BVAlign.BV_BOTTOM;

	/**
	 * The dialog shown most recently; the button handlers dismiss whatever this holds when they
	 * are clicked.
	 */
	static Dialog dialog;

	enum BVAlign {BV_BOTTOM, BV_TOP};

	Info() {
		reset();
	}

	static void reset() {
		caption = "";
		sendcaption = "Send";
		sendaction = "";
		quitcaption = "Quit";
		quitaction = "";
		backgroundicon = "";
		lines = "";
		valign = BVAlign.BV_BOTTOM;
	}

	/**
	 * With usehandler true, it only posts a Bundle with type "info" and show true to Misc.handler
	 * and builds nothing itself.
	 */
	static void show(boolean usehandler) {
		// If a dialog is already open, the queued lines are dropped but the other settings remain.
		if ((Info.dialog != null) && (Info.dialog.isShowing())) {
			Info.lines = "";
			return;
		}
		if (usehandler) {
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("type", "info");
			b.putBoolean("show", true);
			msg.setData(b);
			Misc.handler.sendMessage(msg);
		} else {
			// Returns without touching state, so the content is still there for a later attempt.
			if (Misc.mudclient3D.idle) {
				return;
			}
			Info.dialog = new Dialog(Misc.mudclient3D);
			if ((Info.caption != null) && (!Info.caption.equals(""))) {
				Info.dialog.setTitle(Info.caption);
			} else {
				Info.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
			Info.dialog.setContentView(Resource.getResourceIdentifier("layout", "infodialog"));
			Info.dialog.setCancelable(true);
			TextView cpInfo = (TextView) Info.dialog.findViewById(Resource.getResourceIdentifier("id", "cpInfo"));

			Button btSend;
			// The layout has two Send buttons. One is hidden and the other kept, and btSend ends
			// up pointing at the visible one.
			if (Info.valign == BVAlign.BV_TOP) {
				btSend = (Button) Info.dialog.findViewById(Resource.getResourceIdentifier("id", "btSend"));
				btSend.setVisibility(View.GONE);
				btSend = (Button) Info.dialog.findViewById(Resource.getResourceIdentifier("id", "btSendtop"));
				btSend.setVisibility(View.VISIBLE);
			} else {
				btSend = (Button) Info.dialog.findViewById(Resource.getResourceIdentifier("id", "btSendtop"));
				btSend.setVisibility(View.GONE);
				btSend = (Button) Info.dialog.findViewById(Resource.getResourceIdentifier("id", "btSend"));
				btSend.setVisibility(View.VISIBLE);
			}
			cpInfo.setMovementMethod(new ScrollingMovementMethod());
			LinearLayout dialoglayout = (LinearLayout) Info.dialog.findViewById(Resource.getResourceIdentifier("id", "linearLayoutInfoDialog"));
			if ((Info.backgroundicon != null) && (!Info.backgroundicon.equals("")))
				dialoglayout.setBackgroundResource(Resource.getResourceIdentifier("drawable", Info.backgroundicon));
			// Text is treated as HTML only when it is longer than six characters and starts with
			// "<html>". Line breaks, whether CRLF or LF, become <br /> because Html.fromHtml
			// ignores plain newlines.
			if ((Info.lines.length() > 6) && (Info.lines.substring(0, 6).equals("<html>"))) {
				Info.lines = Info.lines.replaceAll("(\r\n|\n)", "<br />");
				cpInfo.setText(Html.fromHtml(Info.lines));
			} else {
				cpInfo.setText(Info.lines);
			}

			// An empty or null caption hides the button. The action travels in the view's tag, so
			// the listener reads it from the button clicked.
			if ((Info.sendcaption != null) && (!Info.sendcaption.equals(""))) {
				btSend.setVisibility(View.VISIBLE);
				btSend.setText(Info.sendcaption);
				btSend.setTag(Info.sendaction);
				btSend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String action = (String)((Button)v).getTag();
						dialog.dismiss();
						// An empty action only closes the dialog.
						if ((action == null) || (action.equals("")))
							return;
						if (action.startsWith("http")) {
							Misc.displayurl(action, 0, false);
						} else {
							Misc.connection.send(action);
						}
					}
				});
			} else
				btSend.setVisibility(View.GONE);

			Button btQuit = (Button) Info.dialog.findViewById(Resource.getResourceIdentifier("id", "btQuit"));
			if ((Info.quitcaption != null) && (!Info.quitcaption.equals(""))) {
				btQuit.setVisibility(View.VISIBLE);
				btQuit.setText(Info.quitcaption);
				btQuit.setTag(Info.quitaction);
				btQuit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String action = (String)((Button)v).getTag();
						dialog.dismiss();
						if ((action == null) || (action.equals("")))
							return;
						Misc.connection.send(action);
					}
				});
			} else {
				btQuit.setVisibility(View.GONE);
			}
			Info.dialog.show();

			// Clears the settings right after show, so the next caller starts from the defaults:
			// "Send", "Quit" and bottom placement.
			reset();
			Info.lines = "";
		}
	}

}
