/*
 * Builds the app's Android views in code rather than from layouts: an action bar with a title and
 * buttons, menu buttons, switches, share rows, rounded-corner dialogs and custom toasts, plus
 * bitmap helpers for text, circles and recoloring. Most sizes chain from a 56dp bar height through
 * the static size helpers, and colors come from app resources, some chosen by an offset passed to
 * getColor. Each instance keeps a Context, one current Dialog and a Handler. Every dialog builder
 * cancels any pending auto-dismiss, replaces the dialog field and, when given no listeners,
 * schedules DismissTask to cancel it after five seconds. The action bar helpers find views by
 * child position, so they only fit bars built by actionBar().
 */
package org.galmera.notepad;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Not thread-bound by itself, but the Handler field is created at construction, so an instance
 * must be built on a thread that has a Looper, usually the main thread; otherwise the Handler
 * constructor throws.
 */
public class CommonLayouts {


    /**
     * These constants are instance fields, so reading them needs a CommonLayouts object; only
     * LOCAL_UPDATE is static and can be read through the class.
     */
    public final String ACTION_NEW_NOTE = "org.galmera.notepad.new";
    public final String ACTION_EDIT_NOTE = "org.galmera.notepad.edit";
    public final String ACTION_VIEW_NOTE = "org.galmera.notepad.view";
    public final String ACTION_EDIT_FILE = "org.galmera.notepad.efile";
    public final String NOTE_ACTION = "action";
    public final String NOTE_ITEMS = "items";
    public final String NOTE_ITEM = "note";
    public final String DB_NAME = "notes";
    public final String SET_DB_NAME = "settings";
    public final String DRW_DB_NAME = "drawings";
    public final String REFRESH_LIST = "refresh";
    public static final String LOCAL_UPDATE = "galmera.note.updateList";
    public final String DB_REMOVED = "dbremoved";
    public final int DB_SEC_LEVEL = 99999;
    public final int MAX_NOTE_LIST_SIZE = 2048;

    public final String SETTINGS_NIGHT_MODE = "nightmode";
    public final String SETTINGS_HTML_MODE = "htmlmode";
    public final String SETTINGS_PRESSURE_MODE = "pressuremode";


    /**
     * The size helpers chain from actionBarHeight() and truncate at each step. At density 2.0 the
     * bar is 112 px, a menu item is (int) 84.0 = 84 and its padding is (int) 7.0 = 7. textSize1 is
     * (int) 16.8 = 16, textSize2 is (int) 12.8 = 12 and textSize3 is (int) 10.2 = 10.
     */
    public static int menuItemSize() {
        return (int) (actionBarHeight() * 0.75);
    }

    public static int menuItemPadding() {
        return (int) (actionBarHeight() * 0.0625);
    }

