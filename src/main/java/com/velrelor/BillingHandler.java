/*
 * Turns Billing's answers into UI changes on Main. It runs on the main looper, so views can be
 * touched whatever thread sent the message.
 */
package com.velrelor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velrelor.billing.Billing;
import com.velrelor.player.Player;
import com.velrelor.util.Common;

/**
 * Billing's answers on the main thread. Bought: the category id is saved as purchased, the list
 * player's play list is marked paid when it is that book, and the views are refreshed. Failed:
 * the purchase retry dialog. Network error: the network error dialog.
 */
public class BillingHandler extends Handler {
	private final Main main;

	public BillingHandler(Main main) {
		super(Looper.getMainLooper());
		this.main = main;
	}

	@Override
	public void handleMessage(Message msg) {
		Common.traceLog('d', "Main", "billing answer what= " + msg.what + " id= " + msg.arg1);
		switch (msg.what) {
		case Billing.PURCHASED:
			// arg1 carries the category id, as Billing.answer fills it.
			int cateId = msg.arg1;
			// Saved before the refreshes below, so the purchase is recorded by the time the lists
			// are redrawn.
			main.appState.pushPreference.savePurchasedCateId(cateId);
			Player listPlayer = main.appState.getListPlayer();
			// The list player or its play list may not exist yet; only then is the paid mark
			// skipped.
			if (listPlayer != null && listPlayer.getPlayList() != null)
				listPlayer.getPlayList().setPaid(cateId, true);
			main.cateListAdapter.reDataSetChanged();
			main.refreshViewsByNewData();
			break;
		case Billing.PURCHASE_FAILED:
			main.showDialog(Main.RESET_OPERATION_DIALOG);
			break;
		case Billing.NETWORK_ERROR:
			main.showDialog(Main.NETWORK_ERROR_DIALOG);
			break;
		}
	}
}
