/*
 * A full-screen drawing activity that paints finger strokes onto a bitmap shown in an ImageView,
 * then stores it as a PNG plus a record in the drawings database. read() picks the mode from the
 * intent's action extra: view shows a saved bitmap read-only, edit loads it for drawing, and new
 * starts an empty canvas; setUpCanvas() then binds canvas and paint to the bitmap. Touch events
 * are mapped into bitmap coordinates and joined into segments by draw(), while the action bar
 * toggles the colour panel, erase mode, clearing and saving. Colour changes arrive by broadcast to
 * a receiver that recolours the paint.
 */
package org.galmera.notepad;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.galmera.color.ColorPicker;
import org.galmera.db.SuperDB;
import org.galmera.tab.SuperTab;

public class DrawEditor extends Activity
{
	/**
	 * blank blocks save() until something is drawn; view marks read-only mode; erase switches the
	 * paint to clearing; pressure adds touch size to the stroke width.
	 */
	boolean night = false,blank = true,view = false,erase = false,pressure = false;
	CommonLayouts cl;
	View cs,actionBar;
	long time;
	String title;
	SuperDB drawingsDb;
	/**
	 * Static, so the values are shared by every instance; onCreate resets stroke to 5 so an
	 * earlier session's width does not carry over.
	 */
	public static int stroke = 5,color = Color.WHITE;
	ColorPicker cp;
	private Intent i;
	Toast toast;
	RelativeLayout root;

	@Override
	public void onCreate(Bundle savedInstanceState){
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		stroke = 5;
		// Immersive sticky full screen: the system bars are hidden and the layout extends beneath
		// them.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		| View.SYSTEM_UI_FLAG_FULLSCREEN
		| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		cl = new CommonLayouts(this);
		// settingsDb must exist before read() loads settings; dm before read(), whose setUpCanvas()
		// sizes the bitmap; main() last, as it needs title, view and bitmap.
		drawingsDb = new SuperDB("drawings",getFilesDir());
		settingsDb = new SuperDB("settings", getFilesDir());
		cp = new ColorPicker(this);
		toast = cl.customToast(this, Toast.LENGTH_SHORT);
		initDisplayMetrics();
		read();
		setContentView(root = main());
	}

	@Override
	protected void onDestroy(){
		if(colorReceiver != null) unregisterReceiver(colorReceiver);
		super.onDestroy();
	}
	
	/**
	 * Entries of a saved record, as written by save(): formatted date, bitmap file path and time
	 * string.
	 */
	private String[] values = null;
	/**
	 * drawing alternates between touch events: true means the next event records a point, false
	 * means it draws a segment; an x, y, prevX or prevY of -1 means no point yet.
	 */
	private boolean drawing = true;
	private float x = -1,y = -1,prevX = -1,prevY = -1;
	private Runnable colorSelectorToggle = new ToggleColorSelectorTask();
	
