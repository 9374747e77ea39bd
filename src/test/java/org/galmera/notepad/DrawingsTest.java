/*
 * Drives the drawing tab under Robolectric with native graphics, so strokes make real pixels that
 * can be read back. Helpers open a DrawEditor from tab 1, feed it synthetic touch strokes and save
 * it through menu item 2. They then open the "drawings" store afresh to check what reached disk.
 * The tests cover saving and listing, colour, eraser and clear, read-only viewing and editing,
 * deleting, night and pressure modes, and the colour picker's broadcasts.
 */
package org.galmera.notepad;

import static org.galmera.notepad.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.galmera.color.ColorPicker;
import org.galmera.db.SuperDB;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingsTest {
	/**
	 * Opaque red, the colour these tests expect from a stroke when no other colour was chosen.
	 */
	static final int RED = 0xFFFF0000;

	static void tab(NotesList list, int i) {
		((ViewGroup) list.superTab.getBar()).getChildAt(i).performClick();
		// Runs whatever the click queued on the main looper before the test goes on.
		idle();
	}

	static ActivityController<DrawEditor> newDrawing(NotesList list) {
		tab(list, 1);
		item(list.actionBar, 0).performClick();
		// Item 0 of the list's action bar, with the drawings tab shown, starts a DrawEditor with
		// action "new", which is built and set up here.
		return follow(list, DrawEditor.class, "new");
	}

	static View menu(DrawEditor d, int n) {return d.cl.getMenuItem((ViewGroup) d.actionBar, n);}

	static void touch(Activity a, int action, float x, float y, float size) {
		// Pressure is fixed at 1 and size is passed through; the pressure mode test varies the
		// size.
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 1f, size, 0, 1f, 1f, 0, 0));
	}

	/** A finger drawn across the canvas: a line from x 20 to 200 at y. */
	static void stroke(Activity a, float y, float size) {
		// The stroke runs from x 20 to 220, so it crosses the column at x 100 that width and the
		// pixel checks sample.
		touch(a, MotionEvent.ACTION_DOWN, 20, y, size);
		touch(a, MotionEvent.ACTION_MOVE, 40, y, size);
		touch(a, MotionEvent.ACTION_MOVE, 200, y, size);
		touch(a, MotionEvent.ACTION_MOVE, 220, y, size);
		touch(a, MotionEvent.ACTION_UP, 220, y, size);
	}

	/**
	 * Child 0 of the editor's root is the ImageView whose bitmap the strokes paint.
	 */
	static Bitmap canvas(DrawEditor d) {return ((BitmapDrawable) ((ImageView) d.root.getChildAt(0)).getDrawable()).getBitmap();}

	/** Painted pixels in the column at x 100 around y. */
	static int width(Bitmap b, int y) {
		int n = 0;
		// Counts non-transparent pixels in the 120 rows from y-60 to y+59, so a thin line gives a
		// small count and the result never exceeds 120.
		for (int i = y - 60; i < y + 60; i++) if (Color.alpha(b.getPixel(100, i)) != 0) n++;
		return n;
	}

	static void saveAndClose(ActivityController<DrawEditor> c) {
		menu(c.get(), 2).performClick();
		assertTrue(c.get().isFinishing());
		// Ending the lifecycle and idling the looper lets each save settle before the next drawing
		// starts.
		c.pause().stop().destroy();
		idle();
	}

	static void drawOne(NotesList list, float y) {
		ActivityController<DrawEditor> c = newDrawing(list);
		stroke(c.get(), y, 0);
		saveAndClose(c);
	}

	static SuperDB drawings(Activity a) {return new SuperDB("drawings", a.getFilesDir());}

	static List<View> rows(NotesList list) {return Ui.rows(list, 1);}

	static void drag(SeekBar bar, float fraction) {
		// Places x at the given fraction of the track between the paddings: 0.3 lands 30 percent
		// along and 1 lands at the right end.
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
	}


	@Test
	public void drawingsAreSavedAsPngAndListed() {
		NotesList list = start();
		ActivityController<DrawEditor> blank = newDrawing(list);
		menu(blank.get(), 2).performClick();
		assertEquals(list.getString(R.string.mustdrawed), toast());
		assertFalse(blank.get().isFinishing());
		// A directory made where this editor's PNG would go makes that save fail. The editor stays
		// open and nothing is stored until the directory is deleted.
		File inTheWay = new File(list.getFilesDir().getAbsolutePath().replace("files", "") + "drawings/draw" + blank.get().time);
		inTheWay.mkdirs();
		stroke(blank.get(), 100, 0);
		menu(blank.get(), 2).performClick();
		assertFalse(blank.get().isFinishing());
		assertEquals(0, drawings(list).getLength());
		inTheWay.delete();
		drawOne(list, 100);
		assertEquals(list.getString(R.string.saved), toast());
		drawOne(list, 200);
		SuperDB db = drawings(list);
		assertEquals(2, db.getLength());
		String key = db.getKeys(true)[0];
		String[] entry = db.getStringArray(key, null);
		// Entry 2 is the suffix of the key, and entry 1 is the PNG path inside a drawings folder.
		assertEquals(key, "note" + entry[2]);
		assertEquals("drawings", new File(entry[1]).getParentFile().getName());
		assertEquals(RED, BitmapFactory.decodeFile(entry[1]).getPixel(100, 100));
		assertEquals(2, rows(list).size());

		// With a 2400dp tall screen, a stroke at y 1200 must still land on the canvas, which is
		// drawn here into a 320 by 2400 bitmap.
		RuntimeEnvironment.setQualifiers("h2400dp");
		DrawEditor tall = newDrawing(list).get();
		stroke(tall, 1200, 0);
		Bitmap seen = Bitmap.createBitmap(320, 2400, Bitmap.Config.ARGB_8888);
		tall.root.getChildAt(0).draw(new Canvas(seen));
		assertEquals(RED, seen.getPixel(100, 1200));
	}

	@Test
	public void colourStrokeEraseAndClearChangeTheCanvas() {
		DrawEditor d = newDrawing(start()).get();
		// Child 2 of the root is the colour panel; menu item 0 opens it and a stroke hides it
		// again.
		View panel = d.root.getChildAt(2);
		menu(d, 0).performClick();
		idle();
		assertTrue(panel.isShown());
		List<SeekBar> bars = find(panel, SeekBar.class);
		drag(bars.get(0), 0.3f);
		// After the two drags, the next stroke is 0xFFFFFF00 and more than 20 pixels high at x
		// 100.
		drag(bars.get(2), 1f);
		idle();
		stroke(d, 100, 0);
		assertFalse(panel.isShown());
		assertEquals(0xFFFFFF00, canvas(d).getPixel(100, 100));
		assertTrue(width(canvas(d), 100) > 20);

		// A long click on item 0 goes back to red: the preview shows its code, with the background
		// at 0xBB alpha.
		assertTrue(menu(d, 0).performLongClick());
		idle();
		TextView preview = find(panel, TextView.class).get(0);
		assertEquals("#FFFF0000", preview.getText().toString());
		assertEquals(0xBBFF0000, ((ColorDrawable) preview.getBackground()).getColor());
		stroke(d, 300, 0);
		assertEquals(RED, canvas(d).getPixel(100, 300));
		// Item 1 turns on erasing. The stroke at y 100 clears that line but not the one at 300,
		// while a stroke at 250 is close enough to clear it.
		menu(d, 1).performClick();
		stroke(d, 100, 0);
		assertEquals(0, canvas(d).getPixel(100, 100));
		assertEquals(RED, canvas(d).getPixel(100, 300));
		stroke(d, 250, 0);
		assertEquals(0, canvas(d).getPixel(100, 300));

		// A long click on item 1 clears the canvas, so saving is refused again as empty.
		menu(d, 1).performLongClick();
		menu(d, 2).performClick();
		assertEquals(d.getString(R.string.mustdrawed), toast());
	}

	@Test
	public void savedDrawingOpensReadOnlyAndEditReplacesIt() {
		NotesList list = start();
		drawOne(list, 100);
		String oldKey = drawings(list).getKeys(false)[0];
		rows(list).get(0).performClick();
		DrawEditor viewer = follow(list, DrawEditor.class, "view").get();
		assertEquals(RED, canvas(viewer).getPixel(100, 100));
		// The viewer ignores strokes; only the editor opened from its item 2 can draw.
		stroke(viewer, 200, 0);
		assertEquals(0, canvas(viewer).getPixel(100, 200));
		menu(viewer, 2).performClick();
		ActivityController<DrawEditor> editor = follow(viewer, DrawEditor.class, "edit");
		stroke(editor.get(), 200, 0);
		saveAndClose(editor);
		SuperDB db = drawings(list);
		assertEquals(1, db.getLength());
		// Saving the edit leaves one entry under a new key, and its PNG holds both the old line
		// and the new one.
		assertNotEquals(oldKey, db.getKeys(false)[0]);
		Bitmap saved = BitmapFactory.decodeFile(db.getStringArray(db.getKeys(false)[0], null)[1]);
		assertEquals(RED, saved.getPixel(100, 100));
		assertEquals(RED, saved.getPixel(100, 200));
	}

	@Test
	public void deletedDrawingsLoseEntryAndFile() {
		NotesList list = start();
		drawOne(list, 100);
		drawOne(list, 200);
		File first = new File(drawings(list).getStringArray(drawings(list).getKeys(true)[0], null)[1]);
		((ViewGroup) rows(list).get(0)).getChildAt(2).performClick();
		// Child 2 of a row asks to delete; cancelling keeps both entries.
		clickText(dialog(), "cancel");
		assertEquals(2, drawings(list).getLength());
		((ViewGroup) rows(list).get(0)).getChildAt(2).performClick();
		clickText(dialog(), "ok");
		assertEquals(list.getString(R.string.ddeleted, "1"), toast());
		idle();
		assertFalse(first.exists());
		assertEquals(1, rows(list).size());
		((ViewGroup) rows(list).get(0)).getChildAt(2).performClick();
		clickText(dialog(), "ok");
		idle();
		// Deleting the last drawing also removes the drawings folder and the store file of the
		// same name.
		assertFalse(first.getParentFile().exists());
		assertFalse(new File(list.getFilesDir(), "drawings").exists());
	}

	static int background(Activity a) {return ((ColorDrawable) a.getWindow().getDecorView().getBackground()).getColor();}

	@Test
	public void nightModeDarkensEveryScreenAndStays() {
		NotesList list = start();
		int dark = list.getResources().getColor(R.color.textcolor2);
		tab(list, 2);
		list.nightModeSwitch.performClick();
		assertTrue(new SuperDB("settings", list.getFilesDir()).getBoolean("nightmode", false));
		assertEquals(dark, background(list));
		// Only panel 2, the settings panel, stays visible while night mode switches on.
		for (int i = 0; i < 3; i++) assertEquals(i == 2, list.notesLayout.getChildAt(i).getVisibility() == View.VISIBLE);
		tab(list, 0);
		item(list.actionBar, 0).performClick();
		NoteEditor note = follow(list, NoteEditor.class, "new").get();
		assertEquals(dark, background(note));
		// Night mode also reaches the note editor, whose text turns white, and the drawing editor.
		assertEquals(Color.WHITE, find(content(note), EditText.class).get(0).getCurrentTextColor());
		assertEquals(dark, background(newDrawing(list).get()));
		NotesList restarted = start();
		// A restarted list reads the stored setting and starts dark with the switch on.
		assertTrue(restarted.nightModeSwitch.isChecked());
		assertEquals(dark, background(restarted));
	}

	@Test
	public void pressureModeWidensTheStroke() {
		NotesList list = start();
		tab(list, 2);
		list.pressureModeSwitch.performClick();
		assertTrue(new SuperDB("settings", list.getFilesDir()).getBoolean("pressuremode", false));
		DrawEditor d = newDrawing(list).get();
		// With pressure mode stored, a touch size of 0.5 gives a line at least 20 pixels high.
		stroke(d, 100, 0.5f);
		assertTrue(width(canvas(d), 100) >= 20);
	}

	@Test
	public void colourPickerDialogBroadcastsOnOkAndCancel() {
		Activity a = start();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		ColorPicker picker = new ColorPicker(a);
		Dialog dialog = picker.getColorPickerDialog(0xFF0000FF);
		dialog.show();
		idle();
		View decor = dialog.getWindow().getDecorView();
		SeekBar bar = find(decor, SeekBar.class).get(0);
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		int[] at = new int[2];
		bar.getLocationInWindow(at);
		boolean shows = false;
		// Some pixel along the bar's middle row differs from its corner pixel, which shows the bar
		// was drawn.
		for (int x = at[0]; x < at[0] + bar.getWidth(); x++)
			shows |= shot.getPixel(x, at[1] + bar.getHeight() / 2) != shot.getPixel(at[0], at[1]);
		assertTrue("a channel bar shows on the dialog", shows);
		sent.clear();
		drag(bar, 1f);
		// Dragging the first bar to its end raises red to 255 on the blue start colour.
		assertEquals(Color.rgb(255, 0, 255), picker.getCurrentColorValue());
		// No broadcast is sent while dragging; sent was cleared just before the drag.
		assertTrue(sent.isEmpty());
		clickText(dialog.getWindow().getDecorView(), "ok");
		// OK broadcasts COLOR_SELECTED and closes the dialog; cancel on a new dialog gives
		// COLOR_NOT_SELECTED as the second intent.
		assertEquals(ColorPicker.COLOR_SELECTED, sent.get(0).getAction());
		assertFalse(dialog.isShowing());
		dialog = picker.getColorPickerDialog(0xFF0000FF);
		dialog.show();
		clickText(dialog.getWindow().getDecorView(), "cancel");
		assertEquals(ColorPicker.COLOR_NOT_SELECTED, sent.get(1).getAction());
	}
}
