/*
 * Wraps one private preferences file and reopens it on every call, so no state is kept apart from
 * the Context. The purchased ids are stored as one comma-separated string. Reading splits that
 * string, and saving appends to it after a duplicate check.
 */
package com.velrelor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The first-run flag and the ids of the purchased categories, kept in SharedPreferences and read
 * again on every call. The ids are stored as one comma-separated text.
 */
public class PushSharePreference {
	private static final String PREFERENCE_NAME = "push_preference";
	private static final String KEY_FIRST_RUN = "is_first_run";
	private static final String KEY_PURCHASED_IDS = "purchased_cate_ids";
	/**
	 * The Context is kept for opening the preferences on each call.
	 */
	private Context context;

	public PushSharePreference(Context context) {
		this.context = context;
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public void setIsFirstRun(boolean isFirstRun) {
		// commit writes synchronously before returning.
		getPreferences().edit().putBoolean(KEY_FIRST_RUN, isFirstRun).commit();
	}

	/**
	 * The saved ids in the order they were saved; an empty array when there are none.
	 */
	public String[] getPurchasedCateIds() {
		String ids = getPreferences().getString(KEY_PURCHASED_IDS, "");
		// Without the length check, "".split(",") would give one empty id instead of none.
		return (ids.length() == 0) ? new String[0] : ids.split(",");
	}

	public boolean isCateIdPurchased(int cateId) {
		String id = Integer.toString(cateId);
		for (String savedId : getPurchasedCateIds()) {
			// Whole ids are compared, so 12 does not match a saved 123.
			if (savedId.equals(id))
				return true;
		}
		return false;
	}

	/**
	 * An id already saved is not saved twice.
	 */
	public void savePurchasedCateId(int cateId) {
		if (isCateIdPurchased(cateId))
			return;
		String ids = getPreferences().getString(KEY_PURCHASED_IDS, "");
		// The first id is stored alone, and later ones get a comma first: "" becomes "7", and then
		// "7,12".
		ids = (ids.length() == 0) ? Integer.toString(cateId) : ids + "," + cateId;
		getPreferences().edit().putString(KEY_PURCHASED_IDS, ids).commit();
		Common.traceLog('d', "PushSharePreference", "saved cateId= " + cateId);
	}

	public void clearPurhasedIds() {
		// Once the key is removed, reads fall back to "", which getPurchasedCateIds returns as an
		// empty array.
		getPreferences().edit().remove(KEY_PURCHASED_IDS).commit();
	}
}
