package com.motorola.contextual.smartprofile;

/**
 * Constants shared by the trigger pickers and sensors of smartprofile.
 */
public interface Constants {
}