    /**
     * Uses the system display metrics rather than a Context, so it works from static code. The
     * cast truncates: dp(56) at density 1.5 gives 84, and dp(1) at 1.5 gives 1.
     */
    public static int dp(int size) {
        return (int) (size * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int actionBarHeight() {
        return dp(56);
    }

    public static int textSize1() {
        return (int) (actionBarHeight()*0.15);
    }

    public static int textSize2() {
        return (int) (textSize1()*0.8);
    }

    public static int textSize3() {
        return (int) (textSize2()*0.85);
    }

    /**
     * Posts DismissTask on the Looper of the thread that built this object; removeCallbacks in the
     * dialog builders relies on dismissTask being this one shared instance.
     */
    private Handler handler = new Handler();
    private Runnable dismissTask = new DismissTask();
    /**
     * Holds only the most recently created dialog; each builder overwrites it, and DismissTask
     * cancels whatever it holds when it runs.
     */
    private Dialog dialog;
    Context context;

    /**
     * Builds a path but does not create the file; only the parent directory is made.
     * getExternalCacheDir() can return null when external storage is unavailable, and that would
     * throw here.
     */
    public String getShareTempFile() {
        // The pattern uses a twelve-hour hour field with no AM/PM marker.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy_hh-mm-ss");
        // String.replace removes every occurrence of "/cache", so a cache dir ending in
        // ".../files/cache" gives its parent ".../files". Any earlier "/cache" in the path is
        // removed as well.
        String dirPath = context.getExternalCacheDir().getAbsolutePath().replace("/cache", "");
        File dir = new File(dirPath);
        dir.mkdirs();
        // The result is the directory, a slash, a fixed prefix, the formatted time and a ".txt"
        // suffix.
        return new StringBuffer().append(dirPath)
                .append("/")
                .append("SuperNote_")
                .append(formatter.format(new Date()))
                .append(".txt").toString();
    }

    public CommonLayouts(Context context) {
        this.context = context;
    }


    /**
     * Child 1 is the item holder added by actionBar(), and the index is doubled. The nth item is
     * found only when the items were passed with one other view, such as addSpace(), after each
     * item. Throws NullPointerException if the bar was built with no items, because child 1 is
     * then absent.
     */
    View getMenuItem(ViewGroup actionBar, int n) {
        return ((ViewGroup)actionBar.getChildAt(1)).getChildAt(n * 2);
    }

    /**
     * Unlike getMenuItem, these indexes are raw child positions in the holder, spacers included. A
     * first index of -1 hides or shows the whole holder instead, and any other indexes are then
     * ignored. At least one index is required because n[0] is read first. INVISIBLE keeps the
     * hidden items' space, so the remaining items don't shift.
     */
    void showHideMenuItems(ViewGroup actionBar, boolean show, int... n) {
        ViewGroup actionBarGroup = (ViewGroup) actionBar.getChildAt(1);
        if(n[0]!=-1) {
            for(int i = 0; i != n.length; i++) {
                actionBarGroup.getChildAt(n[i]).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        } else {
            actionBarGroup.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The item holder has its own background from actionBar(), so it must be recolored too or it
     * stays the old color.
     */
    void changeActionBarColor(ViewGroup actionBar, int newColor) {
        actionBar.setBackgroundColor(newColor);
        actionBar.getChildAt(1).setBackgroundColor(newColor);
    }

    void hideMenuItemBg(ViewGroup actionBar) {
        // Clears the holder's background so the bar's own color shows behind the items.
        actionBar.getChildAt(1).setBackground(null);
    }

    /**
     * Child 0 is always the title TextView, since actionBar() adds it before anything else.
     */
    void setActionBarTitle(ViewGroup actionBar, String title) {
        ((TextView) actionBar.getChildAt(0)).setText(title);
    }

    /**
     * Child order is fixed: the title TextView at 0, then, only when items are given, a
     * right-aligned LinearLayout holding the items in order at 1. The title fills the whole bar,
     * so long titles can run under the item holder.
     */
    RelativeLayout actionBar(String title, int color, View... items) {
        int h = actionBarHeight();
        RelativeLayout actionBar = new RelativeLayout(context);
        actionBar.setLayoutParams(new
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h));
        // A listener makes the bar clickable, so it consumes taps on its empty areas instead of
        // letting them reach views underneath.
        actionBar.setOnClickListener(new EmptyClickListener());

        // With a 112 px bar this gives 28 and 18, so the left padding is 34 px and the right
        // padding is 24 px.
        int p = (h/4);
        int ps = (h/6);
        actionBar.setPadding(p+6, 0, ps+6, 0);
        actionBar.setBackgroundColor(color);
        TextView tv = new TextView(context);
        tv.setLayoutParams(new
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        tv.setTypeface(tf());
        tv.setTextSize(textSize1());
        tv.setTextColor(Color.WHITE);
        tv.setText(title);
        tv.setSingleLine();
        tv.setGravity(Gravity.CENTER_VERTICAL);
        actionBar.addView(tv);

        if(items.length>0) {
            RelativeLayout.LayoutParams lp =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT
                    );
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            LinearLayout itemHolder = new LinearLayout(context);
            itemHolder.setGravity(Gravity.CENTER_VERTICAL);
            itemHolder.setLayoutParams(lp);
            itemHolder.setBackgroundColor(color);
            for(int i = 0; i < items.length; i++) {
                itemHolder.addView(items[i]);
            }
            actionBar.addView(itemHolder);
        }
        actionBar.setGravity(Gravity.CENTER_VERTICAL);
        return actionBar;
    }

    /**
     * The bitmap is exactly the text's measured width and its ascent-plus-descent height, rounded
     * to the nearest pixel. An empty string measures 0 wide, and createBitmap rejects a zero
     * width.
     */
    public Bitmap textAsBitmap(String text, float textSize, int textColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        // Drawing at this baseline puts the tallest glyph tops at row 0.
        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) (paint.measureText(text) + 0.5f); // round
        int height = (int) (baseline + paint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

    /**
     * The radius is half the width, centered on the bitmap. For a 100x60 source the center is
     * (50,30) and the radius is 50, so the top and bottom of the circle are clipped by the output
     * bounds. Pixels outside the circle stay transparent.
     */
    Bitmap circle(Bitmap b) {
        Bitmap output = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Shader shader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);
        Canvas c = new Canvas(output);
        c.drawCircle(b.getWidth() / 2, b.getHeight() / 2, b.getWidth() / 2, paint);
        return output;
    }

    // Color resource id at the given offset from the first color resource id
    public int getColor(int num) {
        return R.color.maincolor1 + num;
    }

    /**
     * color is an offset passed to getColor(), not a color value. With fewer than two sizes the
     * crop takes the top-left width-1 by height-1 region, so a 100x80 source gives 99x79. The
     * sizes must fit inside the source, or createBitmap throws. The cropped bitmap is then drawn
     * onto itself through a LightingColorFilter that multiplies each channel by the chosen color.
     */
    public Bitmap changeBitmapColor(Bitmap sourceBitmap, int color, int... sizes) {
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                sizes.length < 2 ? sourceBitmap.getWidth() - 1 : sizes[0],
                sizes.length < 2 ? sourceBitmap.getHeight() - 1 : sizes[1]);
        Paint paint = new Paint();
        int newColor = context.getResources().getColor(getColor(color));
        ColorFilter filter = new LightingColorFilter(newColor, 1);
        paint.setColorFilter(filter);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(resultBitmap, 0, 0, paint);
        return resultBitmap;
    }

    /**
     * Mutates and returns the same Drawable. SRC_ATOP keeps the drawable's alpha but replaces its
     * color.
     */
    public Drawable changeDrawableColor(Drawable drawable, int color) {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    public static Typeface tf() {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public Dialog getCurrentDialog() {
        return dialog;
    }

    /**
     * The listener count picks the buttons. One listener gives a single Cancel button. Two give
     * Cancel, which runs listeners[1], then OK, which runs listeners[0], then a 32 px spacer. Zero
     * or three or more give no buttons. The buttons only run their listener, so a listener that
     * should close the dialog must call getCurrentDialog().dismiss() or cancel() itself.
     */
    public void createMessageDialog(String dialogTitle, String message, boolean solidBg, View.OnClickListener... listeners) {
        LinearLayout dialogContainer = new LinearLayout(context);
        dialogContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // solidBg picks a dark filled card with white text; otherwise a white card with textcolor2
        // text.
        dialogContainer.setBackground(createRadiusDrawable(solidBg ? context.getResources().getColor(R.color.textcolor2): context.getResources().getColor(android.R.color.white), 16));
        int p = textSize1();
        dialogContainer.setPadding(p*2,p*2,p,p*2);
        dialogContainer.setOrientation(LinearLayout.VERTICAL);
        // A null or empty title leaves the title view out entirely, so the message comes first.
        if(dialogTitle!=null && !dialogTitle.isEmpty()) {
            TextView dialogTitleTv = new TextView(context);
            dialogTitleTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            dialogTitleTv.setText(dialogTitle);
            dialogTitleTv.setSingleLine(true);
            dialogTitleTv.setPadding(p, 0, 0, p);
            dialogTitleTv.setTextSize(18);
            dialogTitleTv.setTextColor(solidBg ? Color.WHITE : context.getResources().getColor(R.color.textcolor2));
            dialogContainer.addView(dialogTitleTv);
        }
        TextView dialogMessageTv = new TextView(context);
        dialogMessageTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dialogMessageTv.setTypeface(tf());
        dialogMessageTv.setText(message);
        dialogMessageTv.setTextSize(16);
        dialogMessageTv.setPadding(p*2, p, p*2, p);
        dialogMessageTv.setGravity(Gravity.CENTER);
        dialogMessageTv.setTextColor(solidBg ? Color.WHITE : context.getResources().getColor(R.color.textcolor2));
        dialogContainer.addView(dialogMessageTv);

        LinearLayout.LayoutParams buttonContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout buttonContainer = new LinearLayout(context);
        buttonContainer.setLayoutParams(buttonContainerParams);
        buttonContainer.setPadding(0, p, 0, 0);
        buttonContainer.setGravity(Gravity.RIGHT);
        if(listeners.length==1) {
            buttonContainer.addView(createButton(context.getResources().getString(android.R.string.cancel), solidBg, listeners[0]));
        } else if(listeners.length==2) {
            buttonContainer.addView(createButton(context.getResources().getString(android.R.string.cancel), solidBg, listeners[1]));
            buttonContainer.addView(addSpace());
            buttonContainer.addView(createButton(context.getResources().getString(android.R.string.ok), solidBg, listeners[0]));

            View mSpace = new View(context);
            mSpace.setLayoutParams(new LinearLayout.LayoutParams(32, LinearLayout.LayoutParams.MATCH_PARENT));
            buttonContainer.addView(mSpace);
        }
        dialogContainer.addView(buttonContainer);
        // A pending auto-cancel belongs to the dialog being replaced, not to this one.
        handler.removeCallbacks(dismissTask);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window background is made transparent so only the rounded container's own background
        // shows.
        dialog.getWindow().setBackgroundDrawable(createRadiusDrawable(context.getResources().getColor(android.R.color.transparent), 16));
        dialog.setContentView(dialogContainer);
        dialog.show();
        // Only the no-listener case schedules the auto-cancel; three or more listeners also get no
        // buttons but no timer either.
        if(listeners.length<1) {
            // The pending task is removed only when a new dialog is created within the five
            // seconds.
            handler.postDelayed(dismissTask, 5000);
        }
    }

    /**
     * Text is upper-cased before display, and the ripple or pressed background comes from
     * getSelectableItemBg.
     */
    public TextView createButton(String text, boolean solidBg, View.OnClickListener listener) {
        TextView button = new TextView(context);
        button.setLayoutParams(new
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        button.setTextSize(18);
        button.setTextColor(solidBg ? Color.WHITE : context.getResources().getColor(R.color.textcolor2));
        int p = textSize1();
        int pv = textSize2();
        button.setPadding(p, pv, p, pv);
        button.setText(text.toUpperCase());
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(listener);
        button.setBackground(getSelectableItemBg(context));
        return button;
    }

    /**
     * The stroke is applied only when exactly two options are given, as width then color. One
     * option or three or more are ignored. Both gradient colors are the same, so the fill is
     * solid.
     */
    public Drawable createRadiusDrawable(int color, float r, int... opts) {
        GradientDrawable gDrawable = new GradientDrawable();
        gDrawable.setColors(new int[] {color, color});
        if(opts.length>0) {
            if(opts.length==2) {
                gDrawable.setStroke(opts[0], opts[1]);
            }
        }
        // Eight values form x and y radius pairs for the four corners, so every corner gets the
        // same circular radius r.
        gDrawable.setCornerRadii(new float[]{
                r, r,
                r, r,
                r, r,
                r, r,
        });
        return gDrawable;
    }

    /**
     * A square of menuItemSize pixels, 84 at density 2.0, with the image fit inside 7 px padding.
     * The action-bar style ripple comes from getABItemBg.
     */
    public ImageView addMenuButton(int img, View.OnClickListener listener) {
        RelativeLayout.LayoutParams p = new
                RelativeLayout.LayoutParams(CommonLayouts.menuItemSize(), CommonLayouts.menuItemSize());
        ImageView item = new ImageView(context);
        item.setLayoutParams(p);
        item.setImageResource(img);
        item.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int pd = menuItemPadding();
        item.setPadding(pd, pd, pd, pd);
        item.setOnClickListener(listener);
        item.setBackground(getABItemBg(context));
        return item;
    }

    /**
     * A square spacer three paddings wide, for example 21 px at density 2.0. actionBar() and the
     * dialogs use it between buttons.
     */
    public View addSpace() {
        View mSpace = new View(context);
        mSpace.setLayoutParams(new RelativeLayout.LayoutParams(menuItemPadding()*3, menuItemPadding()*3));
        return mSpace;
    }

    /**
     * Both drawables are tinted in place and set back on the switch.
     */
    Switch changeSwitchColor(Switch sw, int color) {
        Drawable thumbDrawable = sw.getThumbDrawable();
        thumbDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        sw.setThumbDrawable(thumbDrawable);

        Drawable trackDrawable = sw.getTrackDrawable();
        // Subtracting 0x44000000 lowers the alpha byte when it is at least 0x44. For example,
        // 0xFF336699 becomes 0xBB336699, so the track is a see-through version of the thumb color.
        trackDrawable.setColorFilter(color-0x44000000, PorterDuff.Mode.SRC_ATOP);
        sw.setTrackDrawable(trackDrawable);
        return sw;
    }

    /**
     * 7 is an offset for getColor(), not a color.
     */
    Switch addSwitch(String title) {
        return addSwitch(title, (CompoundButton.OnCheckedChangeListener) null,
                context.getResources().getColor(getColor(7)));
    }

    Switch addSwitch(String title, int color) {
        return addSwitch(title, (CompoundButton.OnCheckedChangeListener) null, color);
    }

    /**
     * The thumb and track resources are set before changeSwitchColor, so the tint lands on these
     * drawables; tinting first would be lost when they are replaced.
     */
    Switch addSwitch(String title, CompoundButton.OnCheckedChangeListener listener, int color) {
        Switch sw = new Switch(context);
        sw.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        sw.setTypeface(CommonLayouts.tf());
        sw.setTextSize(textSize2());
        sw.setText(title);
        sw.setSwitchMinWidth(textSize1()*3);

        sw.setPadding(sw.getPaddingLeft(), sw.getPaddingTop(),
                sw.getPaddingRight(), sw.getPaddingBottom()+textSize1());
        // Both states get the same text: three spaces below API 20, an empty string from API 20
        // on.
        sw.setTextOff (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH ?  "   " : "");
        sw.setTextOn(sw.getTextOff());

        sw.setOnCheckedChangeListener(listener);
        sw.setThumbResource(R.drawable.switch_thumb);
        sw.setTrackResource(R.drawable.switch_track);
        return changeSwitchColor(sw, color);
    }

    /**
     * Buttons and auto-cancel follow the same listener-count rules as createMessageDialog. Each
     * option view is added directly, so it must not already have a parent, or addView throws.
     */
    public void createShareDialog(View[] optionViews, boolean solidBg, View.OnClickListener... listeners) {
        LinearLayout dialogContainer = new LinearLayout(context);
        dialogContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dialogContainer.setBackground(createRadiusDrawable(solidBg ? context.getResources().getColor(R.color.textcolor2): context.getResources().getColor(android.R.color.white), 16));
        int p = textSize1();
        dialogContainer.setPadding(p*2,p*2,p*2,p);
        dialogContainer.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < optionViews.length; i++) {
             dialogContainer.addView(optionViews[i]);
        }

        LinearLayout.LayoutParams buttonContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout buttonContainer = new LinearLayout(context);
        buttonContainer.setLayoutParams(buttonContainerParams);
        buttonContainer.setPadding(p, p, p, p);
        buttonContainer.setGravity(Gravity.RIGHT);
        if(listeners.length==1) {
            buttonContainer.addView(createButton(context.getResources().getString(android.R.string.cancel), solidBg, listeners[0]));
        } else if(listeners.length==2) {
            buttonContainer.addView(createButton(context.getResources().getString(android.R.string.cancel), solidBg, listeners[1]));
            buttonContainer.addView(addSpace());
            buttonContainer.addView(createButton(context.getResources().getString(android.R.string.ok), solidBg, listeners[0]));

            View mSpace = new View(context);
            mSpace.setLayoutParams(new LinearLayout.LayoutParams(32, LinearLayout.LayoutParams.MATCH_PARENT));
            buttonContainer.addView(mSpace);
        }
        dialogContainer.addView(buttonContainer);
        handler.removeCallbacks(dismissTask);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(createRadiusDrawable(context.getResources().getColor(android.R.color.transparent), 16));
        dialog.setContentView(dialogContainer);
        dialog.show();
        if(listeners.length<1) {
            handler.postDelayed(dismissTask, 5000);
        }
    }

    /**
     * The row is 1.75 menu items tall, for example (int) 147.0 = 147 px at density 2.0. color is a
     * getColor() offset used to recolor the share icon, which is decoded again on each call.
     */
    RelativeLayout shareItem(String text, boolean fullTransparent, int color, View.OnClickListener listener) {
        RelativeLayout sItem = new RelativeLayout(context);
        sItem.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int)(menuItemSize()*1.75)
        ));
        sItem.setGravity(Gravity.CENTER_VERTICAL);
        int p = menuItemPadding();
        sItem.setPadding(p*3, p*3, p*3, p*3);

        ImageView mIcon = new ImageView(context);
        mIcon.setLayoutParams(
                new RelativeLayout.LayoutParams(menuItemSize(), RelativeLayout.LayoutParams.MATCH_PARENT)
        );
        mIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int pd = menuItemPadding();
        mIcon.setPadding(pd, pd, pd, pd);
        mIcon.setImageBitmap(changeBitmapColor(BitmapFactory.decodeResource(context.getResources(), R.drawable.share), color));
        sItem.addView(mIcon);

        LinearLayout sTextContainer = new LinearLayout(context);
        sTextContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The text container fills the whole row. A horizontal padding of one icon width plus two
        // paddings, 84 + 14 = 98 px at density 2.0, keeps the text clear of the icon on the left
        // and balances it on the right.
        sTextContainer.setPadding(menuItemSize()+menuItemPadding()*2, 0, menuItemSize()+menuItemPadding()*2, 0);
        sTextContainer.setOrientation(LinearLayout.VERTICAL);
        sTextContainer.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams sItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        TextView title = new TextView(context);
        title.setLayoutParams(sItemParams);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setTypeface(CommonLayouts.tf());
        title.setTextSize(CommonLayouts.textSize2());
        // An empty string shows the notext resource instead.
        title.setText(text.length()>0 ? text : context.getResources().getString(R.string.notext));
        title.setSingleLine();
        // fullTransparent chooses textcolor1 over textcolor2 for the title.
        title.setTextColor(fullTransparent ? context.getResources().getColor(R.color.textcolor1)
                : context.getResources().getColor(R.color.textcolor2));
        sTextContainer.addView(title);
        sItem.addView(sTextContainer);
        sItem.setOnClickListener(listener);
        sItem.setBackground(getSelectableItemBg(context));
        return sItem;
    }

    public LinearLayout toastCustomView(String message) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setBackground(createRadiusDrawable(context.getResources().getColor(R.color.edittext), 8));

        TextView mTextView = new TextView(context);
        // The text view gets the layout's own LayoutParams object, so both share one instance.
        mTextView.setLayoutParams(layout.getLayoutParams());
        mTextView.setTextSize(CommonLayouts.textSize2());
        mTextView.setText(message);
        mTextView.setTypeface(CommonLayouts.tf());
        layout.addView(mTextView);
        return layout;
    }

    /**
     * Uses the passed Context rather than the stored one. makeText's default view is replaced by
     * toastView, and the toast is centered on screen.
     */
    public Toast customToast(Context context, int duration) {
        Toast customToast = Toast.makeText(context, "", duration);
        customToast.setView(toastView(context));
        customToast.setGravity(Gravity.CENTER, 0, 0);
        return customToast;
    }

    /**
     * Only works on toasts from customToast(), whose view is a LinearLayout with the TextView at
     * child 0.
     */
    public void setCustomToastText(Toast toast, String message) {
        LinearLayout customToastView = (LinearLayout) toast.getView();
        ((TextView)customToastView.getChildAt(0)).setText(message);
    }

    public void setCustomToastTextAndShow(Toast toast, String message) {
        setCustomToastText(toast, message);
        toast.show();
    }

    /**
     * Resolves the attribute from the AppTheme style. If the attribute is missing, getResourceId
     * returns 0, and getDrawable then throws Resources.NotFoundException.
     */
    public static Drawable getSelectableItemBg(Context context) {
        return tintItemBg(context, context.getResources().getDrawable(context.getTheme().obtainStyledAttributes(R.style.AppTheme, new int[] { android.R.attr.selectableItemBackground }).getResourceId(0, 0)), false);
    }

    public static Drawable getABItemBg(Context context) {
        return tintItemBg(context, context.getResources().getDrawable(context.getTheme().obtainStyledAttributes(R.style.AppTheme, new int[] { android.R.attr.actionBarItemBackground }).getResourceId(0, 0)), true);
    }

    /**
     * normalItem true, used for action bar items, tints with textcolor2, and false tints with
     * edittext. The cast expects the theme's drawable to be a RippleDrawable from API 21 on and a
     * StateListDrawable below it. On older versions the color filter recolors the whole drawable
     * rather than a ripple.
     */
    private static Drawable tintItemBg(Context context, Drawable d, boolean normalItem) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((RippleDrawable)d).setColor(new ColorStateList(new int[][] { {android.R.attr.state_enabled}  }, new int[] { context.getResources().getColor(normalItem ? R.color.textcolor2 : R.color.edittext)}));
        } else {
            ((StateListDrawable)d).setColorFilter(context.getResources().getColor(normalItem ? R.color.textcolor2 : R.color.edittext), PorterDuff.Mode.SRC_ATOP);
        }
        return d;
    }

    /**
     * Builds the view that setCustomToastText expects: a vertical LinearLayout whose first and
     * only child is the message TextView.
     */
    private LinearLayout toastView(Context cxt) {
        LinearLayout layout = new LinearLayout(cxt);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackground(createRadiusDrawable(cxt.getResources().getColor(R.color.edittext), 16));

        TextView mTextView = new TextView(cxt);
        mTextView.setLayoutParams(layout.getLayoutParams());
        mTextView.setTypeface(CommonLayouts.tf());
        mTextView.setTextSize(CommonLayouts.textSize1());
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextColor(Color.WHITE);
        int p = CommonLayouts.textSize1();
        mTextView.setPadding(p, p, p, p);
        layout.addView(mTextView);
        return layout;
    }


    /**
     * Set on the action bar only to make it clickable; it does nothing on click.
     */
    class EmptyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {}
    }

    /**
     * Cancels the current dialog when it runs; creating a newer dialog removes it first. Its
     * cancel listener runs before dismissal.
     */
    class DismissTask implements Runnable {
        @Override
        public void run() {
            dialog.cancel();
        }
    }


}
