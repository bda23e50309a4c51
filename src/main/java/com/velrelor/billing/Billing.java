/*
 * Routes purchase requests from the static reqBilling to the most recently constructed Billing. It
 * checks the network, asks BillingStore to charge and posts the outcome to the constructor's
 * Handler. onPause and onResume hold answers back while the activity is paused. Init (request 1)
 * must come before buying, because without a store every purchase answers PURCHASE_FAILED. A buy
 * counter and the AppInstallReceiver's install count are each read and reset by their getClear
 * methods.
 */
package com.velrelor.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velrelor.billing.store.BillingStore;
import com.velrelor.util.AppInstallReceiver;
import com.velrelor.util.Common;

/**
 * The app's billing in front of the store. Requests come in through reqBilling; each answer goes
 * to the Handler given to the constructor as a Message: what is PURCHASED, PURCHASE_FAILED or
 * NETWORK_ERROR, arg1 the category id, arg2 the price, obj the Billing$PriceTag.
 */
public class Billing {
	public static final int PURCHASED = 301;
	public static final int PURCHASE_FAILED = 302;
	public static final int NETWORK_ERROR = 303;

	/**
	 * Registered by the init request; Main unregisters it when it is destroyed.
	 */
	public static AppInstallReceiver appInstallReceiver = null;

	/**
	 * The last one constructed; reqBilling works on it.
	 */
	private static Billing instance = null;

	private final Activity activity;
	private final Handler handler;
	private final String userTag;
	private BillingStore store = null;
	private int buyCount = 0;
	/**
	 * The last buy request until the store answers it paid, so a retry buys it again.
	 */
	private Billing$PriceTag lastRequest = null;
	private boolean paused = false;
	/**
	 * An answer that came while paused; onResume sends it.
	 */
	private Message pendingAnswer = null;

	public Billing(Activity activity, Handler handler, String userTag) {
		this.activity = activity;
		this.handler = handler;
		this.userTag = userTag;
		// Each new Billing replaces the static instance, so requests made after a restart go to
		// the newest handler.
		instance = this;
	}

	/**
	 * request 1: init, connects to the store and registers the AppInstallReceiver with the
	 * Context given as obj. 2: buys the Billing$PriceTag given as obj. 4: buys the last failed
	 * request again. arg1 and arg2 are not used.
	 */
	public static void reqBilling(int request, int arg1, int arg2, Object obj) {
		Billing billing = instance;
		Common.traceLog('d', "Billing", "request= " + request + " obj= " + obj);
		switch (request) {
		case 1:
			billing.store = new BillingStore();
			appInstallReceiver = new AppInstallReceiver();
			appInstallReceiver.register((Context) obj);
			break;
		case 2:
			// Counted before the network check, so a buy that fails still counts.
			billing.buyCount++;
			billing.lastRequest = (Billing$PriceTag) obj;
			billing.purchase(billing.lastRequest);
			break;
		case 4:
			// When there is nothing to retry, request 4 does nothing and no answer is sent.
			if (billing.lastRequest != null)
				billing.purchase(billing.lastRequest);
			break;
		}
	}

	private void purchase(Billing$PriceTag tag) {
		// Offline, the store is not asked and lastRequest stays, so a later retry can buy it.
		if (!Common.checkNetWorkState(activity)) {
			answer(NETWORK_ERROR, tag);
			return;
		}
		boolean paid = store != null && store.purchase(tag.productId, tag.price);
		Common.traceLog('d', "Billing", "user= " + userTag + " " + tag + " paid= " + paid);
		// Only a paid answer clears lastRequest; a failed one keeps it for request 4.
		if (paid)
			lastRequest = null;
		answer(paid ? PURCHASED : PURCHASE_FAILED, tag);
	}

	private void answer(int what, Billing$PriceTag tag) {
		// Example: a tag with id 12 and price 3 becomes what=PURCHASED, arg1=12, arg2=3 and
		// obj=the tag.
		Message msg = handler.obtainMessage(what, tag.id, tag.price, tag);
		// While paused, only the latest answer is kept; an earlier held one is overwritten.
		if (paused)
			pendingAnswer = msg;
		else
			handler.sendMessage(msg);
	}

	/**
	 * Answers are held back until onResume.
	 */
	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
		if (pendingAnswer != null) {
			// The held answer is sent once and then cleared, so a second onResume sends nothing.
			handler.sendMessage(pendingAnswer);
			pendingAnswer = null;
		}
	}

	/**
	 * The number of buy requests since the last call.
	 */
	public int getClearBuyCount() {
		int count = buyCount;
		// Read, then reset: a second call right away returns 0.
		buyCount = 0;
		return count;
	}

	/**
	 * The number of packages installed since the last call.
	 */
	public int getClearInstallCnt() {
		return AppInstallReceiver.getClearInstallCnt();
	}
}
