package com.motorola.contextual.smartrules.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Draws sets of blocks (a component with its input and output ports, or a column header) as
 * labelled filled boxes. A tap on a block that has a listener calls that listener with the set,
 * whose debug block is then the tapped block.
 */
public class SchematicView extends View {

    /** size of a component set: its inputs on the left, the component, its outputs on the right */
    public static final Rect DEFAULT_RECTANGLE_SIZE = new Rect(0, 0, 260, 80);
    /** size of a column header */
    public static final Rect DEFAULT_HEADER_RECT_SIZE = new Rect(0, 0, 260, 40);

    /**
     * With the default 260-wide bounds, each port column is 50 wide and the component gets the 160
     * between them.
     */
    private static final int PORT_WIDTH = 50;
    private static final int MARGIN = 20;
    private static final int FRAME_COLOR = Color.DKGRAY;

    /**
     * Shared by every set in the process, so each add or set call returns a key no other call has
     * returned, starting at 1.
     */
    private static long sLastKey = 0;

    /**
     * The order of this vector is both drawing order and tap order. A later set is painted over an
     * earlier one, but a tap goes to the first matching set.
     */
    private final Vector<DrawableContainer> mComponents = new Vector<DrawableContainer>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Fill colours of the blocks, each with a text colour that stays readable on it.
     */
    public enum BlockColor {
        BLUE(0xFF2060C0, Color.WHITE),
        GRAY(0xFF808080, Color.WHITE),
        WHITE(Color.WHITE, Color.BLACK),
        YELLOW(0xFFF0D020, Color.BLACK);

        private final int mFill;
        private final int mText;

        private BlockColor(int fill, int text) {
            mFill = fill;
            mText = text;
        }

        public int getFill() {
            return mFill;
        }

        public int getText() {
            return mText;
        }

        /** the fill of a header block */
        public static BlockColor getDefaultFrameColor() {
            return WHITE;
        }
    }

    /**
     * Called when a block with this listener is tapped.
     */
    public interface OnClickDrawableListener {
        boolean onClick(DrawableContainer drawable);
    }

    /**
     * One block: its name, colour, and what a tap on it does.
     */
    public static class IOBlock implements Cloneable {
        private String mName = "";
        private String mCurrentState;
        private String mWaitingForState;
        private BlockColor mFillColor = BlockColor.getDefaultFrameColor();
        private OnClickDrawableListener mOnClickListener;
        private String mOnClickWhereClause;

        public IOBlock setName(String name) {
            mName = name;
            return this;
        }

        public IOBlock setCurrentState(String state) {
            mCurrentState = state;
            return this;
        }

        public IOBlock setWaitingForState(String state) {
            mWaitingForState = state;
            return this;
        }

        public IOBlock setFillColor(BlockColor color) {
            mFillColor = color;
            return this;
        }

        public IOBlock setOnClickListener(OnClickDrawableListener listener) {
            mOnClickListener = listener;
            return this;
        }

        public IOBlock setOnClickWhereClause(String where) {
            mOnClickWhereClause = where;
            return this;
        }

        public String getName() {
            return mName;
        }

        public BlockColor getFillColor() {
            return mFillColor;
        }

        public String getOnClickWhereClause() {
            return mOnClickWhereClause;
        }

        /** the block as it is now: a port keeps the name it was added with */
        private IOBlock copy() {
            try {
                // The clone is shallow: the copy shares the listener and state strings with the
                // block it came from.
                return (IOBlock) clone();
            } catch (CloneNotSupportedException e) {
                // IOBlock implements Cloneable, so clone cannot throw here.
                throw new AssertionError(e);
            }
        }

        @Override
        public String toString() {
            return mName + " [" + mCurrentState + "/" + mWaitingForState + "] " + mFillColor;
        }
    }

    /**
     * Something that the view draws within its bounds, made of blocks.
     */
    public static abstract class DrawableContainer {
        private final Rect mBounds;
        /**
         * Not final, because a tap replaces it with the tapped block.
         */
        private IOBlock mIoDebugBlock;

        protected DrawableContainer(Rect bounds, IOBlock ioDebugBlock) {
            mBounds = bounds;
            mIoDebugBlock = ioDebugBlock;
        }

        public Rect getBounds() {
            return mBounds;
        }

        /** the block that was tapped last */
        public IOBlock getIoDebugBlock() {
            return mIoDebugBlock;
        }

        @Override
        public String toString() {
            return mBounds.toShortString() + " " + mIoDebugBlock;
        }

        /** the blocks, each with the part of the bounds that it fills, in drawing order */
        protected abstract Map<IOBlock, Rect> getBlocks();
    }

    /**
     * A header, or a component with its input and output ports.
     */
    public static class IOComponentSet extends DrawableContainer {
        private final Vector<IOBlock> mInputs = new Vector<IOBlock>();
        private final Vector<IOBlock> mOutputs = new Vector<IOBlock>();
        private IOBlock mComponent;
        private IOBlock mHeader;

