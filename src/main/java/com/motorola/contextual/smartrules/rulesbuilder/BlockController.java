package com.motorola.contextual.smartrules.rulesbuilder;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * The drag controller of the rule blocks. BlockLayout hands it its key and touch events: a press
 * on a block followed by a move drags the block, a BlockDragView following the finger; the
 * release drops it on the IBlockTarget under the finger, and the layout the block came from gets
 * onDropCompleted.
 */
public class BlockController {

    private final int mTouchSlop;
    private final ArrayList<IBlockTarget> mDropTargets = new ArrayList<IBlockTarget>();
    private final Rect mRect = new Rect();
    private final int[] mCoordinates = new int[2];

    /** the layout whose blocks are dragged */
    private BlockLayout mSource;
    private View mPressedBlock;
    private float mDownX;
    private float mDownY;
    /** the touch point within the dragged block */
    private int mOffsetX;
    private int mOffsetY;
    private boolean mDragging;
    private BlockDragView mDragView;
    private IBlockTarget mLastTarget;

    public BlockController(Context context) {
        // A press must travel more than this many pixels, scaled for the screen density, before it
        // becomes a drag.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Makes the blocks of the layout draggable: the layout hands its events to this controller.
     */
    public void setDragSource(BlockLayout layout) {
        mSource = layout;
        layout.setDragController(this);
    }

    public void addDropTarget(IBlockTarget target) {
        mDropTargets.add(target);
    }

    /**
     * @return true while a block is dragged: the key goes nowhere else
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mDragging;
    }

    /**
     * @return true once the press has become a drag: the rest of the gesture comes to
     *         onTouchEvent
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return mDragging;
    }

    /**
     * @return true while a block is pressed or dragged
     */
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return mDragging || mPressedBlock != null;
    }

    public boolean dispatchUnhandledMove(View focused, int direction) {
        return false;
    }

    private void handleTouch(MotionEvent ev) {
        // Raw coordinates are screen coordinates, so a move is measured the same way whichever
        // view delivered the event.
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                // The block is looked up in the coordinates of the view the event came to, the
                // same coordinates as the children's hit rects.
                mPressedBlock = findBlock((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && mPressedBlock != null
                        && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                    startDrag();
                }
                if (mDragging) dragTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) drop(x, y);
                // Any release ends the press, whether or not it had become a drag.
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
    }

    /** @return the topmost block of the source layout at x, y of the layout */
    private View findBlock(int x, int y) {
        // Goes backwards because later children draw on top; hidden blocks are skipped.
        for (int i = mSource.getChildCount() - 1; i >= 0; i--) {
            View child = mSource.getChildAt(i);
            child.getHitRect(mRect);
            if (child.getVisibility() == View.VISIBLE && mRect.contains(x, y)) return child;
        }
        return null;
    }

    private void startDrag() {
        mSource.getLocationOnScreen(mCoordinates);
        // The touch point within the block. E.g. a down at screen x 300, the layout at screen x
        // 100 and the block's left at 150 give 50.
        mOffsetX = (int) mDownX - mCoordinates[0] - mPressedBlock.getLeft();
        mOffsetY = (int) mDownY - mCoordinates[1] - mPressedBlock.getTop();
        mDragView = new BlockDragView(mPressedBlock, mOffsetX, mOffsetY);
        mDragView.show(mSource);
        mDragging = true;
    }

    private void dragTo(int x, int y) {
        // This must run before findDropTarget, which overwrites mCoordinates with the point in the
        // target's coordinates.
        mSource.getLocationOnScreen(mCoordinates);
        mDragView.move(x - mCoordinates[0], y - mCoordinates[1]);
        IBlockTarget target = findDropTarget(x, y);
        // These hold the point in the target's coordinates; they mean something only when a target
        // was found.
        int tx = mCoordinates[0];
        int ty = mCoordinates[1];
        // On a change of target the old one gets exit before the new one gets enter; staying on
        // the same target sends over.
        if (target != mLastTarget) {
            if (mLastTarget != null) {
                mLastTarget.onDragExit(mSource, tx, ty, mOffsetX, mOffsetY, mDragView, mPressedBlock);
            }
            if (target != null) {
                target.onDragEnter(mSource, tx, ty, mOffsetX, mOffsetY, mDragView, mPressedBlock);
            }
        } else if (target != null) {
            target.onDragOver(mSource, tx, ty, mOffsetX, mOffsetY, mDragView, mPressedBlock);
        }
        mLastTarget = target;
    }

    private void drop(int x, int y) {
        // This also leaves the point in the target's coordinates in mCoordinates for tx and ty.
        IBlockTarget target = findDropTarget(x, y);
        boolean accepted = false;
        if (target != null) {
            int tx = mCoordinates[0];
            int ty = mCoordinates[1];
            // The target gets exit first, as if the finger had left it, then acceptDrop; onDrop
            // follows whether or not the drop was accepted.
            target.onDragExit(mSource, tx, ty, mOffsetX, mOffsetY, mDragView, mPressedBlock);
            accepted = target.acceptDrop(mSource, tx, ty, mOffsetX, mOffsetY, mDragView, mPressedBlock);
            target.onDrop(mSource, tx, ty, mOffsetX, mOffsetY, mDragView, mPressedBlock);
        }
        // The source layout always hears that the drop has ended, with a null target and false
        // when no target is under the finger.
        mSource.onDropCompleted((View) target, accepted);
    }

    /**
     * @return the topmost drop target at the screen point x, y, with the point in the target's
     *         coordinates left in mCoordinates
     */
    private IBlockTarget findDropTarget(int x, int y) {
        // The target added last is taken as the topmost.
        for (int i = mDropTargets.size() - 1; i >= 0; i--) {
            IBlockTarget target = mDropTargets.get(i);
            target.getHitRect(mRect);
            target.getLocationOnScreen(mCoordinates);
            // The hit rect is in the parent's coordinates; the shift puts it in screen
            // coordinates. E.g. a left of 20 at screen x 120 shifts it by 100.
            mRect.offset(mCoordinates[0] - target.getLeft(), mCoordinates[1] - target.getTop());
            if (mRect.contains(x, y)) {
                mCoordinates[0] = x - mCoordinates[0];
                mCoordinates[1] = y - mCoordinates[1];
                return target;
            }
        }
        return null;
    }

    private void endDrag() {
        // All drag state is cleared here, on a release and on a cancel, so the next press starts
        // fresh.
        if (mDragView != null) mDragView.remove();
        mDragView = null;
        mDragging = false;
        mPressedBlock = null;
        mLastTarget = null;
    }
}
