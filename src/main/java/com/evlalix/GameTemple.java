/*
 * Runs the temple-specific game layer on top of GameBase: a chain of dialogs picks a guest, new or
 * existing character, and the chosen ids and login are saved to Misc.settings in disconnected and
 * reloaded once in connectbefore. connectedfirst and connected then send them to the server in a
 * fixed order. The shared wait flag is set in connectbefore when no character is saved, and is
 * cleared by whichever dialog ends the chain (setPlayer leads to createChar, chooseName or
 * choosePassword). process reads single-letter tokens from incoming text to overwrite the same
 * ids. GPS fixes are mapped to game coordinates by a linear fit through two reference points, and
 * execute uses the camera position to choose which terrain groups are visible.
 */
package com.evlalix;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;

public class GameTemple extends GameBase {

	/**
	 * The one dialog field reused by every step: each step replaces it with a new Dialog, and the
	 * click handlers dismiss whatever it holds when they run.
	 */
	Dialog dialog;
	/**
	 * Created by choosePassword; edPassword2 exists only when isnew was true at that time.
	 */
	EditText edUsername, edPassword, edPassword2;

	/**
	 * True after the Guest button in setPlayer; decides whether the chain ends after the character
	 * or name step or goes on to the password dialog.
	 */
	boolean choosingguest;
	// -1: not chosen (as reset() and the saved settings have it), so the first connect asks for a character.
	int pid = -1, colorid = -1, firstnameid = -1, surnameid = -1;
	/**
	 * A null or empty username means guest in both connected and setPlayer; both values are
	 * written to settings by disconnected.
	 */
	String username, password;
	/**
	 * Set by the first connectbefore so the saved settings are loaded only once for this object,
	 * not on every reconnect.
	 */
	boolean hasbefore;
	/**
	 * True while a permanent account is being created; connected sends the extra sign-up lines
	 * once and then clears it.
	 */
	boolean isnew;
	/**
	 * Zone flags from the previous execute; execute rebuilds terrain visibility only when one of
	 * them differs or force is set.
	 */
	boolean lastinside = false;
	boolean lastinner, lastouter, lastolives, lastnorth, lastinnerinner, lastwest, lastsouthstairs, lastchisel, lastark;
	/**
	 * Set by connected so the next execute applies the curtain and group visibility even if no
	 * zone flag changed.
	 */
	boolean force;
	/**
	 * Camera distance captured in initialise; connected restores it for a real connection and uses
	 * 0 for the fake one.
	 */
	float holdthirdpersondist;
	/**
	 * Preview target for drawman; createChar and setPlayer each create a new one, so drawman must
	 * run after one of them.
	 */
	ImageView iv;
	/**
	 * Sent as "v_4" at the end of connectedfirst.
	 */
	String version = "4";

	/**
	 * Index-aligned with heads: pid ranges over this length, and heads[pid] names the image file
	 * drawn for it.
	 */
	String[] players = { "citizen", "citizen2", "citizen3", "citizen4", "citizen5", "citizenf", "citizenf2",
			"citizenf3" };
	String[] heads = { "headc", "headc2", "headc3", "headc4", "headc5", "headcf", "headcf2", "headcf3" };
	/**
	 * Indexed by firstnameid and shown through Misc.capitalize in getName and the name buttons.
	 */
	String[] firstnames = { "AVRAM", "BARUKH", "DAVID", "LEVI", "MALKA", "MOSHE", "NOAM", "PAZ", "REUBEN", "SENDER",
			"SHIMON", "SOL", "TOVAH", "URIEL", "YAFA", "ZISEL" };
	String[] surnames = { "Akhiezer", "Atzmon", "Behar", "Dayan", "Geffen", "Halevi", "Hazzan", "Katzir", "Levi",
			"Lotan", "Meir", "Naor", "Nitzani", "Poraz", "Rabin", "Ramon", "Ronen", "Roshal", "Shabat", "Shor", "Yaron",
			"Yahlom" };
	/**
	 * Hex tints for the colour buttons; colorind at the same index is the colorid stored, e.g.
	 * index 1, "FF0000", stores 11, which drawman maps to setScale(1,0,0,1), keeping only the red
	 * channel.
	 */
	String[] colors = { "FFFFFF", "FF0000", "00FF00", "0000FF", "FFFF00" };
	int[] colorind = { 0, 11, 5, 1, 6 };

	@Override
	void initialise() {
		super.initialise();

		// Taken here, before connected can change the distance, so the real-connection path can
		// put it back.
		holdthirdpersondist = Camera.thirdpersondist;

	}

