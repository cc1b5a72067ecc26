package com.motorola.contextual.smartrules.rulesbuilder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

/**
 * The canvas of the rule blocks: each block sits at the x, y of its
 * LayoutParams(width, height, x, y).
 */
@SuppressWarnings("deprecation")
public class BlockAbsoluteLayout extends AbsoluteLayout {

    /**
     * This constructor lets the layout be inflated from XML.
     */
    public BlockAbsoluteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
