/*
 * Declares two setters, one for a pressed state and one for a tap state, each taking a boolean.
 */
package com.motorola.contextual.smartrules.rulesbuilder;

public interface IBlocksMotionAndAnim {
	public void setPressedState(boolean pressed);
	public void setTapState(boolean pressed);
}
