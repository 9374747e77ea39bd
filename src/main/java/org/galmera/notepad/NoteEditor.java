/*
 * Creates, edits or displays one note, with the mode chosen by the "action" string extra of the
 * launching intent. onCreate opens the notes and settings stores, getAction fills the shared
 * fields (title, text, colour index, note number, view flag), applyColorToBars tints the system
 * bars, and mainLayout builds an action bar above either a read-only viewer or two edit fields.
 * Manual save, autosave from onPause, Cancel and Back all meet in save, where the exit flag
 * decides whether anything is stored. In view mode, Edit relaunches this activity with the edit
 * action and the same note items, and Share opens a dialog offering plain text or a temporary
 * file.
 */
package org.galmera.notepad;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import org.galmera.db.SuperDB;

public class NoteEditor extends Activity {
	private CustomEditText titleEditText,noteEditText;
	/**
	 * nnote and ntitle are assigned only in getAction, so sharing and Edit use the loaded note,
	 * not what is typed into the edit fields.
	 */
	private String nnote,ntitle,abTitle;
	/**
	 * The note is stored under the key "note"+noteNumber; a new note starts with
	 * System.currentTimeMillis().
	 */
	private long noteNumber;
	/**
	 * Index passed to layouts.getColor for a colour resource; randomClr keeps it in 0..8, and it
	 * is shared by the action bar, the system bars and the saved record.
	 */
	private int abColor;
	/**
	 * view picks the read-only layout; once exit is true, save returns at once.
	 */
	private boolean view,exit;
	private CommonLayouts layouts;
	private Toast toast;
	private SuperDB noteDb,settingsDb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layouts helper and the settings store must exist before getAction, applyColorToBars
		// and mainLayout run, because all three use them; getAction must come before mainLayout,
		// which reads view, abTitle and abColor.
		ADRTLogCatReader.onContext(this,"com.aide.ui");
		super.onCreate(savedInstanceState);
		layouts=new CommonLayouts(NoteEditor.this);
		noteDb=new SuperDB("notes",getFilesDir());
		settingsDb=new SuperDB("settings",getFilesDir());
		toast=layouts.customToast(NoteEditor.this,Toast.LENGTH_SHORT);
		getAction();
		applyColorToBars();
		setContentView(mainLayout());
	}

	/**
	 * Reads the "nightmode" flag from the settings store, defaulting to false; onlyRead is called
	 * before every read, and each layout build calls this several times.
	 */
	private boolean getNightMode(){
		settingsDb.onlyRead();
		return settingsDb.getBoolean("nightmode",false);
	}

	private void shareAsText(){
		Intent sharingIntent=new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		// The sharedetail format receives the title first and the note second.
		sharingIntent.putExtra(Intent.EXTRA_TEXT,String.format(getResources().getString(R.string.sharedetail),ntitle,nnote));
		startActivity(Intent.createChooser(sharingIntent,getResources().getString(R.string.sharemenu)));
	}

	/**
	 * Writes the formatted text to the temporary path from layouts and shares it as a file URI;
	 * the stream is closed by try-with-resources before the chooser starts, and an IOException
	 * goes up to ShareFileListener.
	 */
	private void shareAsFile() throws IOException {
		String text=String.format(getResources().getString(R.string.sharedetail),ntitle,nnote);
		String fpath=layouts.getShareTempFile();
		File f1=new File(fpath);
		try(FileOutputStream fos=new FileOutputStream(f1)){
			f1.createNewFile();
			fos.write(text.getBytes());
		}
		Intent sharingIntent=new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fpath)));
		startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.sharemenu)));
	}

	/**
	 * Rows for the share dialog, text first and file second, each styled by night mode and the
	 * current colour.
	 */
	private View[] shareItem(){
		return new View[]{
		layouts.shareItem(getResources().getString(R.string.textformat),getNightMode(),abColor,new ShareTextListener()),		
		layouts.shareItem(getResources().getString(R.string.fileformat),getNightMode(),abColor,new ShareFileListener())};
	}

	private View textViewer(){		
		ScrollView outer=new ScrollView(NoteEditor.this);
		outer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		LinearLayout viewer=new LinearLayout(NoteEditor.this);
		viewer.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		// Padding on every side is twice textSize1, the same as in the editor.
		viewer.setPadding(2*CommonLayouts.textSize1(),2*CommonLayouts.textSize1(),2*CommonLayouts.textSize1(),2*CommonLayouts.textSize1());
		viewer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lparams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView view=new TextView(NoteEditor.this);
		view.setLayoutParams(lparams);
		view.setTypeface(CommonLayouts.tf());
		view.setTextIsSelectable(true);
		// An empty note shows the notext string instead of a blank view.
		view.setText(nnote.length()>0?nnote:getResources().getString(R.string.notext));
		view.setTextColor(getNightMode()?Color.WHITE:getResources().getColor(R.color.textcolor2));
		view.setTextSize(CommonLayouts.textSize2());
		viewer.addView(view);
		outer.addView(viewer);
		return outer;		
	}

	private View textEditor(){
		LinearLayout listOuter=new LinearLayout(NoteEditor.this);
		listOuter.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		listOuter.setPadding(2*CommonLayouts.textSize1(),2*CommonLayouts.textSize1(),2*CommonLayouts.textSize1(),2*CommonLayouts.textSize1());
		listOuter.setOrientation(LinearLayout.VERTICAL);
		titleEditText=new CustomEditText(NoteEditor.this);
		titleEditText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		titleEditText.setHint(getResources().getString(R.string.notehint1));
		titleEditText.setText(ntitle);		
		titleEditText.setTextColor(getNightMode()?Color.WHITE:getResources().getColor(R.color.textcolor2));
		// hint uses the text colour with a reduced alpha
		titleEditText.setHintTextColor(getNightMode()?(0x77FFFFFF):(getResources().getColor(R.color.textcolor2)-0x88000000));
		titleEditText.setSingleLine();		
		View view=new View(NoteEditor.this);
		// Spacer between the title and the body, one fifth of a menu item high.
		view.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,CommonLayouts.menuItemSize()/5));
		noteEditText=new CustomEditText(NoteEditor.this);
		noteEditText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		noteEditText.setHint(getResources().getString(R.string.notehint2));
		noteEditText.setText(nnote);
		// The body field fills the remaining height, so its text is pinned to the top.
		noteEditText.setTextToTop(true);
		noteEditText.setTextColor(getNightMode()?Color.WHITE:getResources().getColor(R.color.textcolor2));
		noteEditText.setHintTextColor(getNightMode()?(0x77FFFFFF):(getResources().getColor(R.color.textcolor2)-0x88000000));	
		listOuter.addView(titleEditText);
		listOuter.addView(view);
		listOuter.addView(noteEditText);
		return listOuter;		
	}

	private LinearLayout mainLayout(){
		// Night mode swaps the colours: textcolor2 background with white text, otherwise a white
		// background with textcolor2 text.
		getWindow().setBackgroundDrawable(new ColorDrawable(getNightMode()?getResources().getColor(R.color.textcolor2):Color.WHITE));
		LinearLayout outer=new LinearLayout(NoteEditor.this);
		outer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		outer.setOrientation(LinearLayout.VERTICAL);		
		// All five buttons are created but only three are shown: Share, Edit and Cancel in view
		// mode, or Colour, Save and Cancel in edit mode, with spacers between them.
		ImageView btnColor=layouts.addMenuButton(R.drawable.color,new ColorChangeListener(outer));
		ImageView btnSave=layouts.addMenuButton(R.drawable.save,new SaveListener()); 
		ImageView btnCancel=layouts.addMenuButton(R.drawable.cancel,new CancelListener()); 
		ImageView btnEdit=layouts.addMenuButton(R.drawable.edit,new EditListener()); 
		ImageView btnShare=layouts.addMenuButton(R.drawable.share,new ShareListener()); 
		// The action bar must be child 0 of outer, because ColorChangeListener finds it by that
		// index.
		outer.addView(layouts.actionBar(abTitle,getResources().getColor(layouts.getColor(abColor)),
		new View[]{layouts.addSpace(),(view?btnShare:btnColor),layouts.addSpace(),(view?btnEdit:btnSave),layouts.addSpace(),btnCancel}));
		outer.addView(view?textViewer():textEditor());
		return outer;
	}

    	/**
    	 * Picks a colour index other than the current one, then repaints the action bar, that
    	 * bar's second child and the system bars; it casts child 0 to RelativeLayout, so it relies
    	 * on actionBar returning one.
    	 */
    	class ColorChangeListener implements View.OnClickListener {		
		private final LinearLayout ll;		
		ColorChangeListener(LinearLayout ll){this.ll=ll;}		
		@Override
		public void onClick(View view) {
			abColor=randomClr();
			ll.getChildAt(0).setBackgroundColor(getResources().getColor(layouts.getColor(abColor)));
			((RelativeLayout)ll.getChildAt(0)).getChildAt(1).setBackgroundColor(getResources().getColor(layouts.getColor(abColor)));
			applyColorToBars();
		}
	}	

    	class SaveListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {save(titleEditText.getText().toString(),noteEditText.getText().toString(),false);}
	}

    	/**
    	 * exit is set before finish so that the autosave in onPause skips and unsaved edits are
    	 * dropped.
    	 */
    	class CancelListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {exit=true; NoteEditor.this.finish();}
	}

    	class EditListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			NoteEditor.this.finish();
			// The items follow the order getAction reads them: title, note, colour index, note
			// number.
			startActivity(new Intent(NoteEditor.this,NoteEditor.class).putExtra("action","org.galmera.notepad.edit")
			.putExtra("items",new String[]{ntitle,nnote,Integer.toString(abColor),Long.toString(noteNumber)}));
		}
	}

    	class ShareListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {layouts.createShareDialog(shareItem(),getNightMode(),new View.OnClickListener[]{new DialogCancelListener()});}
		class DialogCancelListener implements View.OnClickListener {						
			@Override
			public void onClick(View view) {layouts.getCurrentDialog().cancel();}
		}
	}

    	class ShareTextListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {shareAsText(); layouts.getCurrentDialog().cancel();}
	}

    	class ShareFileListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// A failure while writing the file or starting the chooser is shown as a long toast,
			// and the dialog is closed either way.
			try{shareAsFile();}catch(Exception e){Toast.makeText(NoteEditor.this.getBaseContext(),e.toString(),Toast.LENGTH_LONG).show();}
			layouts.getCurrentDialog().cancel();
		}
	}

	private void save(String title,String note,boolean autoSave){
		// Set by Cancel and Back so the autosave from onPause does nothing, which discards any
		// unsaved edits, and by a manual save so that it does not store the note again.
		if(exit)return;
		// At least one of title or note must be non-empty; an empty autosave returns quietly,
		// while an empty manual save shows the mustfilled toast.
		if(note.length()>0||title.length()>0){
			// an existing note is stored again under a fresh timestamp key
			if(noteDb.isDBContainsKey("note"+noteNumber)){
				noteDb.removeKeyFromDB("note"+noteNumber);
				// Example: an edited note numbered 5000 has its "note5000" entry removed and is
				// put back under the current millisecond count; a new note is stored under its
				// starting number, and from its second save on it is re-keyed the same way.
				noteNumber=System.currentTimeMillis();}		
			noteDb.putStringArray("note"+noteNumber,new String[]{title,note,abColor+"",noteNumber+""});
			// onlyWrite persists the put, and the "galmera.note.updateList" broadcast lets any
			// list screen reload.
			noteDb.onlyWrite();
			layouts.setCustomToastTextAndShow(toast,getResources().getString(R.string.saved));
			sendBroadcast(new Intent("galmera.note.updateList"));
			// Autosave leaves the activity open with exit still false, so a later pause saves
			// again.
			if(!autoSave){exit=true;NoteEditor.this.finish();}				
		}else if(autoSave)return;
		 else layouts.setCustomToastTextAndShow(toast,getResources().getString(R.string.mustfilled));
	}

	private Random random=new Random();
	/**
	 * Draws from 0..8 and retries while the draw equals abColor; for example, with abColor 4, a
	 * draw of 4 retries and a draw of 7 returns 7. For a new note abColor is still 0, so its first
	 * colour is 1..8.
	 */
	public int randomClr(){int x=random.nextInt(9);return x!=abColor?x:randomClr();}

	private int getNoteNumber(int x){
		noteDb.onlyRead();
		try{return noteDb.getStringArray("note"+x,new String[]{""}).length>1?getNoteNumber(x+1):x;}
		catch(Exception e){return x;}
	}

	private void getAction(){
		// The action extra must be present, since equals is called on it; edit and view also
		// expect "items" holding title, note, colour index and number.
		String action=getIntent().getStringExtra("action");
		if(action.equals("org.galmera.notepad.new")){
			view=false;
			nnote="";
			ntitle="";
			abColor=randomClr();
			abTitle=getResources().getString(R.string.new_note);
			noteNumber=System.currentTimeMillis();
		}
		else if(action.equals("org.galmera.notepad.edit")){
			view=false;
			String[] noteItems=getIntent().getStringArrayExtra("items");
			ntitle=noteItems[0];
			nnote=noteItems[1];
			abColor=Integer.parseInt(noteItems[2]);
			noteNumber=Long.parseLong(noteItems[3]);
			abTitle=String.format(getResources().getString(R.string.edit_note),ntitle);
		}
		else if(action.equals("org.galmera.notepad.view")){
			view=true;
			String[] noteItems=getIntent().getStringArrayExtra("items");
			ntitle=noteItems[0];
			nnote=noteItems[1];
			abColor=Integer.parseInt(noteItems[2]);
			noteNumber=Long.parseLong(noteItems[3]);
			abTitle=String.format(getResources().getString(R.string.view_note),ntitle);
		}
		else {
			view=false;
			Toast.makeText(getBaseContext(),getResources().getString(R.string.invalidop),Toast.LENGTH_SHORT).show();
			// On an unknown action an invalidop toast is shown and the activity finishes.
			NoteEditor.this.finish();
		}	
	}

	@SuppressWarnings("deprecation")
	public void applyColorToBars(){
		try{
			// Bar tinting only runs on API 20 and later; on 21 and later the recents entry also
			// gets abTitle, the launcher icon and the note colour. Any exception is printed, and
			// the bars stay as they were.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT_WATCH){
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				getWindow().setStatusBarColor(getResources().getColor(layouts.getColor(abColor)));
				getWindow().setNavigationBarColor(getResources().getColor(layouts.getColor(abColor)));
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)setTaskDescription(new ActivityManager.TaskDescription(abTitle,BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher),getResources().getColor(layouts.getColor(abColor))));
			}			
		}catch(Exception e){e.printStackTrace();}
	}

	@Override
	public void onBackPressed(){exit=true;super.onBackPressed();}

	@Override
	protected void onPause(){
		// Autosaves the field text; in view mode the edit fields are null, and the resulting
		// exception is swallowed here, as is any Error. super.onPause still runs afterwards.
		try{save(titleEditText.getText().toString(),noteEditText.getText().toString(),true);}
		catch(Exception | Error e){}
		super.onPause();
	}
	
	
}
