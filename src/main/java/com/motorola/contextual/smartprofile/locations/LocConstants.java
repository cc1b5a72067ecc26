package com.motorola.contextual.smartprofile.locations;

/**
 * Constants shared by the location trigger's classes.
 */
public interface LocConstants {
}
