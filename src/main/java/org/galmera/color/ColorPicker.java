/*
 * Builds an RGB colour picker view: a preview row showing the hex value, an optional stroke-size
 * dot, three 0–255 sliders and, in dialog mode, OK and Cancel buttons. Slider drags are handled by
 * ColorChangeListener, which reads all three bars, stores the channels in static fields and
 * repaints the preview. Those static channels are shared by every instance, so
 * getCurrentColorValue reports whichever picker last changed them. Changes are announced as
 * COLOR_SELECTED or COLOR_NOT_SELECTED broadcasts: on every drag step for an inline picker, and
 * only from the buttons for a dialog.
 */
package org.galmera.color;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.galmera.notepad.CommonLayouts;
import org.galmera.notepad.DrawEditor;
import org.galmera.tab.SuperTab;

/**
 * Each method that draws the preview darkens the channels by myMin for the text and stroke colours
 * and subtracts alphaMask from the drawn colours, so everything shown is translucent.
 */
public class ColorPicker {

	// Alpha offset subtracted from displayed colors; default color is opaque red
	private static int alphaMask = 0x44000000;
	private static int defaultColor = 0xFFFF0000;
	/**
	 * Current channel values, each 0–255. They are written by slider drags and by
	 * setColorToDefault, and read by getCurrentColorValue and by each preview repaint.
	 */
	private static int red,green,blue;
	
	public static final String COLOR_SELECTED = "org.galmera.color.clrSelected";
	public static final String COLOR_NOT_SELECTED = "org.galmera.color.clrNotSelected";
	
	/**
	 * True only between the start and end of a touch drag on any slider of this instance. Progress
	 * changes made by setProgress in code are therefore ignored by the listener.
	 */
	private boolean tracking = false;
	private View myStrokeView;
	/**
	 * Amount taken off each channel for the text and stroke colours. For example, pure red
	 * (255,0,0) gives a text colour of (165,0,0).
	 */
	private int myMin = 90;
	
	private Context context;
	private Dialog dialog;
	/**
	 * Supplies the drawable helpers used for the stroke dot and for whitening the slider graphics.
	 */
	private CommonLayouts commonLayoutInst;
	
	public ColorPicker(Context context) {
		this.context = context;
		commonLayoutInst = new CommonLayouts(context);
	}
	
	/**
	 * One listener is attached to each of the three sliders. It rebuilds the colour from all three
	 * bars, not just the one that moved, so the preview always matches the slider positions.
	 */
	class ColorChangeListener implements SeekBar.OnSeekBarChangeListener {
		
		private final TextView textView;
		private final LinearLayout layout;
		private final boolean dialog;
		private final boolean addStrokeRadius;
		
		ColorChangeListener(TextView textView,LinearLayout layout,boolean addStrokeRadius,
				            boolean dialog) {
			this.textView = textView;
			this.layout = layout;
			this.addStrokeRadius = addStrokeRadius;
			this.dialog = dialog;
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if(tracking) {
				// Children 1 to 3 of the vertical box are the red, green and blue bars, in the
				// order createColorSelector adds them; child 0 is the preview row.
				red = ((SeekBar) layout.getChildAt(1)).getProgress();
		        green = ((SeekBar) layout.getChildAt(2)).getProgress();
		        blue = ((SeekBar) layout.getChildAt(3)).getProgress();
		        int color = Color.rgb(red,green,blue);
		        // Subtracting alphaMask from an opaque colour lowers only the alpha byte. For
		        // example, 0xFFFF0000 becomes 0xBBFF0000, a translucent red.
		        textView.setBackgroundColor(color - alphaMask);
				textView.setText('#' + Integer.toHexString(color).toUpperCase());
				// Each channel is darkened by myMin down to 0; a negative value would spill its sign
				// bits into the other channels.
				textView.setTextColor(Color.rgb(Math.max(red - myMin,0),Math.max(green - myMin,0),
						Math.max(blue - myMin,0)) - alphaMask);
				if(addStrokeRadius) myStrokeView.setBackgroundDrawable(commonLayoutInst.
					   createRadiusDrawable(Color.rgb(Math.max(red - myMin,0),Math.max(green - myMin,0),
					                        Math.max(blue - myMin,0)) - alphaMask,200));
				// A dialog picker stays quiet while dragging and reports only when OK is pressed.
				if(!dialog) context.sendBroadcast(new Intent(COLOR_SELECTED));
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) { tracking = true; }

		public void onStopTrackingTouch(SeekBar seekBar) { tracking = false; }
		
	}
	
	class ConfirmClickListener implements View.OnClickListener {

