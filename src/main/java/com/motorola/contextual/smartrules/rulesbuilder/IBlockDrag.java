package com.motorola.contextual.smartrules.rulesbuilder;

import android.view.View;

/**
 * A view that blocks can be dragged from, told of its controller and of each drop's outcome.
 */
public interface IBlockDrag {

    /**
     * Sets the controller being used for this drag source.
     * 
     * @param controller
     *            The new controller used as the dispatcher for dropping.
     * 
     */
    public void setDragController(BlockController controller);

    /**
     * Called upon completion of a drop.
     * 
     * @param target
     *            the view the drop was completed on.
     * @param success
     *            true if the drop was accepted, false otherwise.
     */
    public void onDropCompleted(View target, boolean success);
}
