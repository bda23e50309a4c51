/*
 * Stand-in: this program has no ad network. AdsManager only shows and hides the container that
 * an ad would go into (adsLayout in the main layout).
 */
package com.velrelor.adsMgr;

import android.app.Activity;
import android.view.View;

import com.velrelor.util.Common;

/**
 * Shows and hides the ads container. It lives in AppState, so the activity is passed on each
 * call.
 */
public class AdsManager {
	/**
	 * Stays 0 until prepareAdView runs; setAdsVisibility must come after that call, because it
	 * looks the container up by this id.
	 */
	private int containerId = 0;

	public void prepareAdView(Activity activity, int containerId) {
		Common.traceLog('d', "AdsManager", "containerId= " + containerId);
		this.containerId = containerId;
	}

	public void setAdsVisibility(Activity activity, boolean visible) {
		// The view is looked up again in the given activity on each call, so no view is held
		// across restarts.
		activity.findViewById(containerId).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void closeAds(Activity activity) {
		setAdsVisibility(activity, false);
	}
}
