package com.motorola.contextual.address;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * This is a public wrapper class used to override the onRequestFocusInDescendants method that has been implemented in ScrollView.
 * If the next focus candidate is an AddressButton the request is reported as handled; otherwise
 * it delegates the focus back to the ScrollView handler.
 *
 * @see android.widget.ScrollView
 */
public class AddressScrollView extends ScrollView {

    private int mMaxHeight;
    private boolean mWrapContentHeight = false;

    public AddressScrollView(Context context) {
        super(context);
    }

    public AddressScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction,
            Rect previouslyFocusedRect) {

        boolean retVal = true;

        // Convert the relative directions to the absolute ones used for the search
        if (direction == FOCUS_FORWARD) {
            direction = FOCUS_DOWN;
        } else if (direction == FOCUS_BACKWARD) {
            direction = FOCUS_UP;
        }

        FocusFinder ff = FocusFinder.getInstance();

        if (ff != null) {

            // N is our new focus candidate.
            View n = previouslyFocusedRect == null
                    ? ff.findNextFocus(this, null, direction)
                    : ff.findNextFocusFromRect(this, previouslyFocusedRect, direction);

            // Returning true without focusing anything keeps focus from entering buttons through
            // the scroll view.
            if (n instanceof AddressButton) {
                return retVal;
            }
        }

        return super.onRequestFocusInDescendants(direction,
                previouslyFocusedRect);

    }

    public void setMaxHeight(int height) {
        mMaxHeight = height;
    }

    public void updateSize(int w, int h, int oldw, int oldh) {

        // Clamps only when growth crosses the maximum; a size already above it is left alone.
        if( h > mMaxHeight && oldh < mMaxHeight){
            setMaxHeightLayout(mMaxHeight);
        }else if(h < mMaxHeight && h != oldh){
            setWrapContentLayout();
            // Records the switch so adjustHeightIfNeeded can recheck once the new layout is
            // measured.
            mWrapContentHeight = true;
        }else if(oldw != 0 && w != oldw){
            // A width change rewraps the buttons, so the height is recomputed; the first layout,
            // with old width 0, is skipped.
            adjustHeight();
        }
    }

    public void adjustHeightIfNeeded(){
        if(mWrapContentHeight){
            adjustHeight();
            mWrapContentHeight = false;
        }

    }
    public void adjustHeight(){
        final int range = computeVerticalScrollRange();
        // Checks both content range and current height, since either above the cap means scrolling
        // is needed.
        if(range > mMaxHeight || getHeight() > mMaxHeight){
            setMaxHeightLayout(mMaxHeight);
        }else{
            setWrapContentLayout();
        }
    }

    private void setMaxHeightLayout(int height){
        // Assumes the parent is a LinearLayout; any other parent gets layout params it cannot use.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height));
    }
    private void setWrapContentLayout(){
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
