/*
 * A checkable menu item row with an icon and a title, filled from a MenuItem. The layout
 * attributes name the child icon and title views, and onFinishInflate looks them up, so the view
 * must be inflated from XML with both attributes set. The checked flag is merged into the drawable
 * state so a state-list background can show it. A null title hides the title view.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.StyleableAttrs2;

public class QuickActionItemView extends LinearLayout implements Checkable {

	public static final int[] checkedStateSet = { android.R.attr.state_checked };
	
    public ImageView iconView;
    public TextView titleView;
    
    /**
     * Child view ids read from styled attributes in the constructor; they are 0 when an attribute
     * is missing.
     */
    public int imageViewId;
    public int textViewId;

    public boolean checked;
    

    public QuickActionItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs2.QuickActionItemView);
        final int N = a.getIndexCount();
        
        try{
            for (int i = 0; i < N; ++i) {
                int attr = a.getIndex(i);
                // Index 0 holds the icon view id and index 1 the title view id; other indexes are
                // ignored.
                switch(attr){
                    case 0:
                        imageViewId = a.getResourceId(attr, 0);
                        break;
                    case 1:
                        textViewId = a.getResourceId(attr, 0);
                }
            }
        }finally{
            a.recycle();
        }
        
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        final Drawable drawable = getBackground();
        if (drawable != null) {
            drawable.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(final int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(imageViewId);
        titleView = (TextView) findViewById(textViewId);
        // Fails at inflation when either child id is missing or names no view of the matching type
        // under this layout.
        if (iconView == null || titleView == null)
        	throw new NullPointerException("imageViewId or textViewId attributes of "+
        			QuickActionItemView.class+" are not defined!");
    }

    /**
     * Only refreshes the drawable state; unlike PageMarkItemView, the row's alpha is left
     * unchanged.
     */
    @Override
    public void setChecked(final boolean checked) {
        this.checked = checked;
        refreshDrawableState();
    }

    public void setIcon(final Drawable drawable) {
        if (iconView != null) {
	        // A null drawable clears the icon with setImageBitmap(null) instead of keeping the old
	        // image.
	        if(drawable != null)
	            iconView.setImageDrawable(drawable);
	        else iconView.setImageBitmap(null);
        }
    }

    public void setItem(final MenuItem item) {
        setTitle(item.getTitle());
        setIcon(item.getIcon());
        // The view takes the menu item's id, so a click on it can be matched back to the item.
        setId(item.getItemId());
    }

    /**
     * A non-null title is shown and makes the view VISIBLE; a null title hides the view with GONE,
     * so it takes no space in the row.
     */
    public void setTitle(CharSequence text) {
    	if(titleView != null) {
	        if(text != null){
	            titleView.setText(text);
	            if(titleView.getVisibility() != VISIBLE)
	                titleView.setVisibility(VISIBLE);
	        }else{
	            if(titleView.getVisibility() != GONE)
	                titleView.setVisibility(GONE);
	        }
    	}
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
