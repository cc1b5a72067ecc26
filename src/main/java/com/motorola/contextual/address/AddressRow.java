package com.motorola.contextual.address;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** AddressRow class
 *
 * Wrapper class used in place of LinearLayout used to layout AddressButtons.
 *
 * AddressRow retains the total width of all Address Buttons contained
 * within _to eliminate the need to recalculate the total width during various
 * layout events_ and allows the calculation of the total width of all child
 * views of the row when it is unknown beforehand _(e.g., on AddressRow
 * creation)_.
 */
public class AddressRow extends LinearLayout {

    private static final int LEFT = 0, RIGHT = 0;
    /**
     * Public so other classes can reuse the same vertical padding.
     */
    public static final int BOTTOM= 0,TOP = 2;

    private int mRowWidth = 0;

    public AddressRow(Context context) {
        super(context);
        init();
    }

    protected AddressRow(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setClickable(true);
        setPadding(LEFT, TOP, RIGHT, BOTTOM);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick();
            }
        });
    }

    /**
     * Give focus to the parent view on click.
     */
    private void handleClick() {
        ViewGroup parent = (ViewGroup) getParent();

        if (parent != null) {
            parent.requestFocus();
        }
    }


    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child,index,params);
        // The other addView overloads all end here, so each child is counted once; non-button
        // children add nothing.
        updateWidth(child);

    }
    @Override
    public void addView(View child, int index) {
        super.addView(child,index);

    }
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);

    }
    @Override
    public void addView(View child) {
        super.addView(child);

    }

    /*
     * ADDS the width of the button to the total Row width
     */
    protected void updateWidth(View child) {
        if( child instanceof AddressButton){

            mRowWidth += ((AddressButton)child).getButtonWidth();
        }
    }
    /**
     * Calculates and returns the total width of the AddressButton children
     * contained within the AddressRow.
     *
     * @return Sum, in pixels, of the individual widths (including spacing)
     * of each AddressButton contained within the Row.
     *
     */
    public int resetWidth() {
        // Casts every child, so a non-AddressButton child throws ClassCastException here, unlike
        // updateWidth.
        int w = 0,numberOfButtons = getChildCount();

        mRowWidth = 0;
        for (int i = 0; i < numberOfButtons; i++) {
            AddressButton button = ((AddressButton) getChildAt(i));
            w += button.getButtonWidth();
        }
        mRowWidth = w;

        return mRowWidth;
    }

    protected int getRowWidth() {

        return mRowWidth;

    }

}
