/*
 * Declares a single no-argument callback, beforeDestroy, returning nothing.
 */
package com.veltevio;

public interface BaseAppDelegate {
	public void beforeDestroy();
}