		/**
		 * The tag is the button index set in createColorSelector: 0 for OK, 1 for Cancel. The
		 * dialog field must already hold the dialog built by getColorPickerDialog.
		 */
		public void onClick(View v) {
			String msg = Integer.valueOf(0).equals(v.getTag()) ? COLOR_SELECTED : COLOR_NOT_SELECTED;
			context.sendBroadcast(new Intent(msg));
			dialog.cancel();
		}
	}
	
	public Dialog getColorPickerDialog(int backgroundColor) {
		// The selector is built in dialog mode without a stroke dot. Its sliders do not broadcast,
		// and the OK and Cancel buttons close this dialog.
		dialog = new AlertDialog.Builder(context).setView(this.createColorSelector(
													   backgroundColor,true,false)).create();
		return dialog;
	}
	
	public int getCurrentColorValue() {
		// Color.rgb always gives full alpha, so the result is opaque even though the preview is
		// drawn translucent.
		return Color.rgb(red, green, blue);
	}
	
	public static int getDefaultColor() {
		return defaultColor;
	}
	
	public void setColorToDefault(View rootView) {
		setColorToDefault(rootView,false);
	}
	
	/**
	 * rootView must be a view returned by createColorSelector, because its children are cast by
	 * position.
	 */
	public void setColorToDefault(View rootView,boolean silent) {
		// Child 0 is the preview row, and its child 0 the preview text view.
		TextView textView = (TextView) ((ViewGroup) ((ViewGroup) rootView).getChildAt(0)).getChildAt(0);
		// The static channels are set directly here, since setProgress runs outside a touch drag
		// and the listener ignores it.
		for(int i = 1, progress; i <= 3; i++) {
			SeekBar bar = (SeekBar) ((ViewGroup) rootView).getChildAt(i);
			if(i == 1)  {
				red = 255;
				progress = 255;
			} else {
				green = blue = progress = 0;
			}
			bar.setProgress(progress);
		}
		// The preview shows the default as a drag to it would.
		textView.setBackgroundColor(defaultColor - alphaMask);
		textView.setText('#' + Integer.toHexString(defaultColor).toUpperCase());
		textView.setTextColor(Color.rgb(Math.max(red - myMin,0),Math.max(green - myMin,0),
				Math.max(blue - myMin,0)) - alphaMask);
		// silent suppresses the broadcast.
		if(!silent) context.sendBroadcast(new Intent(COLOR_SELECTED));
	}
	
	public View createColorSelector(int color) { return createColorSelector(color,false,false); }
	
	public View createColorSelector(int color,boolean wantDialog,boolean wantStroke) {
		
		LinearLayout vbox = new LinearLayout(context);
		vbox.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
															LayoutParams.WRAP_CONTENT));
		vbox.setOrientation(LinearLayout.VERTICAL);
		
