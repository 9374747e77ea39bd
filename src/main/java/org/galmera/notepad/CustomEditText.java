/*
 * An EditText that, in each constructor, applies the app's box background, a custom cursor
 * drawable, the light sans-serif typeface and a shared text size from CommonLayouts. The
 * four-argument constructor uses textSize1() and the other three use textSize2(). The public
 * setters can be called again later to change gravity or font.
 */
package org.galmera.notepad;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

public class CustomEditText extends EditText
{
	
    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRest)
	{
		super(context, attrs, defStyleAttr, defStyleRest);
	    setBg();
		setCursor();
		setLightFonts(true);
	 	setTextSize(CommonLayouts.textSize1());
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		setBg();
		setCursor();
		setLightFonts(true);
		setTextSize(CommonLayouts.textSize2());
	}
	
	public CustomEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setBg();
		setCursor();
		setLightFonts(true);
		setTextSize(CommonLayouts.textSize2());
	}

	public CustomEditText(Context context)
	{
		super(context);
		setBg();
		setCursor();
		setLightFonts(true);
		setTextSize(CommonLayouts.textSize2());
	}
	
	public void setTextToTop(boolean top)
	{
		setGravity(top ? Gravity.TOP : Gravity.CENTER_VERTICAL);
	}
	
	public void setLightFonts(boolean light)
	{
		setTypeface(Typeface.create(light ? "sans-serif-light" : "sans-serif", Typeface.NORMAL));
	}
	
	public boolean usingLightFonts()
	{
		// Reference comparison: true only when getTypeface() returns the very object that
		// Typeface.create yields here.
		return getTypeface() == Typeface.create("sans-serif-light", Typeface.NORMAL); 
	}
	
	public void setBg()
	{
		setBackgroundResource(R.drawable.etboxbg);
	}

	// Sets the cursor drawable through TextView's private field
	public void setCursor()
	{
		// Any exception, such as the field being absent on the running platform, is swallowed and
		// the default cursor stays.
		try {
		    Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
		    f.setAccessible(true);
			f.set(this, R.drawable.etcursor);
		} catch (Exception e) { }
	}
}
