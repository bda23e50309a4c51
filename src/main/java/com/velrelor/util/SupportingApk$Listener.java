/*
 * Callback that SupportingApk posts to the main thread before lookups are made.
 */
package com.velrelor.util;

/**
 * Called on the main thread once SupportingApk can be asked about components.
 */
public interface SupportingApk$Listener {
	void checkApkAvailabilityReady();
}
