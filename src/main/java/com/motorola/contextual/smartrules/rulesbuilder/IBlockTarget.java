/*
 * Declares what a target for dragged blocks must provide: callbacks for a drag entering, moving
 * over, leaving and dropping, a check on whether to accept a drop, an estimate of the drop
 * location, disposal of a block view, and the target's position and hit area.
 */
package com.motorola.contextual.smartrules.rulesbuilder;

import android.graphics.Rect;

public interface IBlockTarget {

    boolean acceptDrop(IBlockDrag dragSource, int x, int y, int xOffset, int yOffset,
        BlockDragView dragView, Object dragInfo);

    void onDrop(IBlockDrag dragSource, int x, int y, int xOffset, int yOffset,
        BlockDragView dragView, Object dragInfo);

    void onDragEnter(IBlockDrag dragSource, int x, int y, int xOffset, int yOffset,
        BlockDragView dragView, Object dragInfo);

    void onDragOver(IBlockDrag dragSource, int x, int y, int xOffset, int yOffset,
        BlockDragView dragView, Object dragInfo);

    void onDragExit(IBlockDrag dragSource, int x, int y, int xOffset, int yOffset,
        BlockDragView dragView, Object dragInfo);

    Rect estimateDropLocation(IBlockDrag dragSource, int x, int y, int xOffset, int yOffset,
        BlockDragView dragView, Object dragInfo, Rect recycle);

    void trashBlockView(Object blockView);

    /**
     * These four position methods match the signatures of android.view.View's own methods, so a
     * View subclass that implements this interface already has them.
     */
    int getLeft();

    int getTop();

    void getHitRect(Rect outRect);

    void getLocationOnScreen(int[] loc);
}
