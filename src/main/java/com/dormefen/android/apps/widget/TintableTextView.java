/*
 * A TextView whose four compound drawables, read as resource ids from its styled attributes, are
 * all tinted with one color. That color is an explicit tint, if one was given in XML or through
 * setDrawableTint, and otherwise the text's default color. Every change to the text color or the
 * tint rebuilds all four drawables through updateDrawables, so the icons keep following the
 * current color.
 */
package com.dormefen.android.apps.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dormefen.android.apps.R;

public class TintableTextView extends TextView {
	private int iconStart;
	private int iconTop;
	private int iconEnd;
	private int iconBottom;
	/**
	 * Null means no explicit tint, so the icons follow the text color, and getDrawableTint reports
	 * that color instead.
	 */
	private Integer drawableTint;
	
	public TintableTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TintableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		// Indices into R.styleable.TintableTextView: 0 tint, 1 start, 2 end, 3 top, 4 bottom
		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TintableTextView, 0, 0);
		iconStart = ta.getResourceId(1, 0);
		iconTop = ta.getResourceId(3, 0);
		iconEnd = ta.getResourceId(2, 0);
		iconBottom = ta.getResourceId(4, 0);
		// The tint is stored only when the attribute is present. An absent tint therefore stays
		// null rather than becoming color 0, which would tint the icons transparent.
		if (ta.hasValue(0)) {
			drawableTint = ta.getColor(0, 0);
		}
		ta.recycle();
		
		updateDrawables();
	}
	
	private void updateDrawables() {
		int tint;
		if (drawableTint != null) {
			tint = drawableTint;
		} else {
			// Only the default-state color is used, so pressed or disabled text colors never
			// change the icons.
			tint = getTextColors().getDefaultColor();
		}
		
		setCompoundDrawablesWithIntrinsicBounds(
				tint(iconStart, tint),
				tint(iconTop, tint),
				tint(iconEnd, tint),
				tint(iconBottom, tint));
	}
	
	private Drawable tint(@DrawableRes int id, @ColorInt int color) {
		// A resource id of 0 means no icon on that side. mutate gives this view its own drawable
		// state, so the tint does not spread to other users of the same resource.
		Drawable d = id == 0 ? null : DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), id)).mutate();
		if (d != null) {
			DrawableCompat.setTint(d, color);
		}
		return d;
	}
	
	@Override
	public void setTextColor(@ColorInt int color) {
		super.setTextColor(color);
		updateDrawables();
	}
	
	@Override
	public void setTextColor(ColorStateList colors) {
		super.setTextColor(colors);
		updateDrawables();
	}
	
	public void setDrawableTint(@ColorInt int color) {
		drawableTint = color;
		updateDrawables();
	}
	
	@ColorInt
	public int getDrawableTint() {
		return drawableTint != null ? drawableTint : getTextColors().getDefaultColor();
	}
}
