package com.motorola.contextual.smartrules;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
	 /** Specifies release build mode. */
	public final static boolean DEBUG = false;
}