	/**
	 * Builds the character preview: the head, squeezed to 90% width, at x=16 on top, and the body
	 * drawn 32 pixels lower with the clothing tint. An unset pid is first replaced by a random
	 * index.
	 */
	void drawman() {
		Bitmap image, headimage;
		android.graphics.Canvas canvas;
		Paint paint;

		if (pid < 0) {
			pid = (int) (Math.random() * heads.length);
		}

		String head = heads[pid];
		Matrix matrix = new Matrix();
		matrix.postScale(0.9f, 1.0f);
		InputStream stream = Resource.getResourceAsStream("actors/man/" + head + ".png");
		Bitmap bmp = BitmapFactory.decodeStream(stream);
		Resource.closeStream(stream);
		// Copies the decoded image to a mutable ARGB_8888 bitmap before the scaled version is made
		// from it.
		headimage = bmp.copy(Bitmap.Config.ARGB_8888, true);
		headimage = Bitmap.createBitmap(headimage, 0, 0, headimage.getWidth(), headimage.getHeight(), matrix, true);

		InputStream stream2 = Resource.getResourceAsStream("actors/man/bodyc.png");
		Bitmap bmp2 = BitmapFactory.decodeStream(stream2);
		Resource.closeStream(stream2);
		image = bmp2.copy(Bitmap.Config.ARGB_8888, true);
		image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);

		// The canvas is the body's size plus 32 rows, leaving room for the head above the body.
		Bitmap bmp4 = Bitmap.createBitmap(image.getWidth(), image.getHeight() + 32, Bitmap.Config.ARGB_8888);

