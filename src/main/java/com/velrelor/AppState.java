/*
 * Holds what Main keeps across configuration restarts: the current category, shared helpers, the
 * five loading and playing tasks and the one list player. On a restart Main calls detachActivity
 * for the old activity and attachActivity for the new one, so task results reach the live screen.
 * release cancels every task and frees the player once Main is done with this state.
 */
package com.velrelor;

import com.velrelor.adsMgr.AdsManager;
import com.velrelor.billing.Billing;
import com.velrelor.entity.Cate_info;
import com.velrelor.player.Player;
import com.velrelor.util.Common;
import com.velrelor.util.PushSharePreference;

/**
 * The state Main hands across configuration restarts: the current category, the running tasks
 * and the list player.
 */
public class AppState {
	Cate_info currentCate = null;
	/**
	 * The current category's id; it starts at 10000 until a category is opened.
	 */
	int currentCateId = 10000;
	PushSharePreference pushPreference = null;
	Billing billing = null;
	AdsManager adsManager = null;
	/**
	 * Each task field is null until that kind of task has been started, and the methods below skip
	 * null ones.
	 */
	Main$GetCateList cateListTask = null;
	Main$GetContentList contentListTask = null;
	Main$GetPurchasedCateList purchasedListTask = null;
	Main$GetSearchResults searchTask = null;
	Main$PlayAsyncTask playTask = null;
	private Player listPlayer = null;

	public AppState(Main activity) {
		Common.traceLog('d', "AppState", "activity= " + activity);
	}

	/**
	 * Releases the old list player and returns a fresh one.
	 */
	Player allocateListPlayer() {
		// Releasing first keeps at most one player alive; the old one's resources are freed before
		// the new one is made.
		releaseListPlayer();
		listPlayer = new Player();
		return listPlayer;
	}

	Player getListPlayer() {
		return listPlayer;
	}

	void releaseListPlayer() {
		if (listPlayer != null) {
			listPlayer.release();
			// Clearing the field makes a second call do nothing and lets getListPlayer report that
			// there is no player.
			listPlayer = null;
		}
	}

	void attachActivity(Main activity) {
		if (cateListTask != null) cateListTask.attachActivity(activity);
		if (contentListTask != null) contentListTask.attachActivity(activity);
		if (purchasedListTask != null) purchasedListTask.attachActivity(activity);
		if (searchTask != null) searchTask.attachActivity(activity);
		if (playTask != null) playTask.attachActivity(activity);
	}

	void detachActivity() {
		if (cateListTask != null) cateListTask.detachActivity();
		if (contentListTask != null) contentListTask.detachActivity();
		if (purchasedListTask != null) purchasedListTask.detachActivity();
		if (searchTask != null) searchTask.detachActivity();
		if (playTask != null) playTask.detachActivity();
	}

	void cancel() {
		if (cateListTask != null) cateListTask.cancel(true);
		if (contentListTask != null) contentListTask.cancel(true);
		if (purchasedListTask != null) purchasedListTask.cancel(true);
		if (searchTask != null) searchTask.cancel(true);
		if (playTask != null) playTask.cancel(true);
	}

	void release() {
		cancel();
		releaseListPlayer();
	}
}
