/*
 * Hosts rule blocks at absolute positions and, once a drag controller is set, hands key,
 * touch-intercept, touch and unhandled-move events to that controller instead of the default view
 * handling. As a drop target it refuses every drop and offers no drop estimate. Even so, onDrop
 * moves the dragged block so the point where it was grabbed stays under the touch. trashBlockView
 * tells the registered block-layer callback about the deletion before detaching the block, so that
 * callback must be set first.
 */
package com.motorola.contextual.smartrules.rulesbuilder;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Layout that hosts the rule blocks and forwards input events to the drag
 * controller so the blocks can be moved.
 * 
 */
public class BlockLayout extends BlockAbsoluteLayout implements IBlockDrag, IBlockTarget {

    /**
     * Null until setDragController is called; while null, each input override below falls back to
     * the superclass behaviour.
     */
    BlockController mDragController;

    public BlockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setDragController(BlockController controller) {
        mDragController = controller;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mDragController != null ? mDragController.dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragController == null ? super.onInterceptTouchEvent(ev) : mDragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mDragController == null ? super.onTouchEvent(ev) : mDragController.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return mDragController == null ? super.dispatchUnhandledMove(focused, direction) : mDragController
                .dispatchUnhandledMove(focused, direction);
    }

    @Override
    public void onDropCompleted(View target, boolean success) {
    }

    @Override
    public void onDrop(IBlockDrag source, int x, int y, int xOffset, int yOffset, BlockDragView dragView,
            Object dragInfo) {

        /*
         * x,y is where the touch point is located; so, we need to place the view
         * based on the offset, which is on the view.
         */
        ViewGroup v = (ViewGroup) dragInfo;
        // The block keeps its current measured size; only its position is changed.
        int w = v.getWidth();
        int h = v.getHeight();
        // Example: a touch at x=200 on a block grabbed 30 px from its left edge gives left=170,
        // keeping the grab point under the finger; top is derived the same way.
        int left = x - xOffset;
        int top = y - yOffset;
        // dragInfo is expected to be the block view itself, already a child of this layout, since
        // updateViewLayout only repositions existing children.
        BlockAbsoluteLayout.LayoutParams lp = new BlockAbsoluteLayout.LayoutParams(w, h, left, top);
        updateViewLayout(v, lp);
    }

    @Override
    public void trashBlockView(Object dragInfo) {
        ViewGroup v = (ViewGroup) dragInfo;
        // The callback receives the block while it is still a child of this layout; with no
        // callback set this throws a NullPointerException.
        getBlockLayerCallback().onDelete(v);
        removeView(v);
        requestLayout();
    }

    @Override
    public void onDragEnter(IBlockDrag source, int x, int y, int xOffset, int yOffset, BlockDragView dragView,
            Object dragInfo) {

    }

    @Override
    public void onDragOver(IBlockDrag source, int x, int y, int xOffset, int yOffset, BlockDragView dragView,
            Object dragInfo) {

    }

    @Override
    public void onDragExit(IBlockDrag source, int x, int y, int xOffset, int yOffset, BlockDragView dragView,
            Object dragInfo) {

    }

    @Override
    public boolean acceptDrop(IBlockDrag source, int x, int y, int xOffset, int yOffset, BlockDragView dragView,
            Object dragInfo) {

        // Drops are refused regardless of position or payload.
        return false;
    }

    @Override
    public Rect estimateDropLocation(IBlockDrag source, int x, int y, int xOffset, int yOffset, BlockDragView dragView,
            Object dragInfo, Rect recycle) {

        // No estimated drop rectangle is offered, and the recycle rect is left untouched.
        return null;
    }

    /**
     * Events to update UI when blocks are connected, configured or deleted
     *
     */
    public interface BlockLayerInterface {
        void onConnected(View blockView, boolean connected);
        void onConfigure(View blockView);
        void onDelete(View blockView);
    }
    
    /**
     * Null until setBlockLayerCallback is called; trashBlockView uses it without a null check.
     */
    private BlockLayerInterface blockLayerCallback;
    
    public BlockLayerInterface getBlockLayerCallback() {
        return blockLayerCallback;
    }
    
    public void setBlockLayerCallback(BlockLayerInterface blockLayerCallback) {
        this.blockLayerCallback = blockLayerCallback;
    }
}
