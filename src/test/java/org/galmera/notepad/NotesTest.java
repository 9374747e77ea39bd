/*
 * Drives the notes side of the app under Robolectric: the list activity, the NoteEditor it starts
 * with "new", "view" or "edit", and the "notes" store, which is read afresh after each step.
 * Helpers type into the editor's two fields and press its bar items. Item 3 saves, or opens the
 * editor in view mode; item 1 recolours, or shares in view mode; item 5 cancels. The tests cover
 * saving and listing, saving on leave, colours, viewing, editing, sharing, deleting, tabs and the
 * double back to exit.
 */
package org.galmera.notepad;

import static org.galmera.notepad.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.galmera.db.SuperDB;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotesTest {
	/**
	 * Child 0 of the editor's content is its top bar; title reads that bar's first TextView.
	 */
	static View bar(NoteEditor e) {return ((ViewGroup) content(e)).getChildAt(0);}

	static String title(View bar) {return ((TextView) ((ViewGroup) bar).getChildAt(0)).getText().toString();}

	static ActivityController<NoteEditor> add(NotesList list) {
		item(list.actionBar, 0).performClick();
		return follow(list, NoteEditor.class, "new");
	}

	static void type(NoteEditor e, String title, String text) {
		List<EditText> fields = find(content(e), EditText.class);
		fields.get(0).setText(title);
		// Field 0 is the title and field 1 is the note text.
		fields.get(1).setText(text);
	}

	/** Writes and saves a note as a user does, the editor then closing. */
	static void write(NotesList list, String title, String text) {
		ActivityController<NoteEditor> c = add(list);
		type(c.get(), title, text);
		item(bar(c.get()), 3).performClick();
		assertTrue(c.get().isFinishing());
		// Ending the lifecycle and idling lets the list settle before the next write.
		c.pause().stop().destroy();
		idle();
	}

	static SuperDB notes(NotesList list) {return new SuperDB("notes", list.getFilesDir());}

	static List<View> rows(NotesList list) {return Ui.rows(list, 0);}

	static boolean shows(View root, String text) {
		// Only visible TextViews with exactly this text count, so hidden panels do not match.
		for (TextView t : find(root, TextView.class)) if (t.isShown() && t.getText().toString().equals(text)) return true;
		return false;
	}

	@Test
	public void startShowsListWithActionBarAndTabBar() {
		NotesList list = start();
		assertEquals(list.getString(R.string.noteslist), title(list.actionBar));
		assertTrue(item(list.actionBar, 0).isShown());
		assertTrue(shows(list.notesLayout, list.getString(R.string.listempty)));
		assertTrue(list.superTab.getBar().isShown());
		// The tab bar has three buttons, one for each panel.
		assertEquals(3, ((ViewGroup) list.superTab.getBar()).getChildCount());
	}

	@Test
	public void newNotesAreSavedAndListed() {
		NotesList list = start();
		ActivityController<NoteEditor> empty = add(list);
		item(bar(empty.get()), 3).performClick();
		assertEquals(list.getString(R.string.mustfilled), toast());
		// An empty note is refused with a toast; the editor stays open, and pausing it stores
		// nothing.
		assertFalse(empty.get().isFinishing());
		empty.pause();
		assertEquals(0, notes(list).getLength());

		write(list, "Shopping", "milk\neggs");
		assertEquals(list.getString(R.string.saved), toast());
		write(list, "", "only text");
		SuperDB db = notes(list);
		assertEquals(2, db.getLength());
		String key = db.getKeys(true)[0];
		String[] note = db.getStringArray(key, null);
		assertEquals("Shopping", note[0]);
		assertEquals("milk\neggs", note[1]);
		// A stored note holds the title, the text, a colour index and the suffix its key is built
		// from.
		assertEquals(key, "note" + note[3]);
		assertEquals(2, rows(list).size());
		assertTrue(shows(list.notesLayout, "Shopping"));
		assertTrue(shows(list.notesLayout, "only text"));
	}

	@Test
	public void leavingANoteSavesItUnlessCancelledOrBacked() {
		NotesList list = start();
		ActivityController<NoteEditor> c = add(list);
		type(c.get(), "Draft", "");
		c.pause();
		// Pausing an editor with content saves it without pressing save.
		assertEquals("Draft", notes(list).getStringArray(notes(list).getKeys(false)[0], null)[0]);

		c = add(list);
		type(c.get(), "Cancelled", "x");
		item(bar(c.get()), 5).performClick();
		c.pause();
		c = add(list);
		type(c.get(), "Backed", "x");
		c.get().onBackPressed();
		c.pause();
		// Item 5 and the back button both leave without saving, so only the first note is stored.
		assertEquals(1, notes(list).getLength());
	}

	@Test
	public void recolouredNoteKeepsItsColour() {
		NotesList list = start();
		ActivityController<NoteEditor> c = add(list);
		int before = c.get().getWindow().getStatusBarColor();
		item(bar(c.get()), 1).performClick();
		int colour = c.get().getWindow().getStatusBarColor();
		assertNotEquals(before, colour);
		assertEquals(colour, ((ColorDrawable) bar(c.get()).getBackground()).getColor());
		// Walks resource ids up from maincolor1 to find the colour the bar now shows; the next
		// line requires it to be among the first nine.
		int index = 0;
		while (list.getResources().getColor(R.color.maincolor1 + index) != colour) index++;
		assertTrue(index < 9);
		type(c.get(), "Red", "");
		item(bar(c.get()), 3).performClick();
		idle();
		// Entry 2 stores that index as text.
		assertEquals(index + "", notes(list).getStringArray(notes(list).getKeys(false)[0], null)[2]);
		Bitmap icon = ((BitmapDrawable) ((ImageView) ((ViewGroup) rows(list).get(0)).getChildAt(0)).getDrawable()).getBitmap();
		// The row's icon, sampled at (64, 12), carries the note colour's red and green channels.
		assertEquals(Color.green(colour), Color.green(icon.getPixel(64, 12)));
		assertEquals(Color.red(colour), Color.red(icon.getPixel(64, 12)));
	}

	static NoteEditor view(NotesList list) {
		rows(list).get(0).performClick();
		return follow(list, NoteEditor.class, "view").get();
	}

	@Test
	public void tappedNoteOpensReadOnly() {
		NotesList list = start();
		write(list, "Plan", "step one");
		NoteEditor viewer = view(list);
		assertEquals(list.getString(R.string.view_note, "Plan"), title(bar(viewer)));
		// A viewed note has no EditText and shows its text in a TextView.
		assertTrue(find(content(viewer), EditText.class).isEmpty());
		assertTrue(shows(content(viewer), "step one"));
		// In view mode, items 1 and 3 carry the share and edit icons.
		assertEquals(R.drawable.share, shadowOf(((ImageView) item(bar(viewer), 1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.edit, shadowOf(((ImageView) item(bar(viewer), 3)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void editedNoteReplacesTheOldEntry() {
		NotesList list = start();
		write(list, "Plan", "step one");
		String oldKey = notes(list).getKeys(false)[0];
		NoteEditor viewer = view(list);
		item(bar(viewer), 3).performClick();
		// Item 3 of the viewer starts an editor with action "edit", titled with the note's title.
		NoteEditor editor = follow(viewer, NoteEditor.class, "edit").get();
		assertEquals(list.getString(R.string.edit_note, "Plan"), title(bar(editor)));
		find(content(editor), EditText.class).get(1).append(", step two");
		item(bar(editor), 3).performClick();
		idle();
		SuperDB db = notes(list);
		assertEquals(1, db.getLength());
		// Saving the edit replaces the old entry with one under a new key, so the count stays at
		// 1.
		assertNotEquals(oldKey, db.getKeys(false)[0]);
		assertTrue(shows(list.notesLayout, "step one, step two"));
	}

	static Intent share(NotesList list, String item) {
		write(list, "Plan", "step one");
		NoteEditor viewer = view(list);
		item(bar(viewer), 1).performClick();
		// The share dialog offers text or file format; either choice starts a chooser that wraps
		// ACTION_SEND.
		clickText(dialog(), list.getString(item.equals("text") ? R.string.textformat : R.string.fileformat));
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void shareAsTextSendsTitleAndNote() {
		NotesList list = start();
		Intent send = share(list, "text");
		// Title and text are formatted through the sharedetail string.
		assertEquals(list.getString(R.string.sharedetail, "Plan", "step one"), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareAsFileSendsATextFile() throws Exception {
		NotesList list = start();
		Uri uri = share(list, "file").getParcelableExtra(Intent.EXTRA_STREAM);
		File file = new File(uri.getPath());
		// The shared file sits under the parent of the external cache dir, ends in .txt and holds
		// the same formatted text.
		assertTrue(file.getPath().startsWith(list.getExternalCacheDir().getParent()));
		assertTrue(file.getName().endsWith(".txt"));
		assertEquals(list.getString(R.string.sharedetail, "Plan", "step one"), new String(Files.readAllBytes(file.toPath())));
	}

	@Test
	public void deletedNotesLeaveTheListAndTheStore() {
		NotesList list = start();
		write(list, "First", "a");
		write(list, "Second", "b");
		// A second dialog is made before the delete button is pressed.
		list.commonLayouts.createMessageDialog(null, "wait", false);
		((ViewGroup) rows(list).get(0)).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// After five seconds of looper time, the latest dialog is still open.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		clickText(dialog(), "cancel");
		assertEquals(2, notes(list).getLength());
		((ViewGroup) rows(list).get(0)).getChildAt(2).performClick();
		clickText(dialog(), "ok");
		// Confirming deletes one note and toasts the count.
		assertEquals(list.getString(R.string.deleted, "1"), toast());
		idle();
		assertEquals(1, rows(list).size());
		assertTrue(shows(list.notesLayout, "Second"));
		((ViewGroup) rows(list).get(0)).getChildAt(2).performClick();
		clickText(dialog(), "ok");
		idle();
		// Deleting the last note removes the store file and shows the empty message.
		assertFalse(new File(list.getFilesDir(), "notes").exists());
		assertTrue(shows(list.notesLayout, list.getString(R.string.listempty)));
	}

	@Test
	public void tabsShowTheirPanelAndRetitleTheBar() {
		NotesList list = start();
		((ViewGroup) list.superTab.getBar()).getChildAt(1).performClick();
		idle();
		assertEquals(1, list.superTab.getSelected());
		assertEquals(list.getString(R.string.drawings), title(list.actionBar));
		// Tab 1 retitles the bar, sets it to maincolor7 and shows only panel 1.
		assertEquals(list.getResources().getColor(R.color.maincolor7), ((ColorDrawable) list.actionBar.getBackground()).getColor());
		for (int i = 0; i < 3; i++) assertEquals(i == 1, list.notesLayout.getChildAt(i).getVisibility() == View.VISIBLE);
		assertTrue(item(list.actionBar, 0).isShown());
		((ViewGroup) list.superTab.getBar()).getChildAt(2).performClick();
		idle();
		assertEquals(list.getString(R.string.settings), title(list.actionBar));
		assertTrue(list.nightModeSwitch.isShown());
		// The settings tab hides the add item.
		assertFalse(item(list.actionBar, 0).isShown());
	}

	@Test
	public void secondBackWithinThreeSecondsExits() {
		NotesList list = start();
		list.onBackPressed();
		assertEquals(list.getString(R.string.exit), toast());
		assertFalse(list.isFinishing());
		// A press three seconds after the first only toasts again; a second press right after it
		// finishes the list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		list.onBackPressed();
		assertFalse(list.isFinishing());
		list.onBackPressed();
		assertTrue(list.isFinishing());
	}
}
