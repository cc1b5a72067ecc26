package com.motorola.contextual.smartprofile.sensors.docksensor;

/**
 * Constants class for dock
 * @see Dock
 */
interface DockModeConstants {

	/** Any dock mode **/
	static final String DOCK_ANY = "AnyDock";

	/** Desk dock mode **/
	static final String DOCK_DESK = "DeskDock";

	/** HD dock mode **/
	static final String DOCK_HD = "HDDock";

	/** Car dock mode **/
	static final String DOCK_CAR = "CarDock";

	/** Mobile dock mode **/
	static final String DOCK_MOBILE = "MobileDock";

	/** No dock extra **/
	static final int DOCK_EXTRA_NONE = 0;

	/** Desk dock extra **/
	static final int DOCK_EXTRA_DESK = 1;

	/** Car dock extra **/
	static final int DOCK_EXTRA_CAR = 2;

	/** HD dock extra **/
	static final int DOCK_EXTRA_HD = 4;

	/** Mobile dock extra **/
	static final int DOCK_EXTRA_MOBILE = 5;
}
