/*
 * Shared helpers for the notes and drawings tests, all working on Robolectric activities and the
 * real view tree. Activities are started with setup and followed through the intents they record.
 * Views are found by type in a depth-first walk, and toasts and dialogs are read from
 * Robolectric's shadows. Call idle after clicks whose effects are posted to the main looper.
 */
package org.galmera.notepad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test helpers: start and follow activities, find views, read toasts. */
class Ui {
	static NotesList start() {return Robolectric.buildActivity(NotesList.class).setup().get();}

	/** Builds the activity that from started last, checking its class and action. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls, String action) {
		// getNextStartedActivity takes the oldest recorded intent not yet taken, so each start is
		// followed once and in order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The app tags its intents with an action extra such as "org.galmera.notepad.new".
		assertEquals("org.galmera.notepad." + action, intent.getStringExtra("action"));
		return Robolectric.buildActivity(cls, intent).setup();
	}

	static void idle() {shadowOf(Looper.getMainLooper()).idle();}

	static <T extends View> List<T> find(View root, Class<T> cls) {
		List<T> found = new ArrayList<>();
		// The root comes first, then each subtree in child order, so index 0 is the first match in
		// tree order.
		if (cls.isInstance(root)) found.add(cls.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(find(((ViewGroup) root).getChildAt(i), cls));
		return found;
	}

	/** The rows listed in tab panel i: one for each note or drawing. */
	static List<View> rows(NotesList list, int i) {return new ArrayList<>(find(list.notesLayout.getChildAt(i), RelativeLayout.class));}

	static View content(Activity a) {return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);}

	/** The action bar's item n, counting spacers. */
	static View item(View actionBar, int n) {return ((ViewGroup) ((ViewGroup) actionBar).getChildAt(1)).getChildAt(n);}

	static void clickText(View root, String text) {
		// Clicks the first TextView whose text matches ignoring case, so "ok" finds "OK".
		for (TextView t : find(root, TextView.class))
			if (t.getText().toString().equalsIgnoreCase(text)) {
				// The walk climbs from the label to the nearest clickable ancestor, such as a row
				// that wraps the TextView.
				View v = t;
				while (!v.isClickable()) v = (View) v.getParent();
				v.performClick();
				return;
			}
		throw new AssertionError("no view shows " + text);
	}

	static View dialog() {return ShadowDialog.getLatestDialog().getWindow().getDecorView();}

	/**
	 * The toast's view is a LinearLayout whose first child holds the message.
	 */
	static String toast() {return ((TextView) ((LinearLayout) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();}
}
