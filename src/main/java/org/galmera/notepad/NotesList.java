/*
 * Shows a notes list, a drawings list and a settings panel, stacked in one container and switched
 * by a three-button bottom tab bar. Rows come from two SuperDB stores and the settings from a
 * third, all created under the app's files directory. Opening and adding launch NoteEditor or
 * DrawEditor with extras. Deleting goes through a confirm dialog and then broadcasts
 * "galmera.note.updateList". The receiver registered in onCreate handles that broadcast with
 * apply(), which rebuilds the panels. A "selchanged" broadcast makes it retitle and recolour the
 * action bar, the tab bar and the system bars for the selected tab.
 */
package org.galmera.notepad;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.galmera.db.SuperDB;
import org.galmera.tab.SuperTab;

public class NotesList extends Activity {
	/**
	 * Shared widget helper that builds the action bar, switches, dialogs and toast; it must exist
	 * before mainLayout() runs.
	 */
	CommonLayouts commonLayouts;
	/**
	 * Every read in this class calls onlyRead() on the store first, and every settings change
	 * calls onlyWrite() after the put.
	 */
	SuperDB notesDb, drawingsDb, settingsDb;
	/**
	 * main is the root view; notesLayout is the panel container at child index 1 of main, and
	 * fillNotesList reassigns it on each rebuild.
	 */
	RelativeLayout main, notesLayout;
	View actionBar;
	/**
	 * Number of the note last opened from the list, set just before NoteEditor starts.
	 */
	long selectedNoteNum = 0;
	/**
	 * Registered at the end of onCreate and unregistered in onDestroy, so it only receives
	 * broadcasts while the activity exists.
	 */
	BroadcastReceiver updateReceiver = new UpdateReceiver();
	SuperTab superTab;
	Switch nightModeSwitch, pressureModeSwitch;
	/**
	 * Created while the activity is constructed, so it posts to that thread's looper; receiver
	 * work and the exit-flag reset run through it.
	 */
	Handler handler = new Handler();
	/**
	 * True only during the 3000 ms after a first back press; a second press in that time leaves
	 * the activity.
	 */
	boolean exit = false;
	/**
	 * One toast is shared by the exit prompt and the delete messages, and it is long by default.
	 */
	Toast toast;
	/**
	 * Running value kept by average(); it starts at 0.
	 */
	float smoothedPressure;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		commonLayouts = new CommonLayouts(this);
		// The stores must be opened before setContentView, because mainLayout() → fillNotesList()
		// reads notesDb, drawingsDb and settingsDb.
		notesDb = new SuperDB("notes", getFilesDir());
		settingsDb = new SuperDB("settings", getFilesDir());
		drawingsDb = new SuperDB("drawings", getFilesDir());
		toast = commonLayouts.customToast(this, Toast.LENGTH_LONG);
		// mainLayout() assigns main, actionBar and notesLayout, which the SuperTab construction
		// and main.addView below rely on.
		setContentView(mainLayout());
		// Colour index 7 matches the one selchanged uses for tab 0, so the bar starts in the notes
		// colour.
		superTab = new SuperTab(this, notesLayout, 152, (int)(1.25 * CommonLayouts.actionBarHeight()), 
							   getResources().getColor(commonLayouts.getColor(7)));
		// Buttons are added in the same order as the panels fillNotesList puts in notesLayout: 0
		// notes, 1 drawings, 2 settings.
		superTab.addButton(R.drawable.save);
		superTab.addButton(R.drawable.color);
		superTab.addButton(R.drawable.settings);
		View bar = superTab.getBar();
		// The bar's params are copied into RelativeLayout params so that the bottom-alignment rule
		// can apply inside main.
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(bar.getLayoutParams());
		barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		bar.setLayoutParams(barParams);
		main.addView(bar);
		// The single receiver handles both actions, and its runnable tells them apart.
		IntentFilter updateFilter = new IntentFilter("galmera.note.updateList");
		updateFilter.addAction("selchanged");
		registerReceiver(updateReceiver, updateFilter);
	}
	
	/**
	 * Both actions change views, so onReceive only posts an UpdateRunnable carrying the intent to
	 * the handler and returns.
	 */
	class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {		
			handler.post(new UpdateRunnable(intent));
		}
		class UpdateRunnable implements Runnable {
			Intent intent;
			public UpdateRunnable(Intent intent) {this.intent = intent;}
			@Override
			public void run() {
				String action;
				if ((action = intent.getAction()).equals("galmera.note.updateList")) {
					apply();
				} else if (action.equals("selchanged")) {
					// Title by selected tab: 0 gives noteslist, 1 gives drawings, and any other
					// value gives settings.
					commonLayouts.setActionBarTitle((ViewGroup)actionBar, getString(superTab.getSelected() == 0 ? 
																					R.string.noteslist : 
																					superTab.getSelected() == 1 ? 
																					R.string.drawings : 
																					R.string.settings));
					// The add button is shown on tabs 0 and 1 and hidden on the settings tab (2).
					commonLayouts.showHideMenuItems((ViewGroup)actionBar, 
													superTab.getSelected() != 2, 
													-1);
					// Colour index by tab: 0→7, 1→6, otherwise 8; e.g. selecting drawings passes 6
					// to getColor.
					int color = getResources().getColor(commonLayouts.getColor(superTab.getSelected() == 0 ? 
																			   7 : 
																			   superTab.getSelected() == 1 ? 
																			   6 : 8));
					commonLayouts.changeActionBarColor((ViewGroup)actionBar, color);
					superTab.setBackgroundColor(color);
					// The translucent-status flag is cleared and the draw-system-bar-backgrounds
					// flag is added because the window only paints the status bar colour with that
					// combination.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						getWindow().setStatusBarColor(color);
						getWindow().setNavigationBarColor(color);
						// The recents entry gets the same title and colour as the action bar.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
							setTaskDescription(new ActivityManager.TaskDescription(getString(superTab.getSelected() == 0 ? 
																				R.string.noteslist : 
																				superTab.getSelected() == 1 ? 
																				R.string.drawings : 
																				R.string.settings),
																				BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher), color));
					}
				}
			}
		}
	}
	/**
	 * Child order in main is fixed: action bar at index 0 and panels at index 1, with the tab bar
	 * appended later in onCreate; apply() depends on index 1.
	 */
	RelativeLayout mainLayout() {
		main = new RelativeLayout(this);
		main.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));		
		ImageView add = commonLayouts.addMenuButton(R.drawable.addnote, new AddNoteListener());
		actionBar = commonLayouts.actionBar(getResources().getString(R.string.noteslist), getResources().getColor(R.color.maincolor8), add);
		main.addView(actionBar);
		// Night mode is read from settingsDb once here and passed down, so every row of this build
		// uses the same colours.
		main.addView(fillNotesList(getNightMode()));
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
			setTaskDescription(new ActivityManager.TaskDescription(getResources().getString(R.string.noteslist),
																				   BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher),
																				   getResources().getColor(R.color.maincolor8)));
		return main;
	}
	/**
	 * Builds a new panel container with three full-size children stacked in the same
	 * RelativeLayout: the notes scroller, the drawings scroller and the settings panel. It also
	 * sets the window background to white, or to textcolor2 in night mode.
	 */
	View fillNotesList(boolean night) {
		notesDb.onlyRead();
		getWindow().setBackgroundDrawable(new ColorDrawable(night ? getResources().getColor(R.color.textcolor2) : getResources().getColor(android.R.color.white)));
		notesLayout = new RelativeLayout(this);
		LinearLayout.LayoutParams notesLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		notesLayoutParams.bottomMargin = SuperTab.BarDefaults.getInfo(this, 1);
		notesLayout.setLayoutParams(notesLayoutParams);
		// The action bar and this container share the same top corner of main, so this top padding
		// pushes the lists below the bar.
		notesLayout.setPadding(0, CommonLayouts.actionBarHeight(), 0, 0);
		String[] s;
		LinearLayout parentList = new LinearLayout(this);
		parentList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ScrollView listScroller = new ScrollView(this);
		listScroller.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout list = new LinearLayout(this);
		list.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		list.setOrientation(LinearLayout.VERTICAL);
		// Each note value is [title, text, colour index] under a key "note<n>"; e.g. key "note12"
		// with {"Shop", "milk", "3"} becomes a row with number 12 and colour 3. An empty default
		// array means there is no usable entry, and the row is skipped.
		for (String key : notesDb.getKeys(true)) {
			if ((s=notesDb.getStringArray(key, new String[0])).length != 0) 
				list.addView(noteListItem(s[0], s[1], Integer.parseInt(s[2]), Long.parseLong(key.replace("note", "")), night));
		} if (list.getChildCount() == 0) {
			TextView empty = new TextView(this);
			empty.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			empty.setGravity(Gravity.CENTER);
			empty.setPadding(0, CommonLayouts.actionBarHeight()/2, 0, 0);
			empty.setText(getResources().getString(R.string.listempty));
			empty.setTypeface(CommonLayouts.tf());
			empty.setTextSize(CommonLayouts.textSize2());
			empty.setTextColor(night ? getResources().getColor(R.color.textcolor1) : getResources().getColor(R.color.textcolor2));
			list.addView(empty);
		}
		listScroller.addView(list);
		parentList.addView(listScroller);
		notesLayout.addView(parentList);
		// The order of these three addView calls defines which panel goes with which tab index.
		notesLayout.addView(fillDrawList(night));
		notesLayout.addView(getSettings());
		return notesLayout;
	}
	/**
	 * Like the notes panel, but each value is [title, id], where id is the drawing's file path,
	 * used later when deleting.
	 */
	View fillDrawList(boolean night) {
		drawingsDb.onlyRead();
		LinearLayout list = new LinearLayout(this);
		list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		list.setOrientation(LinearLayout.VERTICAL);
		String[] s;
		for (String key : drawingsDb.getKeys(true)) {
			if ((s = drawingsDb.getStringArray(key, new String[0])).length != 0)
				list.addView(drawListItem(s[0], s[1], Long.parseLong(key.replace("note", "")), night)); 
		} if (list.getChildCount() == 0) {
			TextView empty = new TextView(this);
			empty.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			empty.setGravity(Gravity.CENTER);
			empty.setPadding(0, CommonLayouts.actionBarHeight()/2, 0, 0);
			empty.setText(getResources().getString(R.string.dlistempty));
			empty.setTypeface(CommonLayouts.tf());
			empty.setTextSize(CommonLayouts.textSize2());
			empty.setTextColor(night ? getResources().getColor(R.color.textcolor1) : getResources().getColor(R.color.textcolor2));
			list.addView(empty);
		}
		ScrollView scroller = new ScrollView(this);
		scroller.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		scroller.addView(list);
		return scroller;
	}
	/**
	 * Builds the settings panel with the night-mode and pressure-mode switches, padded by twice
	 * textSize1 on every side.
	 */
	LinearLayout getSettings() {
		LinearLayout settings = new LinearLayout(this);
		settings.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		settings.setOrientation(LinearLayout.VERTICAL);
		settings.setPadding(2*CommonLayouts.textSize1(), 2*CommonLayouts.textSize1(), 2*CommonLayouts.textSize1(), 2*CommonLayouts.textSize1());
		nightModeSwitch = commonLayouts.addSwitch(getResources().getString(R.string.nightmode), getResources().getColor(commonLayouts.getColor(8)));
		// The stored state is set before the listener is attached, so building the panel does not
		// trigger a write and a rebuild.
		nightModeSwitch.setChecked(getNightMode());
		nightModeSwitch.setOnCheckedChangeListener(new NightModeListener());
		// Switch text turns white when night mode is on, to stay readable on the dark window
		// background.
		nightModeSwitch.setTextColor(nightModeSwitch.isChecked() ? getResources().getColor(android.R.color.white) : getResources().getColor(R.color.textcolor2));
		pressureModeSwitch = commonLayouts.addSwitch(getResources().getString(R.string.pressmode), getResources().getColor(commonLayouts.getColor(8)));
		pressureModeSwitch.setChecked(getPressureMode());
		pressureModeSwitch.setOnCheckedChangeListener(new PressureModeListener());
		pressureModeSwitch.setTextColor(nightModeSwitch.isChecked() ? getResources().getColor(android.R.color.white) : getResources().getColor(R.color.textcolor2));
		settings.addView(nightModeSwitch);
		settings.addView(pressureModeSwitch);
		return settings;
	}
	// Averages the new value with the previous result
	public float average(float f) {
		// Each new value counts half and all older ones share the other half; e.g. from 0,
		// average(0.8) gives 0.4, then average(0.8) gives 0.6.
		return smoothedPressure = (f + smoothedPressure) / 2;
	}
	/**
	 * Drawing row 1.75 menu items tall: a tinted colour icon on the left, the title across the
	 * middle, and a delete icon aligned right. Tapping the row opens DrawEditor, and tapping the
	 * icon asks for delete confirmation.
	 */
	View drawListItem(String title, String id, long num, boolean night) {
		RelativeLayout top = new RelativeLayout(this);
		top.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(1.75 * CommonLayouts.menuItemSize())));
		top.setGravity(Gravity.CENTER);
		top.setPadding(3*CommonLayouts.menuItemPadding(), 3*CommonLayouts.menuItemPadding(), 
		3*CommonLayouts.menuItemPadding(), 3*CommonLayouts.menuItemPadding());
		ImageView color = new ImageView(this);
		color.setLayoutParams(new RelativeLayout.LayoutParams(CommonLayouts.menuItemSize(), ViewGroup.LayoutParams.MATCH_PARENT));
		color.setScaleType(ImageView.ScaleType.FIT_CENTER);
		color.setPadding(CommonLayouts.menuItemPadding(), CommonLayouts.menuItemPadding(), CommonLayouts.menuItemPadding(), CommonLayouts.menuItemPadding());
		// The icon is tinted with colour index 6, the same index the drawings tab uses.
		color.setImageBitmap(commonLayouts.changeBitmapColor(BitmapFactory.decodeResource(getResources(), R.drawable.color), 6));
		top.addView(color);
		RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(CommonLayouts.menuItemSize(), ViewGroup.LayoutParams.MATCH_PARENT);
		deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		ImageView delete = new ImageView(this);
		delete.setLayoutParams(deleteParams);
		// Delete icon tint index 9 in night mode, 10 otherwise; the note rows use the same rule.
		delete.setImageBitmap(commonLayouts.changeBitmapColor(BitmapFactory.decodeResource(getResources(), R.drawable.delete), night ? 9 : 10));
		delete.setScaleType(ImageView.ScaleType.FIT_CENTER);
		delete.setPadding(CommonLayouts.menuItemPadding(), CommonLayouts.menuItemPadding(), CommonLayouts.menuItemPadding(), CommonLayouts.menuItemPadding());
		delete.setOnClickListener(new DeleteDrawingListener(id, num));
		TextView bottom = new TextView(this);
		bottom.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Horizontal padding of one icon width plus two paddings keeps the text clear of the icons
		// on both sides.
		bottom.setPadding(CommonLayouts.menuItemSize() + 2*CommonLayouts.menuItemPadding(), 0, CommonLayouts.menuItemSize() + 2*CommonLayouts.menuItemPadding(), 0);
		// An empty title is shown as the notext string rather than an empty row.
		bottom.setText(title.length() > 0 ? title : getResources().getString(R.string.notext));
		bottom.setTextColor(night ? getResources().getColor(R.color.textcolor1) : getResources().getColor(R.color.textcolor2));
		bottom.setTypeface(CommonLayouts.tf());
		bottom.setGravity(Gravity.CENTER_VERTICAL);
		top.addView(bottom);
		top.setOnClickListener(new OpenDrawingListener(title, id, num));
		top.setBackground(CommonLayouts.getSelectableItemBg(this));
		top.addView(delete);
		return top;
	}
	/**
	 * Note row with an edit icon tinted by the note's own colour index c, two single-line texts
	 * (title and body) and a delete icon on the right. Tapping the row opens NoteEditor with the
	 * stored values.
	 */
	RelativeLayout noteListItem(String title, String note, int c, long num, boolean night) {
		RelativeLayout top = new RelativeLayout(this);
		top.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(1.75 * CommonLayouts.menuItemSize())));
		top.setGravity(Gravity.CENTER);
		top.setPadding(3*CommonLayouts.menuItemPadding(), 3*CommonLayouts.menuItemPadding(), 
		3*CommonLayouts.menuItemPadding(), 3*CommonLayouts.menuItemPadding());
		ImageView edit = new ImageView(this);
		edit.setLayoutParams(new LinearLayout.LayoutParams(CommonLayouts.menuItemSize(), ViewGroup.LayoutParams.MATCH_PARENT));
		edit.setScaleType(ImageView.ScaleType.FIT_CENTER);
		edit.setPadding(CommonLayouts.menuItemPadding(), CommonLayouts.menuItemPadding(), CommonLayouts.menuItemPadding(), CommonLayouts.menuItemPadding());
		edit.setImageBitmap(commonLayouts.changeBitmapColor(BitmapFactory.decodeResource(getResources(), R.drawable.edit), c));
		top.addView(edit);
		RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(CommonLayouts.menuItemSize(), ViewGroup.LayoutParams.MATCH_PARENT);
		deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		ImageView delete = new ImageView(this);
		delete.setLayoutParams(deleteParams);
		delete.setImageBitmap(commonLayouts.changeBitmapColor(BitmapFactory.decodeResource(getResources(), R.drawable.delete), night ? 9 : 10));
		delete.setScaleType(ImageView.ScaleType.FIT_CENTER);
		delete.setPadding(CommonLayouts.menuItemPadding(), CommonLayouts.menuItemPadding(), CommonLayouts.menuItemPadding(), CommonLayouts.menuItemPadding());
		delete.setOnClickListener(new DeleteNoteListener(num));
		LinearLayout bottom = new LinearLayout(this);
		bottom.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		bottom.setPadding(CommonLayouts.menuItemSize() + 2*CommonLayouts.menuItemPadding(), 0, CommonLayouts.menuItemSize() + 2*CommonLayouts.menuItemPadding(), 0);
		bottom.setOrientation(LinearLayout.VERTICAL);
		// Both texts share these params with weight 1, so they split the row's inner height
		// evenly.
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		TextView titleText = new TextView(this);
		titleText.setLayoutParams(textParams);
		TextView noteText = new TextView(this);
		noteText.setLayoutParams(textParams);
		titleText.setTypeface(CommonLayouts.tf());
		titleText.setGravity(Gravity.CENTER_VERTICAL);
		noteText.setGravity(Gravity.TOP);
		noteText.setTypeface(CommonLayouts.tf());
		titleText.setTextSize(CommonLayouts.textSize2());
		noteText.setTextSize(CommonLayouts.textSize3());
		titleText.setText(title.length() > 0 ? title : getResources().getString(R.string.notext));
		noteText.setText(note.length() > 0 ? note : getResources().getString(R.string.notext));
		titleText.setSingleLine();
		noteText.setSingleLine();
		titleText.setTextColor(night ? getResources().getColor(R.color.textcolor1) : getResources().getColor(R.color.textcolor2));
		noteText.setTextColor(night ? getResources().getColor(R.color.textcolor1) : getResources().getColor(R.color.textcolor2));
		bottom.addView(titleText);
		bottom.addView(noteText);
		top.addView(bottom);
		top.setOnClickListener(new OpenNoteListener(num, title, note, c));
		top.setBackground(CommonLayouts.getSelectableItemBg(this));
		top.addView(delete);
		return top;
	}
	@Override
	protected void onResume() {super.onResume();}
	@Override
	protected void onDestroy() {unregisterReceiver(updateReceiver); super.onDestroy();}
	/**
	 * Rebuilds all three panels with the current night-mode setting. Removing the old container
	 * and inserting the new one at index 1 keeps it between the action bar and the tab bar, so the
	 * bar still draws on top. superTab is then pointed at the new notesLayout, because the old
	 * views are gone.
	 */
	void apply() {
		main.removeView(notesLayout);
		main.addView(fillNotesList(getNightMode()), 1);
		superTab.setRootView(notesLayout);
	}
	boolean getNightMode() {settingsDb.onlyRead(); return settingsDb.getBoolean("nightmode", false);}
	boolean getPressureMode() {settingsDb.onlyRead(); return settingsDb.getBoolean("pressuremode", false);}
	@Override
	public void onBackPressed() {
		if (exit) {toast.cancel(); super.onBackPressed();}
		else {exit = true; commonLayouts.setCustomToastTextAndShow(toast, getResources().getString(R.string.exit));
		handler.postDelayed(new ExitResetRunnable(), 3000);}
	}
	class OpenDrawingListener implements View.OnClickListener {
		String title, id;
		long num;
		public OpenDrawingListener(String title, String id, long num) {this.title = title; this.id = id; this.num = num;}
		@Override
		public void onClick(View v) {
			// DrawEditor gets the action "org.galmera.notepad.view" and items [title, id, number
			// as text].
			startActivity(new Intent(NotesList.this, 
									 DrawEditor.class)
						  			 .putExtra("action", "org.galmera.notepad.view")
									 .putExtra("items", new String[] {
										 title, id, num+""
									 })
			);
		}
	}
	/**
	 * Opens a confirm dialog; only the confirm listener deletes anything, and both listeners close
	 * the dialog through getCurrentDialog().
	 */
	class DeleteDrawingListener implements View.OnClickListener {
		String id;
		long num;
		public DeleteDrawingListener(String id, long num) {this.id = id; this.num = num;}
		@Override
		public void onClick(View v) {
			commonLayouts.createMessageDialog(getResources().getString(R.string.warning),
											  getResources().getString(R.string.delete),
											  getNightMode(), new ConfirmDeleteDrawingListener(id, num), 
											  new CancelDeleteDrawingListener());
		}
		class ConfirmDeleteDrawingListener implements View.OnClickListener {
			String id;
			long num;
			ConfirmDeleteDrawingListener(String id, long num) {this.id = id; this.num = num;}
			@Override
			public void onClick(View v) {
				drawingsDb.onlyRead();
				// For the last drawing, every file in the directory holding id, that directory and
				// the whole store are removed. Otherwise only key "note<num>" and the file at id
				// are removed. E.g. for an id of "/a/b/c.png" the directory is "/a/b".
				if (drawingsDb.getLength() == 1) {
					String x = id.substring(0, id.lastIndexOf("/"));
					File f = new File(x);
					String[] files = f.list();
					for (int i = 0; i < files.length; i ++) new File(f, files[i]).delete();
					f.delete();
					drawingsDb.removeDB();
				} else {
					drawingsDb.removeKeyFromDB("note" + num);
					new File(id).delete();
				}
				// The broadcast reaches this activity's receiver, which calls apply() so the
				// deleted row disappears.
				drawingsDb.refresh();
				sendBroadcast(new Intent("galmera.note.updateList"));
				// This message shows briefly; the shared toast goes back to long for the exit prompt.
				toast.setDuration(Toast.LENGTH_SHORT);
				// The message string is formatted with the count "1".
				commonLayouts.setCustomToastTextAndShow(toast, String.format(getResources().getString(R.string.ddeleted),  "1"));
				toast.setDuration(Toast.LENGTH_LONG);
				// The dialog is closed only after the store and files are updated.
				commonLayouts.getCurrentDialog().cancel();
			}
		}
		class CancelDeleteDrawingListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {commonLayouts.getCurrentDialog().cancel();}
		}
	}
	class DeleteNoteListener implements View.OnClickListener {
		long num;
		public DeleteNoteListener(long num) {this.num = num;}
		@Override
		public void onClick(View v) {
			commonLayouts.createMessageDialog(getResources().getString(R.string.warning),
											  getResources().getString(R.string.delete),
											  getNightMode(), new ConfirmDeleteNoteListener(num), 
											  new CancelDeleteNoteListener());
		}
		class ConfirmDeleteNoteListener implements View.OnClickListener {
			long num;
			ConfirmDeleteNoteListener(long num) {this.num = num;}
			@Override
			public void onClick(View v) {
				notesDb.onlyRead();
				// For the last note the whole store is removed rather than one key, as with
				// drawings; otherwise key "note<num>" is dropped.
				if (notesDb.getLength() == 1) notesDb.removeDB();
				else notesDb.removeKeyFromDB("note" + num);
				notesDb.refresh();
				// Triggers the same list rebuild through UpdateReceiver.
				sendBroadcast(new Intent("galmera.note.updateList"));
				toast.setDuration(Toast.LENGTH_SHORT);
				commonLayouts.setCustomToastTextAndShow(toast, String.format(getResources().getString(R.string.deleted),  "1"));
				toast.setDuration(Toast.LENGTH_LONG);
				commonLayouts.getCurrentDialog().cancel();
			}
		}
		class CancelDeleteNoteListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {commonLayouts.getCurrentDialog().cancel();}
		}
	}
	/**
	 * Posted by onBackPressed to close the two-press window.
	 */
	class ExitResetRunnable implements Runnable {
		@Override
		public void run() {exit = false;}
	}
	class OpenNoteListener implements View.OnClickListener {
		long num;
		String title, note;
		int color;
		public OpenNoteListener(long num, String title, String note, int color) {this.num = num; this.title = title; this.note = note; this.color = color;}
		@Override
		public void onClick(View v) {	
			// The number is stored before the editor starts; NoteEditor receives items [title,
			// note, colour index, number], all as text.
			selectedNoteNum = num;
			startActivity(new Intent(NotesList.this, 
									 NoteEditor.class)
									 .putExtra("action", "org.galmera.notepad.view")
									 .putExtra("items", new String[] {
										 title, note, color+"", num+""
									 })
			);
		}
	}
	class AddNoteListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Tab 0 opens NoteEditor and any other tab opens DrawEditor, both with action
			// "org.galmera.notepad.new"; the button is hidden on the settings tab.
			startActivity(new Intent(NotesList.this,
									 superTab.getSelected() == 0 ? NoteEditor.class
									 : DrawEditor.class)
									 .putExtra("action", "org.galmera.notepad.new"));
		}
	}
	class NightModeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {						
			// The value is put, then written with onlyWrite(), then apply() rebuilds every panel,
			// so the new colours take effect at once. The rebuild also creates new switch objects.
			settingsDb.putBoolean("nightmode", isChecked);
			settingsDb.onlyWrite();
			apply();
		}
	}
	class PressureModeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {						
			// Same sequence as night mode. The rebuild re-reads the stored flag into the new
			// pressure switch.
			settingsDb.putBoolean("pressuremode", isChecked);
			settingsDb.onlyWrite();
			apply();
		}
	}
}