        public IOComponentSet(Rect bounds, IOBlock ioDebugBlock) {
            super(bounds, ioDebugBlock);
        }

        public long addInput(IOBlock block) {
            // Ports store a copy, but setComponent and setHeaderComponent store the caller's block
            // itself, so later changes to those show when drawn.
            mInputs.add(block.copy());
            return ++sLastKey;
        }

        public long addOutput(IOBlock block) {
            mOutputs.add(block.copy());
            return ++sLastKey;
        }

        public long setComponent(IOBlock block) {
            mComponent = block;
            return ++sLastKey;
        }

        public long setHeaderComponent(IOBlock block) {
            mHeader = block;
            return ++sLastKey;
        }

        public Vector<IOBlock> getInputs() {
            return mInputs;
        }

        public Vector<IOBlock> getOutputs() {
            return mOutputs;
        }

        public IOBlock getComponent() {
            return mComponent;
        }

        public IOBlock getHeader() {
            return mHeader;
        }

        @Override
        protected Map<IOBlock, Rect> getBlocks() {
            // Insertion order is painting order: header, then component, then inputs, then
            // outputs. Ports therefore cover the component's edges. IOBlock keeps Object's equals,
            // so keys are matched by identity.
            Map<IOBlock, Rect> blocks = new LinkedHashMap<IOBlock, Rect>();
            Rect b = getBounds();
            if (mHeader != null) {
                blocks.put(mHeader, b);
            }
            if (mComponent != null) {
                // Bounds 0..260 give the component 50..210, leaving room for both port columns.
                blocks.put(mComponent, new Rect(b.left + PORT_WIDTH, b.top, b.right - PORT_WIDTH, b.bottom));
            }
            putPorts(blocks, mInputs, b.left);
            putPorts(blocks, mOutputs, b.right - PORT_WIDTH);
            return blocks;
        }

        private void putPorts(Map<IOBlock, Rect> blocks, Vector<IOBlock> ports, int left) {
            Rect b = getBounds();
            for (int i = 0; i < ports.size(); i++) {
                // Ports split the height evenly, multiplying before dividing. With 3 ports in 80
                // pixels the rows are 0-26, 26-53 and 53-80, so the last port ends exactly at the
                // bottom. An empty list adds nothing, so size() is never a divisor of zero here.
                blocks.put(ports.get(i), new Rect(left, b.top + i * b.height() / ports.size(),
                        left + PORT_WIDTH, b.top + (i + 1) * b.height() / ports.size()));
            }
        }
    }

    public SchematicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 14 is scaled by screen density into pixels, e.g. 28 at density 2.
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    /**
     * @return the sets that the view draws; callers add to it, so the view lays itself out anew
     */
    public Vector<DrawableContainer> getComponents() {
        // Layout and drawing are only scheduled here, so the sets a caller adds to the returned
        // vector are taken in when they run.
        requestLayout();
        invalidate();
        return mComponents;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (DrawableContainer container : mComponents) {
            // The size reaches the furthest right and bottom edges plus MARGIN. A single set at
            // 0,0,260,80 needs 280 by 100.
            width = Math.max(width, container.getBounds().right + MARGIN);
            height = Math.max(height, container.getBounds().bottom + MARGIN);
        }
        // resolveSize lets an exact size from the parent win and caps ours at an at-most size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (DrawableContainer container : mComponents) {
            for (Map.Entry<IOBlock, Rect> part : container.getBlocks().entrySet()) {
                BlockColor color = part.getKey().getFillColor();
                Rect r = part.getValue();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(color.getFill());
                canvas.drawRect(r, mPaint);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(FRAME_COLOR);
                // The frame is stroked after the fill so the fill does not hide it.
                canvas.drawRect(r, mPaint);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(color.getText());
                canvas.save();
                // The clip cuts a long name at the block's edge. save and restore drop the clip
                // before the next block.
                canvas.clipRect(r);
                // drawText takes the baseline, so adding a third of the text size lowers the text
                // to look roughly centred.
                canvas.drawText(part.getKey().getName(), r.centerX(), r.centerY() + mPaint.getTextSize() / 3, mPaint);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every other action, including the first DOWN, is consumed so that the view goes on to
        // receive the UP.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        for (DrawableContainer container : mComponents) {
            for (Map.Entry<IOBlock, Rect> part : container.getBlocks().entrySet()) {
                IOBlock block = part.getKey();
                // Blocks without a listener are passed over even when they lie on top. Touch
                // coordinates are truncated to whole pixels.
                if (block.mOnClickListener != null
                        && part.getValue().contains((int) event.getX(), (int) event.getY())) {
                    // Set before the listener runs, so the listener reads the tapped block through
                    // getIoDebugBlock.
                    container.mIoDebugBlock = block;
                    return block.mOnClickListener.onClick(container);
                }
            }
        }
        // A tap outside every clickable block is still consumed.
        return true;
    }
}
