package com.motorola.contextual.smartrules.rulesbuilder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * The picture of a dragged block that follows the finger, drawn over the layout the block is
 * dragged in.
 */
public class BlockDragView extends View {

    private final Bitmap mBitmap;
    /** the touch point within the block */
    private final int mOffsetX;
    private final int mOffsetY;
    private ViewGroup mHost;

    public BlockDragView(View block, int offsetX, int offsetY) {
        super(block.getContext());
        // This is a picture of the block as drawn now. The block must be laid out with a nonzero
        // width and height, or createBitmap throws.
        mBitmap = Bitmap.createBitmap(block.getWidth(), block.getHeight(), Bitmap.Config.ARGB_8888);
        block.draw(new Canvas(mBitmap));
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        setAlpha(0.7f);
    }

    /** Shows the picture over the host; move places it. */
    public void show(ViewGroup host) {
        mHost = host;
        // The overlay draws over the host's children without being one of them, so the host's
        // layout does not place it.
        host.getOverlay().add(this);
    }

    /** Moves the picture so that the touch point is at the host's x, y. */
    public void move(int x, int y) {
        // E.g. a touch at x 200 with an offset of 50 puts the left edge at 150.
        int left = x - mOffsetX;
        int top = y - mOffsetY;
        layout(left, top, left + mBitmap.getWidth(), top + mBitmap.getHeight());
        invalidate();
    }

    public void remove() {
        // show must have run first, because only show sets mHost.
        mHost.getOverlay().remove(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }
}