		canvas = new Canvas(bmp4);
		paint = new Paint();
		canvas.drawBitmap(headimage, 16, 0, paint);
		// Colorid 0 (white) and -1 (unset) draw the body untinted; a positive value not in the
		// switch leaves the matrix as identity.
		if (colorid > 0) {
			android.graphics.ColorMatrix colormatrix = new android.graphics.ColorMatrix();
			switch (colorid) {
			case 1:
				colormatrix.setScale(0, 0, 1, 1);
				break;
			case 5:
				colormatrix.setScale(0, 1, 0, 1);
				break;
			case 6:
				colormatrix.setScale(1, 1, 0, 1);
				break;
			case 11:
				colormatrix.setScale(1, 0, 0, 1);
				break;
			}
			ColorMatrixColorFilter mPaintFilter = new android.graphics.ColorMatrixColorFilter(colormatrix);
			paint.setColorFilter(mPaintFilter);
		}
		// The paint carries the colour filter, so only the body is tinted; the head was drawn with
		// the paint before the filter was set.
		canvas.drawBitmap(image, 0, 32, paint);
		iv.setImageBitmap(bmp4);

	}

	/**
	 * Returns null only when both parts are unset; otherwise an unset part shows as "Anon", e.g.
	 * firstnameid 2 and surnameid -1 give the capitalized first name followed by " Anon".
	 */
	String getName() {
		String text;
		if (firstnameid == -1 && surnameid == -1) {
			text = null;
		} else {
			String firstname = (firstnameid == -1 ? "Anon" : Misc.capitalize(firstnames[firstnameid]));
			String surname = (surnameid == -1 ? "Anon" : Misc.capitalize(surnames[surnameid]));
			text = firstname + " " + surname;
		}
		return text;
	}

	/**
	 * Leaves the dialog title alone until at least one part has been chosen.
	 */
	void showName() {
		if (firstnameid == -1 && surnameid == -1) {
		} else {
			dialog.setTitle("Your name is: " + getName());
		}
	}

	/**
	 * Picks all four ids at random; colorid is drawn from colorind, so it is always one of the
	 * five values drawman or the buttons can produce.
	 */
	void chooseRandomPlayer() {
		pid = (int) (Math.random() * players.length);
		colorid = colorind[(int) (Math.random() * colors.length)];
		firstnameid = (int) (Math.random() * firstnames.length);
		surnameid = (int) (Math.random() * surnames.length);
	}

	/**
	 * First dialog of the chain: a random option, a head button per player, colour buttons, a live
	 * preview and a finish button that leads on to chooseName.
	 */
	void createChar() {
		dialog = new Dialog(Misc.mudclient3D);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout dialoglayout = new LinearLayout(Misc.mudclient3D);
		dialoglayout.setOrientation(LinearLayout.VERTICAL);
		dialog.addContentView(dialoglayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		LinearLayout buttonrow = new LinearLayout(Misc.mudclient3D);
		buttonrow.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		buttonrow.setOrientation(LinearLayout.HORIZONTAL);
		dialoglayout.addView(buttonrow);

		Button randombut = new Button(Misc.mudclient3D);
		// A guest's username and password are cleared so that connected sends "guest" and
		// connectedfirst sends the character ids.
		if (choosingguest) {
			randombut.setText("Choose Random Guest");
			username = null;
			password = null;
		} else {
			randombut.setText("Choose Random Player");
		}

		randombut.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#333333"), Color.parseColor("#000000")));
		randombut.setTextColor(Color.parseColor("#FFFFFF"));

		randombut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseRandomPlayer();
				// A random guest ends the flow here and releases the wait set in connectbefore,
				// while other players go on to the password dialog, which releases it.
				dialog.dismiss();
				if (!choosingguest)
					choosePassword();
				else
					wait = false;
			}
		});
		buttonrow.addView(randombut);

		TextView randomtext = new TextView(Misc.mudclient3D);
		randomtext.setText("Character will be chosen randomly");
		buttonrow.addView(randomtext);

		View bar = new View(Misc.mudclient3D);
		bar.setBackgroundColor(Color.parseColor("#FFFFFF"));
		dialoglayout.addView(bar, new LayoutParams(LayoutParams.FILL_PARENT, 2));

		TextView orchoose = new TextView(Misc.mudclient3D);
		orchoose.setText("Or Choose your own character:");
		orchoose.setTextColor(Color.parseColor("#FFFFFF"));
		dialoglayout.addView(orchoose);

		LinearLayout playerrow = new LinearLayout(Misc.mudclient3D);
		playerrow.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		playerrow.setOrientation(LinearLayout.HORIZONTAL);
		dialoglayout.addView(playerrow);

		for (int i = 0; i < players.length; i++) {
			final ImageButton playerbut = new ImageButton(Misc.mudclient3D);
			// The tag carries the player index so the shared listener can read it back as an
			// Integer in onClick.
			playerbut.setTag(i);
			InputStream headstream = Resource.getResourceAsStream("actors/man/" + heads[i] + ".png");
			Bitmap bitmap = BitmapFactory.decodeStream(headstream);
			Resource.closeStream(headstream);
			Matrix matrix = new Matrix();
			matrix.postScale(0.9f, 1.0f);
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			playerbut.setImageBitmap(bitmap);
			playerbut.getBackground()
					.setColorFilter(new LightingColorFilter(Color.parseColor("#333333"), Color.parseColor("#000000")));

			playerrow.addView(playerbut);
			playerbut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pid = (Integer) ((ImageButton) v).getTag();
					drawman();
				}
			});
		}

		TextView color = new TextView(Misc.mudclient3D);
		color.setText("Choose clothing color:");
		dialoglayout.addView(color);

		LinearLayout colorrow = new LinearLayout(Misc.mudclient3D);
		colorrow.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		colorrow.setOrientation(LinearLayout.HORIZONTAL);
		dialoglayout.addView(colorrow);
		for (int i = 0; i < colors.length; i++) {
			final ImageButton colorbut = new ImageButton(Misc.mudclient3D);
			colorbut.getBackground().setColorFilter(
					new LightingColorFilter(Color.parseColor("#" + colors[i]), Color.parseColor("#000000")));

			colorrow.addView(colorbut);
			// Tagged with the colorind value, not the loop index, so colorid holds the code that
			// drawman's switch expects.
			colorbut.setTag(colorind[i]);
			colorbut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					colorid = (Integer) ((ImageButton) v).getTag();
					drawman();
				}
			});
		}

		iv = new ImageView(Misc.mudclient3D);
		colorrow.addView(iv);

		// Draws the preview straight away; if pid is still -1, drawman picks a random head, so the
		// preview never starts empty.
		drawman();

		Button finishbut = new Button(Misc.mudclient3D);
		finishbut.setText("Finish Choosing Player");

		finishbut.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#333333"), Color.parseColor("#000000")));
		finishbut.setTextColor(Color.parseColor("#FFFFFF"));
		colorrow.addView(finishbut);
		finishbut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An unset colour becomes 0, the untinted choice, before the name step.
				if (colorid < 0) {
					colorid = 0;
				}
				dialog.dismiss();
				chooseName();
			}
		});

		dialog.show();

	}

	/**
	 * Second step of the chain: buttons for first names and surnames laid out in rows of cols
	 * buttons, where button (j, i) maps to index j*cols+i and slots past the end of a list are
	 * skipped.
	 */
	void chooseName() {
		TextView tv;
		int i, j, ind, rows = 2, cols = 6;
		LayoutParams butParams;

		dialog = new Dialog(Misc.mudclient3D);
		LinearLayout dialoglayout = new LinearLayout(Misc.mudclient3D);
		dialoglayout.setOrientation(LinearLayout.VERTICAL);
		dialog.addContentView(dialoglayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		dialog.setTitle("First Name:                Choose Your Name");
		dialog.setCancelable(true);

		// Each button row is 40 density-independent pixels high, scaled to physical pixels by the
		// screen density.
		butParams = new LayoutParams(LayoutParams.FILL_PARENT, (int) (40 * Misc.metrics.density));

		for (int x = 0; x < 2; x++) {
			tv = new TextView(Misc.mudclient3D);
			if (x == 1) {
				dialoglayout.addView(tv);
			}

			String[] arr;
			if (x == 0) {
				arr = firstnames;
			} else {
				arr = surnames;
				tv.setText("Surname:");
			}
			for (j = 0; j < rows; j++) {
				LinearLayout linearlayout = new LinearLayout(Misc.mudclient3D);
				linearlayout.setLayoutParams(butParams);

				dialoglayout.addView(linearlayout);
				for (i = 0; i < cols; i++) {
					ind = j * cols + i;
					if (ind < arr.length) {
						final Button button = new Button(Misc.mudclient3D);
						button.setText(Misc.capitalize(arr[ind]));
						button.getBackground().setColorFilter(
								new LightingColorFilter(Color.parseColor("#333333"), Color.parseColor("#000000")));
						button.setTextColor(Color.parseColor("#FFFFFF"));
						// The index in the list is stored as the tag and becomes firstnameid or
						// surnameid on click.
						button.setTag(ind);
						linearlayout.addView(button);

						if (x == 0) {
							button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									firstnameid = (Integer) ((Button) v).getTag();
									showName();
								}
							});
						} else {
							button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									surnameid = (Integer) ((Button) v).getTag();
									showName();
								}
							});
						}
					}
				}
			}
		}
		// Shows a name already held from an earlier choice or from saved settings as soon as the
		// dialog opens.
		showName();

		Button button = new Button(Misc.mudclient3D);
		button.setText("Finish Choosing Name");
		button.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#333333"), Color.parseColor("#000000")));
		button.setTextColor(Color.parseColor("#FFFFFF"));

		button.setLayoutParams(butParams);
		dialoglayout.addView(button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any part left unset is randomised here, so getName never falls back to "Anon"
				// after this step.
				if (firstnameid == -1) {
					firstnameid = (int) (Math.random() * firstnames.length);
				}
				if (surnameid == -1) {
					surnameid = (int) (Math.random() * surnames.length);
				}
				dialog.dismiss();
				// A guest's chain ends here and releases wait; permanent players still need a
				// username and password.
				if (!choosingguest) {
					choosePassword();
				} else {
					wait = false;
					Toast.makeText(Misc.mContext, "Guest set. Next time you connect new character will appear.", 10).show();
				}
			}
		});

		dialog.show();

	}

	/**
	 * Last step for permanent players; when isnew is set it adds a confirmation field, and the Ok
	 * button checks both fields before releasing wait.
	 */
	void choosePassword() {
		dialog = new Dialog(Misc.mudclient3D);
		dialog.setTitle("Enter username and password:");
		LinearLayout dialoglayout = new LinearLayout(Misc.mudclient3D);
		dialoglayout.setOrientation(LinearLayout.VERTICAL);
		TableLayout table = new TableLayout(Misc.mudclient3D);
		table.setPadding(1, 1, 1, 1);
		dialog.addContentView(dialoglayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		TableRow row = new TableRow(Misc.mudclient3D);

		TextView title = new TextView(Misc.mudclient3D);
		title.setText("Username:");
		row.addView(title);

		edUsername = new EditText(Misc.mudclient3D);
		row.addView(edUsername);
		table.addView(row);

		row = new TableRow(Misc.mudclient3D);
		title = new TextView(Misc.mudclient3D);
		title.setText("Password:");
		row.addView(title);
		table.addView(row);

		edPassword = new EditText(Misc.mudclient3D);
		// The variation flag keeps the keyboard in password mode, and the transformation method
		// masks the typed characters.
		edPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		edPassword.setTransformationMethod(new PasswordTransformationMethod());
		edPassword.setWidth(250);
		row.addView(edPassword);

		if (isnew) {
			row = new TableRow(Misc.mudclient3D);
			title = new TextView(Misc.mudclient3D);
			title.setText("New Password:");
			row.addView(title);

			edPassword2 = new EditText(Misc.mudclient3D);
			edPassword2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			edPassword2.setTransformationMethod(new PasswordTransformationMethod());

			row.addView(edPassword2);
			table.addView(row);
		}

		dialoglayout.addView(table);

		Button button = new Button(Misc.mudclient3D);
		button.setText("Ok");

		button.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#333333"), Color.parseColor("#000000")));
		button.setTextColor(Color.parseColor("#FFFFFF"));

		dialoglayout.addView(button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				username = edUsername.getText().toString();
				password = edPassword.getText().toString();
				// New accounts need a password of at least 6 characters that matches the
				// confirmation; on failure the title shows the reason and the dialog stays open
				// with wait still set. Existing players are accepted without any check.
				if (isnew) {
					if (password == null || password.length() <= 5) {
						dialog.setTitle("Password too short.");
					} else if (!password.equals(edPassword2.getText().toString())) {
						dialog.setTitle("Passwords dont match.");
					} else {
						Toast.makeText(Misc.mContext, "New Player " + username + " set.", 10).show();
						dialog.dismiss();
						wait = false;
					}
				} else {
					Toast.makeText(Misc.mContext, "Now set to player " + username + ".", 10).show();
					dialog.dismiss();
					wait = false;
				}
			}
		});

		dialog.show();

	}

	/**
	 * Login menu shown from connectbefore when no character is saved: Guest, New Player or
	 * Existing Player, each starting a different part of the chain. When a character is already
	 * set it also shows that name and preview; Cancel sets Misc.game's connection state to
	 * CS_NONE.
	 */
	@Override
	void setPlayer() {
		dialog = new Dialog(Misc.mudclient3D);
		dialog.setTitle("Login as:");
		dialog.setCancelable(true);
		LinearLayout dialoglayout = new LinearLayout(Misc.mudclient3D);
		dialoglayout.setOrientation(LinearLayout.VERTICAL);
		dialog.addContentView(dialoglayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		TableLayout table = new TableLayout(Misc.mudclient3D);
		table.setPadding(1, 1, 1, 1);

		TextView tv;

		TableRow row = new TableRow(Misc.mudclient3D);
		Button button = new Button(Misc.mudclient3D);
		button.setText("Guest");
		button.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#333333"), Color.parseColor("#000000")));
		button.setTextColor(Color.parseColor("#FFFFFF"));
		row.addView(button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				choosingguest = true;
				createChar();
			}
		});

		tv = new TextView(Misc.mudclient3D);
		tv.setText("  Temporary character");
		row.addView(tv);
		table.addView(row);

		row = new TableRow(Misc.mudclient3D);
		button = new Button(Misc.mudclient3D);
		button.setText("New Player");
		button.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#333333"), Color.parseColor("#000000")));
		button.setTextColor(Color.parseColor("#FFFFFF"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				isnew = true;
				choosingguest = false;
				createChar();
			}
		});
		row.addView(button);

		tv = new TextView(Misc.mudclient3D);
		tv.setText("  Create a permanent character");
		row.addView(tv);
		table.addView(row);

		row = new TableRow(Misc.mudclient3D);
		button = new Button(Misc.mudclient3D);
		button.setText("Existing Player");
		button.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#333333"), Color.parseColor("#000000")));
		button.setTextColor(Color.parseColor("#FFFFFF"));
		row.addView(button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				choosingguest = false;
				isnew = false;
				// An existing player with no saved character gets random ids so that pid is no
				// longer -1 for later preview drawing.
				if (pid == -1) {
					chooseRandomPlayer();
				}
				choosePassword();
			}
		});
		tv = new TextView(Misc.mudclient3D);
		tv.setText("  Log in with a previously created character");
		row.addView(tv);
		table.addView(row);

		dialoglayout.addView(table);

		if (pid != -1) {
			LinearLayout row2 = new LinearLayout(Misc.mudclient3D);
			row2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			row2.setOrientation(LinearLayout.HORIZONTAL);
			dialoglayout.addView(row2);
			tv = new TextView(Misc.mudclient3D);
			row2.addView(tv);
			// Null and empty usernames both count as guest, matching the test in connected.
			String name = (username == null || username.equals("")) ? "\nas a Guest" : "\nUsername <font color='blue'>"
					+ username + "</font>";
			tv.setText(Html.fromHtml("Current name is: <b>" + getName() + "</b><br>" + name));

			iv = new ImageView(Misc.mudclient3D);
			row2.addView(iv);
			drawman();

			button = new Button(Misc.mudclient3D);
			button.setText("Cancel");
			button.getBackground().setColorFilter(
					new LightingColorFilter(Color.parseColor("#333333"), Color.parseColor("#000000")));
			button.setTextColor(Color.parseColor("#FFFFFF"));
			row2.addView(button);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Misc.game.connectionState = ConnectionState.CS_NONE;
				}
			});

		} else {
			if (!(username == null || username.equals(""))) {
				row = new TableRow(Misc.mudclient3D);
				tv = new TextView(Misc.mudclient3D);
				tv.setText("Username " + username);
				row.addView(tv);
				table.addView(row);
			}

			row = new TableRow(Misc.mudclient3D);
			button = new Button(Misc.mudclient3D);
			button.setText("Cancel");
			button.getBackground().setColorFilter(
					new LightingColorFilter(Color.parseColor("#333333"), Color.parseColor("#000000")));
			button.setTextColor(Color.parseColor("#FFFFFF"));

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Misc.game.connectionState = ConnectionState.CS_NONE;
				}
			});
			row.addView(button);

			table.addView(row);
		}

		dialog.show();
	}

	@Override
	void connectbefore() {
		// Runs the base class step first, then loads the saved state on the first call, except
		// with ConnectionFakeMud, where the saved character is not used.
		super.connectbefore();

		if (!hasbefore && !(Misc.connection instanceof ConnectionFakeMud)) {
			pid = Misc.settings.getInt("pid", -1);
			firstnameid = Misc.settings.getInt("firstnameid", -1);
			surnameid = Misc.settings.getInt("surnameid", -1);
			colorid = Misc.settings.getInt("colorid", -1);
			username = Misc.settings.getString("username", null);
			password = Misc.settings.getString("password", null);
			isnew = Misc.settings.getBoolean("isnew", false);

			hasbefore = true;

			// With no saved character, wait is set and stays true until the final button of the
			// dialog chain clears it.
			if (pid == -1) {
				wait = true;
				setPlayer();
			}
		}

		Heyzap.visible(false, true);
	}

	@Override
	void connectedfirst() {
		// Character ids go to the server only for a new account or a guest (null username), as
		// lines such as "pid 3". The version line is sent for every connection, the fake one
		// included.
		super.connectedfirst();

		if (!(Misc.connection instanceof ConnectionFakeMud)) {

			if (isnew || username == null) {
				Misc.connection.send("pid " + pid);
				Misc.connection.send("firstnameid " + firstnameid);
				Misc.connection.send("surnameid " + surnameid);
				Misc.connection.send("colorid " + colorid);
			}

		}

		Misc.connection.send("v_" + version);

	}

	@Override
	void connected() {
		if (!(Misc.connection instanceof ConnectionFakeMud)) {
			Camera.thirdpersondist = holdthirdpersondist;

			Misc.connection.send("client");

			if (username == null || username.equals("")) {
				Misc.connection.send("guest");
			} else {
				Misc.connection.send(username);
				Misc.connection.send(password);

				if (isnew) {
					Misc.connection.send(password);
					Misc.connection.send("male");
					isnew = false;
				}
			}
		} else {
			Camera.thirdpersondist = 0.0f;
		}

		super.connected();

		You.lastmudturn = null;
		You.setTurn(Camera.curturn);

		force = true;
	}

	@Override
	void reset() {
		super.reset();

		pid = -1;
		firstnameid = -1;
		surnameid = -1;
		isnew = false;

		SharedPreferences.Editor editor;

		editor = Misc.settings.edit();
		editor.putInt("pid", -1);
		editor.putInt("firstnameid", -1);
		editor.putInt("surnameid", -1);
		editor.putInt("colorid", -1);
		editor.putString("username", null);
		editor.putString("password", null);
		editor.putBoolean("isnew", false);
		editor.commit();

	}

	@Override
	void disconnected() {
		super.disconnected();

		StatItem statitem;
		for (int i = 0; i < Misc.stats.size(); i++) {
			statitem = Misc.stats.get(i);
			if (statitem.name.length() >= 7 && statitem.name.substring(0, 7).equals("citizen")) {
				statitem.clear();
			}
		}

		SharedPreferences.Editor editor;

		editor = Misc.settings.edit();
		editor.putInt("pid", pid);
		editor.putInt("firstnameid", firstnameid);
		editor.putInt("surnameid", surnameid);
		editor.putInt("colorid", colorid);
		editor.putString("username", username);
		editor.putString("password", password);
		editor.putBoolean("isnew", isnew);
		editor.commit();

	}

	@Override
	void process(String text) {
		super.process(text);

		String data, vals[] = Command.commandSplit(text, true);
		for (int i = 0; i < vals.length; i++) {
			if (vals[i].length() > 0) {
				data = vals[i].substring(1, vals[i].length());
				if (vals[i].charAt(0) == 'p') {
					pid = (int) (Command.getNumber(data, 0));
				} else if (vals[i].charAt(0) == 'c') {
					colorid = (int) (Command.getNumber(data, 0));
				} else if (vals[i].charAt(0) == 'f') {
					firstnameid = (int) (Command.getNumber(data, 0));
				} else if (vals[i].charAt(0) == 's') {
					surnameid = (int) (Command.getNumber(data, 0));
				}
			}
		}
	}

	@Override
	void onDown(MotionEvent e) {
		super.onDown(e);

		if (You.mobBase != null) {
			int x = (int) (e.getX()), y = (int) (e.getY());
			if (x > Renderer.width / 2 - Renderer.width / 10 && x < Renderer.width / 2 + Renderer.width / 10) {
				if (y > Renderer.height / 2) {
					// A real connection records the press time in You.flip; the fake connection
					// sends "chisel" straight to its local player.
					if (!(Misc.connection instanceof ConnectionFakeMud)) {
						You.flip = System.currentTimeMillis();
					} else {
						((ConnectionFakeMud) Misc.connection).thisplayer.command("chisel");
					}
				}
			}
		}

	}

	// Two reference points pairing game coordinates with GPS longitude/latitude
	double referencegamex = -5.4, referencegamey = -11.6;
	double referencegpsx = 35.234858, referencegpsy = 31.777404;
	/**
	 * The per-axis scale is the game difference divided by the GPS difference between this pair
	 * and the one above.
	 */
	double referencegamex2 = 12.1, referencegamey2 = 1.44;
	double referencegpsx2 = 35.236264, referencegpsy2 = 31.778106;

	/**
	 * Maps each axis separately with the line through the two reference points. For x the slope is
	 * (-5.4-12.1)/(35.234858-35.236264), about 12446.7 game units per degree of longitude, so the
	 * first reference longitude gives -5.4 and the second gives 12.1. The maths is done in double
	 * so the tiny degree differences keep their precision, and only the result is cast to float.
	 */
	float[] gpsToXY(double gpsx, double gpsy) {
		double mx = (referencegamex - referencegamex2) / (referencegpsx - referencegpsx2);
		float gamex = (float) (mx * (gpsx - referencegpsx) + referencegamex);

		double my = (referencegamey - referencegamey2) / (referencegpsy - referencegpsy2);
		float gamey = (float) (my * (gpsy - referencegpsy) + referencegamey);

		return new float[] { gamex, gamey };
	}

	@Override
	boolean gpsfound() {
		float[] newpos;
		boolean ret = true;

		newpos = gpsToXY(GPS.longitude, GPS.latitude);

		if (newpos[0] < -289 || newpos[0] > 253 || newpos[1] > 284 || newpos[1] < -258) {
			GPS.enable(false);
			Info.caption = "Jerusalem out of range";
			Info.lines = "Unfortunately you are not within\nrange of Jerusalem\nin Isreal.\n";
			Info.sendcaption = "Ok";
			Info.quitcaption = null;
			Info.show(false);
			ret = false;
		} else {
			MenuList menu = Misc.menus.getMenuByName("travel");
			if (menu != null)
				menu.button.setVisibility(View.INVISIBLE);

		}

		return ret;
	}

	/**
	 * Inverse of gpsToXY, using the reciprocal slopes through the same two points, so a round trip
	 * returns the start position up to float rounding.
	 */
	float[] XYtoGPS(double gamex, double gamey) {
		double mx = (referencegpsx - referencegpsx2) / (referencegamex - referencegamex2);
		float gpsx = (float) (mx * (gamex - referencegamex) + referencegpsx);

		double my = (referencegpsy - referencegpsy2) / (referencegamey - referencegamey2);
		float gpsy = (float) (my * (gamey - referencegamey) + referencegpsy);

		return new float[] { gpsx, gpsy };
	}

	@Override
	void googleMapShow() {
		// Opens the hybrid map view at zoom 19 on the camera position; the link wants latitude
		// first, so newpos[1] comes before newpos[0].
		super.googleMapShow();

		float[] newpos;
		newpos = XYtoGPS(Camera.mudx, Camera.mudy);

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/?ll=" + newpos[1] + "," + newpos[0]	+ "&t=h&z=19"));
		intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
		Misc.mudclient3D.startActivity(intent);
		}

	/**
	 * -1 means no GPS fix has been processed yet; the first one also places the camera's current
	 * position.
	 */
	long lasttick = -1;
	/**
	 * -999 marks that no compass reference point has been stored yet.
	 */
	float lastcompassx = -999, lastcompassy = -999;

	@Override
	void execute(boolean tick) {
		boolean inside, inner, olives, innerinner, innerinnerx, north, outer, southstairs, west, chisel, ark;

		super.execute(tick);

		if (GPS.hasCoordinates()) {
			// While lasttick is -1 the difference is huge, so the first fix is handled at once.
			if (System.currentTimeMillis() - lasttick > 1000) {
				float[] newpos;
				newpos = gpsToXY(GPS.longitude, GPS.latitude);
				Camera.setXY(newpos[0], newpos[1], 0);

				if (Misc.connection instanceof ConnectionTemple) {
					ConnectionTemple temp = (ConnectionTemple) Misc.connection;

					temp.gpsmove(newpos[0], newpos[1]);
				}

				if (lasttick == -1) {
					// Only the first processed fix also calls setCurXY with the new point; later
					// fixes only set the target through setXY.
					Camera.setCurXY(newpos[0], newpos[1], 0);
				}

				if (lastcompassx == -999) {
					lastcompassx = newpos[0];
					lastcompassy = newpos[1];
				} else if (MathLib.vectorDistance(newpos[0], newpos[1], lastcompassx, lastcompassy) > 1) {
					Camera.mudturn = MathLib.getBearing(new float[] { lastcompassx, lastcompassy },
							new float[] { newpos[0], newpos[1] });
					lastcompassx = newpos[0];
					lastcompassy = newpos[1];
				}

				Misc.log("gps", "gamexy" + newpos[0] + " " + newpos[1] + "gpsx" + GPS.longitude + " " + GPS.latitude);

				lasttick = System.currentTimeMillis();
			}
		}

		// Inside means the room's sound item is named "sanctuary".
		inside = (Room.soundItem != null && Room.soundItem.name.equals("sanctuary"));

		if (force || inside != lastinside) {
			int ind = Space.terrain.getGroupByName("curtain");

			// The group right after "curtain" is hidden with it, so the two must stay next to each
			// other in the group list.
			Space.terrain.groups[ind].visible = !inside;
			Space.terrain.groups[ind + 1].visible = !inside;
			Space.terrain.model.vertexUpdated = true;
			lastinside = inside;
		}
		olives = (Room.level != 1 && Camera.mudx > 10);
		// Both boxes are the same on level 1 except for the upper x limit: 10.2 here and 9.1
		// below. For example x=9.5, y=0 on level 1 gives innerinner true and innerinnerx false, so
		// that point also counts as inner.
		innerinner = (Camera.mudx < 10.2f && Camera.mudx > -0.69f && Room.level == 1 && Camera.mudy < 4.6f && Camera.mudy > -2.0f);
		innerinnerx = (Camera.mudx < 9.1 && Camera.mudx > -0.69f && Room.level == 1 && Camera.mudy < 4.6f && Camera.mudy > -2.0f);
		// The mudpos tests are exact equality checks against literal values, so they match only a
		// room placed at exactly that point.
		inner = (!innerinnerx && (Room.level == 1 || (Room.mudpos != null && Room.mudpos.x == -3.4f && Room.mudpos.y == 17.3f)));
		north = (Camera.mudy > 11.86);
		outer = ((Room.mudpos != null && Room.mudpos.x == -6.6f && Room.mudpos.y == -12.7f) || (Room.level != 1 && Camera.mudy < -12.6f));
		southstairs = ((Camera.mudy > -7.5f && Camera.mudy < -6.5f && Room.level == 1) || (Room.mudpos != null && Room.mudpos.x == 4 && Room.mudpos.y == -10.6f));
		// Uses inner, so it must be computed after inner.
		west = ((Camera.mudx < -2.3f) || (Camera.mudy < -1.9 && Camera.mudx < 1.0f && inner));

		chisel = (Camera.mudx > 5 && Camera.mudx < 6.8 && Camera.mudy < 14.4 && Camera.mudy > 10.5 && Room.level != 1);
		ark = (Camera.mudx > -12 && Camera.mudx < -1.2 && Camera.mudy < 3.1 && Camera.mudy > 0 && Room.level != 1);

		if (force || inner != lastinner || olives != lastolives || north != lastnorth || innerinner != lastinnerinner || west != lastwest || southstairs != lastsouthstairs || lastouter != outer || lastchisel != chisel
				|| lastark != ark) {

			// Map 0 is shown inside innerinner and map 1 everywhere else; this is set only when
			// innerinner changes or force is set.
			if (force || innerinner != lastinnerinner) {
				Misc.maps.get(0).visible = innerinner;
				Misc.maps.get(1).visible = !innerinner;
			}

			int ind = Space.terrain.getGroupByName("skydome");

			// Collects the lower-case group names to show. For example, on a level other than 1
			// with x=12 and y=0, only olives is true, giving olivesmount, olivesmount2, outerwall,
			// panorama, olivesouter, eaststairs, innerolives, northfortress, temple, path,
			// olivesnorth, north and olives. A name added twice does no harm, since only indexOf
			// is used.
			ArrayList<String> include = new ArrayList<String>();

			if (!inner && !innerinner) {
				include.add("olivesmount");
				include.add("olivesmount2");
			}
			// Since && binds tighter than ||, this reads (!inner && !innerinner) || west; the
			// panorama test below groups the same way.
			if (!inner && !innerinner || west) {
				include.add("outerwall");
			}
			if (west || inner) {
				include.add("westinner");
			}
			if (west) {
				include.add("west");
				include.add("westark");

			}
			if (outer || inner || southstairs) {
				include.add("outerinner");
			}
			if (north || west) {
				include.add("northwest");
			}

			if (west || outer) {
				include.add("westouter");
			}
			if (southstairs) {
				include.add("southstairs");
			}
			if (west || !innerinner && !inner || north) {
				include.add("panorama");
			}

			if (olives || outer || southstairs || west) {
				include.add("olivesouter");
			}
			if (olives || inner) {
				include.add("eaststairs");
				include.add("innerolives");
			}
			if (olives || inner || north || west || innerinner) {
				include.add("northfortress");
				include.add("temple");
			}
			if (olives || north) {
				include.add("path");
				include.add("olivesnorth");
			}
			if (olives) {
				include.add("north");
				include.add("olives");
			}
			if (innerinner) {
				include.add("steps");
				include.add("curtain");
				include.add("innerinner");
			}

			if (inner || north) {
				include.add("inner");
				include.add("north");
				include.add("northinner");
			}
			if (inner || innerinner) {
				include.add("innerboth");
			}
			if (outer || southstairs) {
				include.add("outer");
				include.add("outerground");
			}
			if (north) {
				include.add("northonly");
				include.add("chiselnorth");
				include.add("northstairs");
			}
			if (chisel) {
				include.add("chiselnorth");
				include.add("chisel");
			}
			if (ark) {
				include.add("ark");
				include.add("westark");
			}
			boolean visible;
			String name;

			// Groups starting with an upper-case letter are always shown; the skydome is left untouched
			for (int i = 0; i < Space.terrain.model.modelItem.groups.length; i++) {
				// Names come from modelItem while visibility is set on terrain.groups at the same
				// index, so both arrays must list the groups in the same order.
				name = Space.terrain.model.modelItem.groups[i].name;
				if (i == ind) {
				} else {
					visible = false;
					if (Character.isUpperCase(name.charAt(0))) {
						visible = true;
					} else {
						// A lower-case group is shown only if its name is in include.
						if (include.indexOf(name) >= 0) {
							visible = true;
						}
					}
					Space.terrain.groups[i].visible = visible;
				}
			}
			// Saving the flags here means the next call rebuilds only when the zone changes again.
			lastinner = inner;
			lastouter = outer;
			lastolives = olives;
			lastnorth = north;
			lastinnerinner = innerinner;
			lastwest = west;
			lastsouthstairs = southstairs;
			lastchisel = chisel;
			lastark = ark;

			// Set after each visibility change, as at the curtain step, so the model is refreshed.
			Space.terrain.model.vertexUpdated = true;

		}

		if (connectionState == ConnectionState.CS_BEFORE) {
		}
		// Clearing force here means only the first execute after connected rebuilds
		// unconditionally.
		force = false;

	}

}
