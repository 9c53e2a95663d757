package com.evlalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evlalix.gl.StubGL;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the Android host's part for MudClient3D: starts the activity, runs the main looper in
 * step with the wall clock, and drives Misc.renderer from a GL thread once the GL view is shown,
 * as GLSurfaceView does on a device. Tests call start(game), then input/runFor/runUntil, then close.
 * LaunchMain runs run() with the game and input tokens from the system property launch.args.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	/** Other games' folders are copied here; it is on the class path, so Resource finds them first. */
	static final Path GAME_DIR = Paths.get("target/game");

	public ActivityController<MudClient3D> controller;
	public MudClient3D activity;
	Thread glThread;
	volatile boolean running = true, surface = true, sizeChanged = true;
	volatile Throwable glError;
	long clock;

	@Test
	public void run() throws Exception {
		String[] args = System.getProperty("launch.args").split("\n");
		AppLauncher app = start(args[0]);
		for (int i = 1; i < args.length; i++) app.input(args[i]);
		app.close();
	}

	/** Starts the named game and runs until startRenderer is done and the GL thread draws. */
	public static AppLauncher start(String game) throws Exception {
		useGame(game);
		// The Violin app's own layout: res/layout-mcc001/main.xml
		if (game.equals("Violin")) RuntimeEnvironment.setQualifiers("+mcc001");
		ShadowLog.stream = System.out;
		// granted at install, as for the manifest's target SDK
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
		// Media "plays" as on a device, and never completes within a run: media events were seen to hang the main queue
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100000000, 0));
		Misc.game = null;
		AppLauncher app = new AppLauncher();
		app.clock = System.currentTimeMillis();
		app.controller = Robolectric.buildActivity(MudClient3D.class).create();
		// The Violin app has no GL view, so no Renderer (MudClient3D.onCreate makes one only with an mView id); the shared R has mView
		if (game.equals("Violin")) Misc.renderer = null;
		app.controller.start().postCreate(null).resume().visible().topActivityResumed(true);
		app.activity = app.controller.get();
		if (!app.runUntil(() -> Misc.game != null && (Misc.renderer == null || app.glThread != null), GUI.onresumetime + 30000))
			throw new AssertionError("the app did not start");
		return app;
	}

	/** The Zombie game is the app's own assets/config.xml; any other comes from its folder beside it. */
	static void useGame(String game) throws Exception {
		if (Files.exists(GAME_DIR))
			try (Stream<Path> s = Files.walk(GAME_DIR)) { s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete()); }
		Files.createDirectories(GAME_DIR);
		if (game.equals("Zombie")) return;
		Path src = Paths.get("src/main/assets", game);
		if (!Files.isRegularFile(src.resolve("config.xml"))) throw new FileNotFoundException(src.resolve("config.xml").toString());
		try (Stream<Path> s = Files.walk(src)) {
			for (Path p : (Iterable<Path>) s::iterator)
				Files.copy(p, GAME_DIR.resolve(src.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** One looper step: sleep ~16 ms, then advance the main looper by the wall time that passed. */
	void step() throws Exception {
		Thread.sleep(16);
		long now = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
		clock = now;
		if (glError != null) throw new AssertionError("GL thread failed", glError);
		if (glThread == null && activity.mView != null && activity.mView.isShown() && activity.mView.getWidth() > 0) startGL();
	}

	public boolean runUntil(BooleanSupplier done, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() >= end) return false;
			step();
		}
		return true;
	}

	public void runFor(long ms) throws Exception {
		runUntil(() -> false, ms);
	}

	/** A key, then as long as the app waits before it takes the next one (Movement.keywait). */
	public void press(String key) throws Exception {
		input("key:" + key);
		runFor(Movement.keywait + 10);
	}

	/** The text a HUD item shows, or is about to show once the GL thread draws it. */
	static String shown(HudTextItem hud) {
		String text = hud.text;
		return text != null ? text : hud.currenttext;
	}

	/** The text a HUD stat shows, as above; null before the stat has its item. */
	static String shown(String stat) {
		HudTextItem hud = Misc.stats.getStat(stat).hudTextItem;
		return hud == null ? null : shown(hud);
	}

	/** Moves an offline world's script clock on: every delayed step comes due that much sooner. */
	public void skip(float seconds) throws Exception {
		ConnectionFakeMud world = (ConnectionFakeMud) Misc.connection;
		synchronized (world) {
			for (ConnectionFakeMud.Pending p : world.pendingCommands.list)
				p.due -= (long) (seconds * 1000);
		}
		runFor(300);
	}

	/** GLSurfaceView's part: surface created, sized to the view, then frames at ~60/s. */
	void startGL() {
		GL10 gl = new MatrixTrackingGL(StubGL.create());
		View view = activity.mView;
		glThread = new Thread(() -> {
			try {
				// Robolectric's views want a looper on any thread that animates them (GameMissile does, from here)
				Looper.prepare();
				Misc.renderer.onSurfaceCreated(gl, null);
				while (running) {
					if (surface) {
						if (sizeChanged) {
							sizeChanged = false;
							Misc.renderer.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
						}
						Misc.renderer.onDrawFrame(gl);
					}
					Thread.sleep(16);
				}
			} catch (Throwable e) {
				glError = e;
			}
		}, "GLThread");
		glThread.start();
	}

	/**
	 * Applies one input token: click:ID menu:CAPTION key:DPAD_UP touch:X,Y drag:X1,Y1,X2,Y2
	 * fling:X1,Y1,X2,Y2 text:ID=WORDS text:N=WORDS pause resume stop start wait:SECONDS gps:LAT,LON fix:LAT,LON shot:FILE.png
	 */
	public void input(String token) throws Exception {
		System.out.println("[launcher] " + token);
		String op = token.replaceFirst(":.*", ""), arg = token.substring(Math.min(token.length(), op.length() + 1));
		switch (op) {
		case "click": find(View.class, arg, null).performClick(); break;
		case "menu": find(Button.class, null, arg).performClick(); break;
		case "text": {
			String field = arg.replaceFirst("=.*", "");
			EditText edit = field.matches("[0-9]+") ? shownIn(topWindow().getDecorView(), EditText.class, new ArrayList<>()).get(Integer.parseInt(field) - 1)
				: find(EditText.class, field, null);
			edit.requestFocus();
			edit.setText(arg.replaceFirst("^[^=]*=", ""));
			break;
		}
		case "key": {
			int code = KeyEvent.class.getField("KEYCODE_" + arg).getInt(null);
			Window.Callback target = topDialog() != null ? topDialog() : activity;
			target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			break;
		}
		case "touch": gesture(arg, 0, 0, 50); break;
		case "drag": gesture(arg, 20, 50, 300); break;
		case "fling": gesture(arg, 5, 10, 0); break;
		case "pause": controller.pause(); break;
		case "resume": controller.resume(); break;
		case "stop": surface = false; controller.stop(); break;
		case "start": controller.restart(); sizeChanged = true; surface = true; break;
		case "wait": runFor((long) (Float.parseFloat(arg) * 1000)); break;
		case "gps": GPS.fakeGPS = java.util.Arrays.stream(arg.split(",")).mapToDouble(Double::parseDouble).toArray(); break;
		case "fix": {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(Double.parseDouble(arg.split(",")[0]));
			fix.setLongitude(Double.parseDouble(arg.split(",")[1]));
			fix.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
			break;
		}
		case "shot": screenshot(arg); break;
		default: throw new IllegalArgumentException("unknown input " + token);
		}
		step();
	}

	/**
	 * Down, `moves` moves `ms` apart from the first point to the second, then up after `hold` ms.
	 * The looper moves on by exactly those times, so a slow host does not slow the gesture down.
	 */
	void gesture(String arg, int moves, long ms, long hold) throws Exception {
		String[] s = arg.split(",");
		float x1 = Float.parseFloat(s[0]), y1 = Float.parseFloat(s[1]);
		float x2 = s.length > 2 ? Float.parseFloat(s[2]) : x1, y2 = s.length > 2 ? Float.parseFloat(s[3]) : y1;
		View target = activity.mView.isShown() ? activity.mView : activity.getWindow().getDecorView();
		int[] at = new int[2];
		target.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= moves + 1; i++) {
			float f = Math.min(i, moves) / (float) Math.max(moves, 1);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i <= moves ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x1 + (x2 - x1) * f - at[0], y1 + (y2 - y1) * f - at[1], 0);
			target.dispatchTouchEvent(e);
			e.recycle();
			long wait = i < moves ? ms : i == moves ? hold : 0;
			Thread.sleep(wait);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
		}
		clock = System.currentTimeMillis();
	}

	Dialog topDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing()) return shown.get(i);
		return null;
	}

	/** An open dialog's window, else the activity's. */
	Window topWindow() {
		return topDialog() != null ? topDialog().getWindow() : activity.getWindow();
	}

	/** A shown view of the top window by id name, or by its text or menu name. */
	<T extends View> T find(Class<T> type, String idName, String text) {
		int id = idName == null ? 0 : activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		for (T v : shownIn(topWindow().getDecorView(), type, new ArrayList<>()))
			if (text == null ? id != 0 && v.getId() == id : text.equalsIgnoreCase(((TextView) v).getText().toString())
					|| v.getTag() instanceof MenuList && text.equals(((MenuList) v.getTag()).name)) return v;
		throw new AssertionError("no shown " + type.getSimpleName() + " " + (text == null ? idName : "\"" + text + "\""));
	}

	/** The shown views of a type in v, in layout order. */
	static <T extends View> List<T> shownIn(View v, Class<T> type, List<T> found) {
		if (!v.isShown()) return found;
		if (type.isInstance(v)) found.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				shownIn(((ViewGroup) v).getChildAt(i), type, found);
		return found;
	}

	/** The activity's window with every shown dialog on top, placed by its window gravity. */
	void screenshot(String file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (!d.isShowing()) continue;
			WindowManager.LayoutParams lp = d.getWindow().getAttributes();
			View v = d.getWindow().getDecorView();
			if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
			Rect r = new Rect();
			Gravity.apply(lp.gravity, v.getWidth(), v.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), lp.x, lp.y, r);
			canvas.save();
			canvas.translate(r.left, r.top);
			v.draw(canvas);
			canvas.restore();
		}
		File out = new File(file).getAbsoluteFile();
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("[launcher] saved " + out);
	}

	public void close() throws Exception {
		running = false;
		if (glThread != null) glThread.join();
		controller.close();
	}
}
