package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Rev world from the start command: the Memorize menu's dialog steps through every verse of the three
 * sections with Next and Back, and the Verse 3 and Verse 11 menus play their scenes with their sounds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RevTest {

	AppLauncher app;
	ConnectionRev rev;

	void start() throws Exception {
		// a dialog an earlier test in this JVM left open
		Info.dialog = null;
		app = AppLauncher.start("Rev");
		rev = (ConnectionRev) Misc.connection;
		assertTrue("on the shore", app.runUntil(() -> rev.currentroom == rev.roomA && Mob.getMob("beast") != null, 5000));
	}

	@After
	public void close() throws Exception {
		if (app != null) app.close();
	}


	String dialogText() {
		return ((TextView) Info.dialog.findViewById(Resource.getResourceIdentifier("id", "cpInfo"))).getText().toString();
	}

	boolean shown(String id) {
		return Info.dialog.findViewById(Resource.getResourceIdentifier("id", id)).isShown();
	}

	/** What a button of the info dialog does: the dialog goes, its action is sent. */
	String press(String action) {
		if (Info.dialog != null) Info.dialog.dismiss();
		Misc.connection.send(action);
		return Info.lines;
	}

	String roomSound() {
		return Room.soundItem == null ? null : Room.soundItem.name;
	}

	static boolean wields(String mob, String item) {
		MS3DModel model = Mob.getMob(mob).actor.model;
		if (model.wieldList != null)
			for (ModelItem wielded : model.wieldList)
				if (((Objects) wielded.object).name.equals(item)) return true;
		return false;
	}

	boolean menuShown(String caption) {
		try {
			app.find(Button.class, null, caption);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	@Test
	public void memorizerStepsThroughEveryVerseAndBack() throws Exception {
		start();
		app.input("menu:Memorize");
		assertTrue(dialogText().startsWith("Memorization helper"));
		assertFalse("no Back on the first line", shown("btQuit"));
		app.input("click:btSend");
		assertTrue(dialogText().contains(rev.revs[0][1]));
		app.input("click:btQuit");
		assertTrue("Back on the second line starts over", dialogText().startsWith("Memorization helper"));

		// on as the dialog's buttons send it; Info.lines is the text of the dialog that comes next
		for (int i = 0; i < 31; i++)
			press("nextmemorize");
		assertTrue(Info.lines.contains("first third") && Info.lines.contains(rev.revs[1][0]));
		assertTrue(press("nextmemorize").contains(rev.revs[1][1]));
		String back = press("backmemorize");
		assertTrue("Back to the section's first line", back.contains(rev.revs[1][0]) && !back.contains(rev.revs[1][1]));
		back = press("backmemorize");
		assertTrue("then to the last line before", back.contains(rev.revs[0][10]) && !back.contains(rev.revs[0][9]));

		// Next to the end: all lines so far and recall for that line, then the new line alone, all lines so far
		// and recall for each line after a section's first
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < 400 && "nextmemorize".equals(Info.sendaction); i++)
			texts.add(press("nextmemorize"));
		assertEquals(2 + 1 + 35 * 3 + 1 + 45 * 3 + 1, texts.size());
		assertTrue(texts.get(1).contains("Can you remember the previous 11 lines?"));
		assertTrue(texts.get(2).contains("first third"));
		for (String line : rev.revs[1])
			assertTrue(line, texts.get(3 + 34 * 3 + 1).contains(line));
		assertTrue(texts.get(3 + 34 * 3 + 2).contains("Can you remember the previous 36 lines?"));
		assertTrue(texts.get(3 + 35 * 3).contains("second third") && texts.get(3 + 35 * 3).contains(rev.revs[2][0]));
		app.runFor(300);
		assertTrue(dialogText().contains("You've memorized revelations!"));
		assertFalse("nothing after the last", shown("btSend") || shown("btQuit"));
	}

	@Test
	public void versesPlayTheirScenes() throws Exception {
		start();
		synchronized (rev) {
			long[] due = rev.pendingCommands.list.stream().filter(p -> "msgline".equals(p.tag)).mapToLong(p -> p.due).sorted().toArray();
			assertEquals("the opening lines come a heartbeat (1 s) apart", 10000, due[10] - due[0], 100);
		}
		// adddragon at 20 queues the Verse 3 menu 4 s on
		app.skip(20);
		app.skip(4);
		assertTrue("the dragon comes, then Verse 3", app.runUntil(() -> menuShown("Verse 3"), 3000));
		assertNotNull(Mob.getMob("dragon"));
		assertEquals("rev1-2", roomSound());

		app.input("menu:Verse 3");
		assertFalse(menuShown("Verse 3"));
		app.skip(20);
		assertTrue("onto the island", app.runUntil(() -> rev.currentroom == rev.roomB, 2000));
		assertFalse("the shore's menu stays there", menuShown("Memorize"));
		assertNotNull(Mob.getMob("beast"));
		assertNotNull(Mob.getMob("crowd"));
		app.skip(14);
		assertEquals("rev3-10", roomSound());
		app.skip(30);
		assertTrue("the beast breathes fire", wields("beast", "fire") && !wields("beast", "blood"));
		app.skip(24);
		assertTrue("then Verse 11", app.runUntil(() -> menuShown("Verse 11"), 3000));
		assertEquals("crowd", roomSound());

		app.input("menu:Verse 11");
		assertEquals("rev11", roomSound());
		app.skip(4);
		assertNull("the image takes the beast's place", Mob.getMob("beast"));
		assertNotNull(Mob.getMob("image"));
		app.skip(64);
		assertNotNull(Mob.getMob("worshipper"));
		assertNull(Mob.getMob("beast2"));
		assertNull(Mob.getMob("fire"));
		assertEquals("the chapter's last line", "Six hundred threescore and six", AppLauncher.shown("msg0"));
	}
}