		TextView textView = new TextView(context);
		LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				SuperTab.BarDefaults.getInfo(context,1));
		textView.setLayoutParams(layoutParams);
		((MarginLayoutParams) textView.getLayoutParams()).rightMargin = layoutParams.height / 3;
		((MarginLayoutParams) textView.getLayoutParams()).leftMargin = layoutParams.height / 3;
		((MarginLayoutParams) textView.getLayoutParams()).bottomMargin = ((MarginLayoutParams) 
				textView.getLayoutParams()).leftMargin / 2;
		((MarginLayoutParams) textView.getLayoutParams()).topMargin = ((MarginLayoutParams) 
				textView.getLayoutParams()).leftMargin / 2;
		textView.setTypeface(CommonLayouts.tf());
		textView.setTextSize(CommonLayouts.textSize1());
		textView.setGravity(Gravity.CENTER);
		// -1 is taken to mean "no colour given" and is replaced by the default red. Because
		// Color.WHITE is also -1, opaque white cannot be preselected.
		if(color == -1) {
			color = defaultColor;
			textView.setBackgroundColor(defaultColor - alphaMask);
			// The text colour comes from the static channels, not from the colour argument, and
			// alphaMask is not subtracted from it.
			textView.setTextColor(Color.rgb(Math.max(red - myMin,0),Math.max(green - myMin,0),
					Math.max(blue - myMin,0)));
			textView.setText("#" + Integer.toHexString(color).toUpperCase());
		} else {
			textView.setBackgroundColor(color - alphaMask);
			textView.setTextColor(Color.rgb(Math.max(red - myMin,0),Math.max(green - myMin,0),
					Math.max(blue - myMin,0)));
			textView.setText("#" + Integer.toHexString(color).toUpperCase());
		}
		
		RelativeLayout rLayout = new RelativeLayout(context);
		rLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.
				                                                   WRAP_CONTENT));
		// The preview row gets the same side margins as the text view, which are a third of the
		// bar height. For example, a height of 90 gives 30 at the sides and 15 above and below.
		LayoutParams params = rLayout.getLayoutParams();
		((MarginLayoutParams) params).rightMargin = ((MarginLayoutParams) textView.
				                                       getLayoutParams()).leftMargin;
		((MarginLayoutParams) params).leftMargin = ((MarginLayoutParams) textView.
                                                   getLayoutParams()).leftMargin;
		rLayout.addView(textView);
		if(wantStroke) {
			myStrokeView = new View(context);
			// The dot is 70% of the bar height, scaled by (DrawEditor.stroke + 1) / 100. For
			// example, a stroke of 49 halves it.
			myStrokeView.setLayoutParams(new RelativeLayout.LayoutParams((int) (layoutParams.
					                            height * 0.7),(int) (layoutParams.height * 0.7)));
			myStrokeView.setScaleX((DrawEditor.stroke + 1) * 0.01f);
			myStrokeView.setScaleY(myStrokeView.getScaleX());
			myStrokeView.setBackgroundDrawable(commonLayoutInst.createRadiusDrawable(Color.
					        rgb(Math.max(red - myMin,0),Math.max(green - myMin,0),
					            Math.max(blue - myMin,0)) - alphaMask,200));
			RelativeLayout.LayoutParams radiusParams = 
					(RelativeLayout.LayoutParams) myStrokeView.getLayoutParams();
			// The dot is pinned to the right end of the preview row and centred vertically, on top
			// of the text view.
			radiusParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
			radiusParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
			radiusParams.rightMargin = ((MarginLayoutParams) textView.
                    getLayoutParams()).leftMargin;
			rLayout.addView(myStrokeView);
		}
		vbox.addView(rLayout);
		
		// The bars are added as red, green, blue, so they land at children 1, 2 and 3 of vbox,
		// which is where the listener and setColorToDefault look for them. Each bar is half the
		// bar height, and its side margins are half the text's top margin (15 / 2 = 7 in
		// integers).
		for(int i = 0; i <= 2; i++) {
			SeekBar bar = new SeekBar(context);
			bar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					   SuperTab.BarDefaults.getInfo(context,1) / 2));
			((MarginLayoutParams) bar.getLayoutParams()).rightMargin = ((MarginLayoutParams) textView.
					                                                getLayoutParams()).topMargin / 2;
			((MarginLayoutParams) bar.getLayoutParams()).leftMargin = ((MarginLayoutParams) textView.
                                                          getLayoutParams()).topMargin / 2;
			// Only the last bar gets a bottom margin, which separates it from the button row or
			// the dialog edge.
			if(i == 2) {
				((MarginLayoutParams) bar.getLayoutParams()).bottomMargin = ((MarginLayoutParams) bar.
						                                       getLayoutParams()).leftMargin;
			}
		    bar.setMax(255);
		    bar.setProgressDrawable(commonLayoutInst.changeDrawableColor(bar.getProgressDrawable(),
					                Color.WHITE));
		    bar.setThumb(commonLayoutInst.changeDrawableColor(bar.getThumb(),Color.WHITE));
		    int channelValue = 0;
		    switch (i) {
		      case 0:
		    	channelValue = Color.red(color);
		    	break;
		      case 1:
			    channelValue = Color.green(color);
			    break;
		      case 2:
		     	    channelValue = Color.blue(color);
		    }
		    // This fires onProgressChanged, but tracking is false here, so the static channels and
		    // the preview are left unchanged.
		    bar.setProgress(channelValue);
		    bar.setOnSeekBarChangeListener(new ColorChangeListener(textView,vbox,wantStroke,
		    		                       wantDialog));
		    vbox.addView(bar);
		}
		
		if(wantDialog) {
			LinearLayout buttonLayout = new LinearLayout(context);
			buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.
									     FILL_PARENT,LayoutParams.WRAP_CONTENT));
			// The weight of 1 gives the two buttons equal widths. Index 0 becomes OK and index 1
			// Cancel, matching the tag test in ConfirmClickListener.
			for(int i = 0; i < 2; i++) {
				Button button = new Button(context);
				button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
									   LayoutParams.WRAP_CONTENT,1));
				button.setTag(i);
				button.setOnClickListener(new ConfirmClickListener());
				button.setText(i == 0 ? context.getResources().
						     getString(android.R.string.ok) : context.getResources().
						     getString(android.R.string.cancel));
				buttonLayout.addView(button);
			}
			vbox.addView(buttonLayout);
		}
		
		return vbox;
	}
	
	/**
	 * Returns null until createColorSelector has been called with wantStroke. After that it
	 * returns the dot from the latest such call.
	 */
	public View getStrokeRadius() {
		return myStrokeView;
	}
	
}