	/**
	 * Builds the screen with a fixed child order that other methods rely on: 0 is the image view,
	 * 1 the action bar and 2 the hidden colour and stroke panel, read through root.getChildAt(2).
	 * In view mode the colour and erase buttons become spaces and save becomes edit.
	 */
	private RelativeLayout main(){
		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView = new ImageView(this);
		imageView.setLayoutParams(rl.getLayoutParams());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageBitmap(bitmap);
		rl.addView(imageView);
		View colorSelector = cp.createColorSelector(Color.WHITE, false, true);
		View rs = cp.getStrokeRadius();
		int barColor = getResources().getColor(R.color.textcolor2) - 0x88FFFFFF;
		actionBar = cl.actionBar(title, barColor, 
			(!view ? cl.addMenuButton(R.drawable.color, new ColorButtonListener()) : cl.addSpace()),
			cl.addSpace(),
			(!view ?   cl.addMenuButton(R.drawable.delete, new EraseButtonListener()) : cl.addSpace()),
			cl.addSpace(),
			(!view ? cl.addMenuButton(R.drawable.save, new SaveButtonListener()) : cl.addMenuButton(R.drawable.edit, new EditButtonListener())),
			cl.addSpace(),
			cl.addMenuButton(R.drawable.cancel, new CancelButtonListener()));
		rl.addView(actionBar);
		cl.hideMenuItemBg((ViewGroup)actionBar);
		// Long-pressing the erase item clears the whole drawing; long-pressing the colour item
		// resets the colour selector.
		cl.getMenuItem((ViewGroup)actionBar, 1).setOnLongClickListener(new ClearLongClickListener());
		cl.getMenuItem((ViewGroup)actionBar, 0).setOnLongClickListener(new ColorLongClickListener(colorSelector));
		LinearLayout l = new LinearLayout(this);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setVisibility(View.GONE);
		RelativeLayout.LayoutParams rlp;
		l.setLayoutParams(rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		// Pushes the panel down so it sits below the action bar.
		rlp.topMargin = CommonLayouts.actionBarHeight();
        l.setBackgroundColor(((ColorDrawable)actionBar.getBackground()).getColor());
		SeekBar sb = new SeekBar(this);
		LinearLayout.LayoutParams lp;
		sb.setLayoutParams(lp = new LinearLayout.LayoutParams(((ViewGroup)colorSelector).getChildAt(1).getLayoutParams()));
		lp.rightMargin = lp.leftMargin = SuperTab.BarDefaults.getInfo(DrawEditor.this,1)/6;
		sb.setProgressDrawable(cl.changeDrawableColor(sb.getProgressDrawable(), Color.WHITE));
		sb.setThumb(cl.changeDrawableColor(sb.getThumb(), Color.WHITE));
		// Progress 0..99 maps to stroke widths 1..100, so progress is stroke minus one; for
		// example, stroke 5 gives progress 4.
		sb.setMax(99);
		sb.setProgress(stroke - 1);
		sb.setOnSeekBarChangeListener(new StrokeSeekBarListener(rs));
		l.addView(sb);
		l.addView(colorSelector);
		rl.addView(l);
		// Colouring the system bars is gated on API 20 or higher, and the recents task description
		// on API 21.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT_WATCH){
		    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(barColor);
			getWindow().setNavigationBarColor(barColor);
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)setTaskDescription(new ActivityManager.TaskDescription(title,BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher),barColor - 0x77000001));
		}
		return rl;
	}

	private ImageView imageView = null;
	
	private void toggleColorSelector(){
	  // Child 2 is the colour and stroke panel; isShown() decides whether it is hidden or
	  // revealed.
	  cs = root.getChildAt(2);
	  cs.setVisibility(cs.isShown() ? View.GONE : View.VISIBLE);
	}
	
	private ImageView eraseIcon = null;
	
	private void toggleEraseMode(){
	  if(bitmap != null && paint != null){
		if(root.getChildAt(2).isShown())
		   toggleColorSelector();
		 erase = !erase;
		 eraseIcon = (ImageView)cl.getMenuItem((ViewGroup)actionBar, 1);
		 if(erase){
		  // Erasing uses five times the stroke width, so stroke 5 gives 25, and CLEAR makes
		  // touched pixels transparent so the window background shows through; the erase icon is
		  // tinted green.
		  paint.setStrokeWidth(stroke*5);
		  paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		  eraseIcon.setImageDrawable(cl.changeDrawableColor(eraseIcon.getDrawable(), 0xFF00DD00));
		 }
		 else{
		  paint.setStrokeWidth(stroke);
		  paint.setXfermode(null);
		  eraseIcon.setImageDrawable(cl.changeDrawableColor(eraseIcon.getDrawable(), 0));
		 }
	  }else {
		 // Reached from clear(), where the bitmap was just nulled: restores normal drawing and the
		 // icon tint whatever the current mode.
		 paint.setStrokeWidth(stroke);
		 paint.setXfermode(null);
		 if(erase)eraseIcon.setImageDrawable(cl.changeDrawableColor(eraseIcon.getDrawable(), 0));
		 erase = false;
	   }
	}
	
	private void read(){
	 night = settingsDb.getBoolean("nightmode",false);
	 pressure = settingsDb.getBoolean("pressuremode",false);
	 // The window background sits behind transparent bitmap pixels, so it is white, or the night
	 // colour in night mode.
	 getWindow().setBackgroundDrawable(new ColorDrawable(!night ? Color.WHITE : getResources().getColor(R.color.textcolor2)));
	 // The action extra selects the mode; any other value closes the activity.
	 if((i = getIntent()).getStringExtra("action").equals("org.galmera.notepad.view")){
	 	view = true;
	 	values = i.getStringArrayExtra("items");
	 	title = String.format(getString(R.string.view_note,values[0]));
	    // The stored time, with any "note" text removed, becomes the key that is reused when
	    // saving.
	    time = Long.parseLong(values[2].replace("note",""));
	 	if(values[1] != null)bitmap = BitmapFactory.decodeFile(values[1]);
	 	else finish();
	 	// View mode returns before setUpCanvas() and before the receiver is registered, so canvas
	 	// and paint stay null. onTouchEvent skips drawing in this mode.
	 	return;
	 } else if(i.getStringExtra("action").equals("org.galmera.notepad.edit")){
	 	// An edited drawing already has content, so save() is allowed without new strokes.
	 	blank = false;
 	    values = i.getStringArrayExtra("items");
	 	title = String.format(getString(R.string.edit_note,values[0]));
	    time = Long.parseLong(values[2].replace("note",""));
	 	if(values[1] != null)bitmap = BitmapFactory.decodeFile(values[1]);
	 	else finish();
	 } else if(i.getStringExtra("action").equals("org.galmera.notepad.new")){
		title = getString(R.string.new_draw);
		time = System.currentTimeMillis();
	 } else { finish(); return; }
	 // Only the drawable modes listen for colour broadcasts.
	 if(!view) {
	  registerReceiver(colorReceiver = new ColorSelectedReceiver(), new IntentFilter("org.galmera.color.clrSelected"));
	 }
	 setUpCanvas();
	}
	
	private void clear(){
     // The bitmap is nulled first so toggleEraseMode takes its reset branch and setUpCanvas()
     // builds a fresh canvas. blank makes save refuse until the user draws again.
     imageView.setImageBitmap(bitmap = null);
	 toggleEraseMode();
	 blank = true;
	 setUpCanvas();
	}
	
	SuperDB settingsDb;
	private DisplayMetrics dm = null;
	// Registered in read() outside view mode, and unregistered in onDestroy.
	private BroadcastReceiver colorReceiver = null;
	
	private Bitmap bitmap = null;
	private Canvas canvas = null;
	private Paint paint = null;
	
	/**
	 * A bitmap decoded from file is copied into a mutable ARGB_8888 one because Canvas can only
	 * draw into mutable bitmaps; a new bitmap is sized screen width by getHeight().
	 */
	private void setUpCanvas(){
		canvas = new Canvas();
		if(bitmap == null){
			bitmap = Bitmap.createBitmap(dm.widthPixels, getHeight(), Bitmap.Config.ARGB_8888);
		}
		if(!bitmap.isMutable())bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		paint = new Paint();
		// Starts red; ColorSelectedReceiver replaces it with the picked colour.
		paint.setColor(Color.RED);
		paint.setStrokeWidth(stroke);
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		canvas.setBitmap(bitmap);
	}
    
	class SaveButtonListener implements View.OnClickListener {@Override public void onClick(View v){save();}}
	class CancelButtonListener implements View.OnClickListener{@Override public void onClick(View v){finish();}}
	class ColorButtonListener implements View.OnClickListener{@Override public void onClick(View v){toggleColorSelector();}}
	class EraseButtonListener implements View.OnClickListener{@Override public void onClick(View v){toggleEraseMode();}}
	/**
	 * Closes view mode and relaunches this activity in edit mode with the same three record
	 * entries.
	 */
	class EditButtonListener implements View.OnClickListener {@Override public void onClick(View v){finish(); startActivity(new Intent(DrawEditor.this,DrawEditor.class).putExtra("action","org.galmera.notepad.edit").putExtra("items",new String[]{values[0],values[1],values[2]}));}}
	
	class ClearLongClickListener implements View.OnLongClickListener {@Override public boolean onLongClick(View v){clear();return true;}}
	class ColorLongClickListener implements View.OnLongClickListener
	{
		private final View selector;
		@Override public boolean onLongClick(View v)
		{
			// When the selector is hidden, the colour is reset to default and the long press is
			// consumed; when it is visible, this returns false.
			if(!selector.isShown())cp.setColorToDefault(selector);return !selector.isShown();		
		}
		ColorLongClickListener(View selector) {this.selector = selector;}
	}
	
	class ColorSelectedReceiver extends BroadcastReceiver
	{
		@Override public void onReceive(Context context, Intent intent)
		{
             // Without a paint yet, setUpCanvas() builds one with the default red instead of the
             // chosen colour.
             if(paint != null)
			   paint.setColor(cp.getCurrentColorValue());
			 else setUpCanvas();
		}
	}
	
	class StrokeSeekBarListener implements SeekBar.OnSeekBarChangeListener
	{
		private final View strokeView;
		@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
		@Override public void onStartTrackingTouch(SeekBar seekBar){}
		/**
		 * Stroke becomes progress plus one, and the preview scales to 0.01 × (stroke + 1); for
		 * example, progress 4 gives stroke 5 and scale 0.06. This runs only when the user lifts
		 * the thumb.
		 */
		@Override public void onStopTrackingTouch(SeekBar seekBar){ paint.setStrokeWidth(stroke = (seekBar.getProgress()+1)); if(strokeView != null){strokeView.setScaleX(0.01f*(stroke+1));strokeView.setScaleY(strokeView.getScaleX());}}
		
		StrokeSeekBarListener(View strokeView){
			this.strokeView = strokeView;
		}
	}
	
	class ToggleColorSelectorTask implements Runnable
	{
		@Override public void run(){
			toggleColorSelector();
		}
	}
	
	private void save(){
	  if(bitmap != null && !blank){
		// Drops every "files" from the absolute files path and appends "drawings/", so a path
		// ending in /files yields a sibling drawings directory.
		String saveDir = getFilesDir().getAbsolutePath().replace("files","") + "drawings/";
		File dir = new File(saveDir);
		dir.mkdirs();
		// Named "draw" plus the time, so saving the same drawing again overwrites its file.
		String fileName = (saveDir + "draw"+String.valueOf(time));
		File file = new File(fileName);
		try{
			FileOutputStream fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value 80 is ignored. A failed write returns false.
			boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
			fos.flush();
			fos.close();
			if(!written) throw new IOException(fileName);
		}catch(Exception e){
			// Nothing is stored without the file; the editor stays open.
			cl.setCustomToastTextAndShow(toast, e.toString());
			return;
		}
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss");
		// An existing record under this time is removed and re-keyed under the current time, while
		// the file keeps the old time in its name.
		if(drawingsDb.isDBContainsKey("note" + String.valueOf(time))){
			drawingsDb.removeKeyFromDB("note" + String.valueOf(time)); time = System.currentTimeMillis();
		}
		// Record layout: formatted date, file path and time string, matching what read() reads
		// back as values.
		drawingsDb.putStringArray("note" + String.valueOf(time), new String[]{format.format(new Date(time)),fileName,time+""});
		drawingsDb.onlyWrite();
		cl.setCustomToastTextAndShow(toast, getString(R.string.saved));
		sendBroadcast(new Intent("galmera.note.updateList"));
		finish();
	  } else cl.setCustomToastTextAndShow(toast, getString(R.string.mustdrawed));
	}
	
	private void initDisplayMetrics(){
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}
	
	// Rounds the screen height to a standard canvas height
	private int getHeight(){
		int h = dm.heightPixels;
		return h >= 2300 ? 2560 : h >= 1800 ? 1920 : h >= 1000 ? 1280 : h >= 700 ? 800 : dm.heightPixels;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(!view)
		switch(event.getAction()&MotionEvent.ACTION_MASK){
		 case MotionEvent.ACTION_POINTER_2_UP:
		 case MotionEvent.ACTION_POINTER_UP:
		 case MotionEvent.ACTION_HOVER_EXIT:
		 case MotionEvent.ACTION_POINTER_3_UP:
		 case MotionEvent.ACTION_OUTSIDE:
		 case MotionEvent.ACTION_UP:
		 	 // Lifting any pointer ends the stroke, so the next touch starts a fresh line.
		 	 prevX = prevY = x = y = -1;
			 drawing = true;
		 	break;
		 case MotionEvent.ACTION_DOWN:
		 case MotionEvent.ACTION_POINTER_2_DOWN:
		 case MotionEvent.ACTION_HOVER_MOVE:
		 case MotionEvent.ACTION_SCROLL:
		 case MotionEvent.ACTION_POINTER_3_DOWN:
		 case MotionEvent.ACTION_POINTER_DOWN:
		 case MotionEvent.ACTION_MOVE:
		     blank = false;
			 if(root.getChildAt(2).isShown())runOnUiThread(colorSelectorToggle);
			 if(drawing){
				 // The image view fits the bitmap to the screen (FIT_CENTER), so the touch point is
				 // mapped back into bitmap pixels.
				 float[] point = {event.getX(), event.getY()};
				 Matrix inverse = new Matrix();
				 imageView.getImageMatrix().invert(inverse);
				 inverse.mapPoints(point);
			 	 x = point[0];
				 y = point[1];
				 // A first point gets a previous point offset by stroke % 25, so the first segment
				 // is a short dot; for example, stroke 5 at (100,200) draws from (105,205) to
				 // (100,200).
				 if(prevX==-1)prevX=x+stroke%25;
				 if(prevY==-1)prevY=y+stroke%25;
				 drawing = false;
			 } else {
				 // Every second event draws from the previous point to the last recorded one. With
				 // pressure on, touch size × 100 is passed, otherwise -1.
				 draw(pressure ? event.getSize()*100 : -1);
				 prevX = x;
				 prevY=y;
				 drawing = true;
			 }
			 break;
		 }
		return super.onTouchEvent(event);
	}
	
	
	private void draw(float pressureSize){
	  int width = erase ? stroke*5 : stroke;
	  // Pressure adds pressureSize / 2.5, so size 0.2 gives 20 and adds 8 pixels. The erase width
	  // is recomputed here, so seek bar changes also apply to erasing.
	  paint.setStrokeWidth(pressure ? width+(pressureSize / 2.5f): width);
	  canvas.drawLine(prevX, prevY, x, y, paint);
	  imageView.setImageBitmap(bitmap);
	}
}
