/*
 * Drives a BlockLayout with synthetic touch events under Robolectric to check that a drag moves
 * only the pressed block and keeps the offset of the press inside it. Each drag is a DOWN, one or
 * more MOVEs and an UP, dispatched through touch. layOut runs before the drag so the children have
 * bounds to hit-test, and again after it so new layout params show up in getLeft and getTop. A
 * BlockController is wired as both drag source and drop target on the same layout before the first
 * press, so the drop lands back in that layout.
 */
package com.motorola.contextual.smartrules.rulesbuilder;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * AbsoluteLayout and its LayoutParams are deprecated in Android, hence the suppression.
 */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class BlockLayoutTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Builds a single-pointer event at (x, y) with meta state 0, using the current uptime as both
     * down time and event time, and recycles it after dispatch because obtain takes events from a
     * shared pool.
     */
    private static void touch(BlockLayout layout, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        layout.dispatchTouchEvent(ev);
        ev.recycle();
    }

    private static void layOut(BlockLayout layout) {
        // Exact 800 by 600 specs give the layout a fixed size, so each child's position comes from
        // its absolute layout params alone.
        layout.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 800, 600);
    }

    @Test
    public void draggedBlockEndsAtTheDropPoint() {
        BlockLayout layout = new BlockLayout(context, null);
        FrameLayout block = new FrameLayout(context);
        // The params are width 100, height 50, x 10, y 20, so this block covers 10..110 by 20..70
        // and the press at 30, 30 falls on it.
        layout.addView(block, new BlockAbsoluteLayout.LayoutParams(100, 50, 10, 20));
        FrameLayout other = new FrameLayout(context);
        layout.addView(other, new BlockAbsoluteLayout.LayoutParams(100, 50, 400, 400));
        layOut(layout);
        BlockController controller = new BlockController(context);
        controller.setDragSource(layout);
        controller.addDropTarget(layout);

        touch(layout, MotionEvent.ACTION_DOWN, 30, 30);
        touch(layout, MotionEvent.ACTION_MOVE, 150, 120);
        touch(layout, MotionEvent.ACTION_MOVE, 300, 200);
        touch(layout, MotionEvent.ACTION_UP, 300, 200);
        layOut(layout);

        // pressed 20, 10 into the block: its corner lands 20, 10 before the drop point
        assertEquals(280, block.getLeft());
        assertEquals(190, block.getTop());
        // The width is still 100, so the drop moves the block without resizing it.
        assertEquals(100, block.getWidth());
        // The second block at 400, 400 is not touched by the drag.
        assertEquals(400, other.getLeft());

        // a press outside every block moves nothing
        touch(layout, MotionEvent.ACTION_DOWN, 700, 50);
        // The press at 700, 50 misses the moved block at 280..380 by 190..240 and the other block
        // at 400..500 by 400..450, so this move and release have nothing to carry.
        touch(layout, MotionEvent.ACTION_MOVE, 500, 500);
        touch(layout, MotionEvent.ACTION_UP, 500, 500);
        layOut(layout);
        // Reads the stored x in the layout params rather than the drawn position, showing that the
        // missed press did not rewrite the block's params.
        assertEquals(280, ((AbsoluteLayout.LayoutParams) block.getLayoutParams()).x);
        assertEquals(400, other.getLeft());
    }
}
