/*
 * Returns a stable id for the device. The platform's ANDROID_ID is used when it is present.
 * Otherwise a UUID is made on the first call and stored in a private preferences file, and every
 * later call reads the same value back.
 */
package com.velrelor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device's id: Settings.Secure.ANDROID_ID, or where there is none a random UUID kept in
 * SharedPreferences so it stays the same across runs.
 */
public class DeviceConfig$IdInfor {
	private static final String PREFS_NAME = "device_id";
	private static final String KEY_UUID = "uuid";

	/**
	 * synchronized so that two first calls cannot each create and store a different UUID.
	 */
	public static synchronized String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			id = prefs.getString(KEY_UUID, null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				// commit writes synchronously, so the id is saved before it is returned.
				prefs.edit().putString(KEY_UUID, id).commit();
			}
		}
		return id;
	}
}
