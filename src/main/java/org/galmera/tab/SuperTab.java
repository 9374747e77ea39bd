/*
 * Builds a horizontal bar of equally wide image buttons and keeps it in step with the panels of a
 * root view. The selected index decides which root child is visible and which button is drawn
 * opaque. Each button's listener holds the index the button was added at; a click stores that
 * index, reapplies showSelected and then broadcasts "selchanged". The root must be a ViewGroup,
 * and the bar must exist before setRootView runs, since showSelected reads both.
 */
package org.galmera.tab;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.galmera.notepad.CommonLayouts;

/**
 * Bottom tab bar. Button i shows child i of the root view and hides the others, then broadcasts
 * "selchanged". Buttons that are not selected are drawn with the given alpha, out of 255.
 */
public class SuperTab {
	private final Context context;
	private final LinearLayout bar;
	private final float alpha;
	private View root;
	private int selected = 0;

	public SuperTab(Context context, View root, int alpha, int height, int color) {
		this.context = context;
		// Turns the 0 to 255 alpha into the 0 to 1 range that View.setAlpha takes, so 128 gives
		// about 0.5.
		this.alpha = alpha / 255f;
		bar = new LinearLayout(context);
		bar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		bar.setBackgroundColor(color);
		setRootView(root);
	}

	public void addButton(int drawableId) {
		ImageView button = new ImageView(context);
		// Width 0 with weight 1 splits the bar evenly, so three buttons each take a third of it.
		button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int p = CommonLayouts.menuItemPadding() * 2;
		button.setPadding(p, p, p, p);
		button.setImageResource(drawableId);
		// The child count before addView is this button's index, so the first button gets 0.
		button.setOnClickListener(new SelectListener(bar.getChildCount()));
		bar.addView(button);
		// Reapplied so the new button is dimmed unless it is the selected one.
		showSelected();
	}

	public View getBar() {return bar;}

	public int getSelected() {return selected;}

	public void setBackgroundColor(int color) {bar.setBackgroundColor(color);}

	public void setRootView(View root) {
		this.root = root;
		showSelected();
	}

	private void showSelected() {
		ViewGroup panels = (ViewGroup) root;
		for (int i = 0; i < panels.getChildCount(); i++)
			panels.getChildAt(i).setVisibility(i == selected ? View.VISIBLE : View.GONE);
		for (int i = 0; i < bar.getChildCount(); i++)
			bar.getChildAt(i).setAlpha(i == selected ? 1f : alpha);
	}

	class SelectListener implements View.OnClickListener {
		private final int index;
		SelectListener(int index) {this.index = index;}
		@Override
		public void onClick(View v) {
			selected = index;
			showSelected();
			context.sendBroadcast(new Intent("selchanged"));
		}
	}

	public static class BarDefaults {
		/** Info 1 is the bar's height in pixels. */
		public static int getInfo(Context context, int info) {
			// The height is 1.25 times the action bar height, cut to an int: a 100 pixel action
			// bar gives 125.
			return (int) (1.25 * CommonLayouts.actionBarHeight());
		}
	}
}
