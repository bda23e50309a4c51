/*
 * Holds the icon PackageManager loaded for an activity that checkApkAvailability resolved.
 */
package com.velrelor.util;

import android.graphics.drawable.Drawable;

/**
 * An installed activity found by SupportingApk: its icon.
 */
public class SupportingApk$SupportingApkInfo {
	public Drawable mIcon;

	public SupportingApk$SupportingApkInfo(Drawable icon) {
		this.mIcon = icon;
	}
}
