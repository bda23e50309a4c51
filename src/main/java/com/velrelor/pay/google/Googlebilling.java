/*
 * Buys consumable items through the in-app billing helper and reports each completed purchase to
 * the order server. The constructor must run first to store the context and activity, and then
 * initPay sets up the helper, queries inventory and consumes any purchases still owned.
 * pauseInGoogle records the buyer and item in static fields and preferences before it launches the
 * purchase flow. Each successful consume posts message 163 to mGoogleBillingHandler, which maps
 * the SKU to a product id and cash amount, posts an encrypted order string, shows a toast with the
 * result and notifies the caller's handler.
 */
package com.velrelor.pay.google;

import android.app.Activity;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;

import com.velrelor.app.velrelor.R;
import com.velrelor.http.API;
import com.velrelor.manager.HttpManager;
import com.velrelor.manager.PayManager;
import com.velrelor.manager.SharedPreManager;
import com.velrelor.manager.ShowManager;
import com.velrelor.util.Common;
import com.velrelor.util.HttpMode;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Googlebilling {
	private static Context mContext;
	private static Activity mActivity;

	private static String mGoogleKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
	private static String TAG = "Google";

	public static IabHelper mHelper;
	/**
	 * Becomes true only when setup reports success, and stays false before setup finishes or after
	 * it fails.
	 */
	public static boolean CanUseGoogleIAP = false;
	
	private static SharedPreManager mPreManager;
	
	/**
	 * pauseInGoogle overwrites SKU_str on every launch, and the handler's SKU mapping overwrites
	 * mPaySku.
	 */
	private static String SKU_str = "velrelor001";
	private static String mPaySku = "velrelor002";
	private static int mPayType;
	private static int mUserid;
	private static int mItemId;
	private static int mCid;
	private static Handler mHandler;
	private static int mPayCash;
	
	private static Purchase mPurchase;

	/**
	 * Request code passed to launchPurchaseFlow with every purchase.
	 */
	private static final int RC_REQUEST = 10001;

	/**
	 * Every field is static, so a later construction replaces the context and activity used by all
	 * listeners and toasts.
	 */
	public Googlebilling(Context context,Activity activity) {
		mContext = context;
		mActivity = activity;
	}

	/**
	 * Needs the constructor to have run first, because the helper and preferences are built from
	 * mContext. Setup is asynchronous, and inventory is queried only after setup succeeds.
	 */
	public static void initPay(){
		Common.traceLog('d',TAG, "Creating IAB helper.");
		mHelper = new IabHelper(mContext, mGoogleKey);
		mPreManager = new SharedPreManager(mContext);
		mHelper.enableDebugLogging(false);

		Common.traceLog('d',TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Common.traceLog('d',TAG, "Setup finished.");
				if (!result.isSuccess()) {
					Common.traceLog('d',TAG, "Problem setting up in-app billing:  +result"+ result);
					CanUseGoogleIAP = false;
					return;
				}
				else{
					CanUseGoogleIAP = true;
				}
				Common.traceLog('d',TAG, "IabResult="+ result);
				Common.traceLog('d',TAG, "Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	/**
	 * Setting mHelper to null makes an inventory callback that arrives late return early.
	 */
	public static void destoryPay(){
		if (mHelper != null){
			mHelper.dispose();
		}
		mHelper = null;

		if (mServiceConn != null){
			mContext.unbindService(mServiceConn);
		}
	}
	private static ServiceConnection mServiceConn;

	/**
	 * Needs initPay to have run first, because mHelper and mPreManager are used here. The values
	 * saved to preferences are the ones the handler later reads back.
	 */
	public static void pauseInGoogle(String strSku, int userId, int itemId, int cid, int buyType,Handler handler) {
		Common.traceLog('d',TAG, "Launching purchase flow.");
		SKU_str = strSku;
		mUserid = userId;
		mPayType = buyType;
		mItemId = itemId;
		mHandler = handler;
		mCid = cid;
		mPreManager.saveInt(SharedPreManager.PAUSE_BUY_TYPE, mPayType);
		mPreManager.saveInt(SharedPreManager.PAUSE_ITEM_ID, mItemId);
		mPreManager.saveInt(SharedPreManager.PAUSE_ITEM_CID, mCid);
		mPreManager.saveString(SharedPreManager.PAUSE_SKU_STR, strSku);

		mHelper.launchPurchaseFlow(mActivity, SKU_str, RC_REQUEST, mPurchaseFinishedListener);
	}
	
	static Handler mGoogleBillingHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 163:
				String StrOrder = null;
				mPurchase = (Purchase) msg.obj;
				// The store SKU chooses the reported productId and cash amount, for example
				// velrelor010 gives velrelor001 and 99, and velrelor011 gives velrelor002 and 499.
				switch (mPurchase.getSku()) {
				case "velrelor001":
					mPaySku = "velrelor001";
					mPayCash = 150;
					break;
				case "velrelor002":
					mPaySku = "velrelor001";
					mPayCash = 300;
					break;
				case "velrelor003":
					mPaySku = "velrelor002";
					mPayCash = 300;
					break;
				case "velrelor004":
					mPaySku = "velrelor002";
					mPayCash = 500;
					break;
				case "velrelor005":
					mPaySku = "velrelor002";
					mPayCash = 400;
					break;
				case "velrelor006":
					mPaySku = "velrelor002";
					mPayCash = 600;
					break;
				case "velrelor007":
					mPaySku = "velrelor002";
					mPayCash = 700;
					break;
				case "velrelor009":
					mPaySku = "velrelor001";
					mPayCash = 400;
					break;
				case "velrelor010":
					mPaySku = "velrelor001";
					mPayCash = 99;
					break;
				case "velrelor011":
					mPaySku = "velrelor002";
					mPayCash = 499;
					break;
				case "velrelor012":
					mPaySku = "velrelor003";
					mPayCash = 1299;
					break;
				case "velrelor013":
					mPaySku = "velrelor006";
					mPayCash = 2399;
					break;
				case "velrelor014":
					mPaySku = "velrelor004";
					mPayCash = 4199;
					break;
						
				// An unlisted SKU leaves mPaySku and mPayCash with their values from the previous
				// purchase or from the initializer.
				default:
					break;
				}
                // No purchase started in this session: restore the pending one
                if(mPayType == 0){
                    mPayType = mPreManager.getInt(SharedPreManager.PAUSE_BUY_TYPE);
                    mItemId = mPreManager.getInt(SharedPreManager.PAUSE_ITEM_ID);
                    mUserid = mPreManager.getInt(SharedPreManager.USER_KEY);
                    mCid = mPreManager.getInt(SharedPreManager.PAUSE_ITEM_CID);
                }
				// These reads run every time, so the order always uses the values from
				// preferences: the buy type and item saved by the last pauseInGoogle, and the user
				// id from USER_KEY.
				mPayType = mPreManager.getInt(SharedPreManager.PAUSE_BUY_TYPE);
				mItemId = mPreManager.getInt(SharedPreManager.PAUSE_ITEM_ID);
				mUserid = mPreManager.getInt(SharedPreManager.USER_KEY);
				mCid = mPreManager.getInt(SharedPreManager.PAUSE_ITEM_CID);
				// Buy type 2 sends mItemId as cid, type 3 sends it as gid, and type 4 sends a
				// fixed mid=1. Any other type leaves StrOrder null. For example, type 3 with item
				// 7, user 42 and SKU velrelor011 gives
				// "gid=7&userId=42&orderId=…&cash=499&currency=TWD&productId=velrelor002&…".
				if (mPayType == 2) {
					StrOrder = "cid=" + mItemId
					+ "&userId=" + mUserid + "&orderId="
					+ mPurchase.getOrderId()
					+ "&cash=" + mPayCash + "&currency=TWD"
					+ "&productId=" + mPaySku
					+ "&purchaseTime=" + mPurchase.getPurchaseTime() + "&source=googleplay";
				} else if (mPayType == 3) {
					StrOrder = "gid=" + mItemId
					+ "&userId=" + mUserid + "&orderId="
					+ mPurchase.getOrderId()
					+ "&cash=" + mPayCash + "&currency=TWD"
					+ "&productId=" + mPaySku
					+ "&purchaseTime=" + mPurchase.getPurchaseTime() + "&source=googleplay";
				} else if (mPayType == 4) {
					StrOrder = "mid=1"
					+ "&userId=" + mUserid + "&orderId="
					+ mPurchase.getOrderId()
					+ "&cash=" + mPayCash + "&currency=TWD"
					+ "&productId=" + mPaySku
					+ "&purchaseTime=" + mPurchase.getPurchaseTime() + "&source=googleplay";
				}
				Common.traceLog('d',TAG, mPurchase.toString());
				Common.traceLog('d',TAG, "StrOrder="+StrOrder);
				Common.traceLog('d',TAG, "mPayType="+mPayType);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				final String UUID = "YOUR_ORDER_ENCRYPTION_KEY";
				final String KEY = "YOUR_ORDER_MAIN_KEY";
				// The order string is encrypted with the UUID constant and sent as "content", with
				// KEY sent unencrypted as "mainkey".
				String content = Encryption.encrypt(StrOrder, UUID);
				params.add(new BasicNameValuePair("content", content));
				params.add(new BasicNameValuePair("mainkey", KEY));
				HttpManager httpManager = new HttpManager();
				// The POST runs synchronously inside handleMessage. PayManager.isPayVerify decides
				// success, and only on success does the caller's handler, if one was given,
				// receive -103.
				String PayBookResult = httpManager.getParseResult(HttpMode.POST, API.URL_ORDER, params);
				if (PayManager.isPayVerify(PayBookResult)) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(-103);
					}
					ShowManager.showToast(mContext,mContext.getResources().getString(R.string.pay_successed));
				} else {					
					ShowManager.showToast(mContext,mContext.getResources().getString(R.string.pay_failed));
				}
				break;

			}
		}
	};
	
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			Common.traceLog('d',TAG, "Query inventory finished.");
			if (mHelper == null){
				return;
			} 

			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			Common.traceLog('d',TAG, "Query inventory was successful.");
			// Purchases left over from an earlier session are consumed with the same listener as
			// new purchases, so they are also reported to the order server.
			if (inventory.getAllPurchases().size() > 0) {
				mHelper.consumeAsync(inventory.getAllPurchases(),
						mConsumeFinishedListener);		
			}
			Common.traceLog('d',TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result,
				Purchase purchase) {
			Common.traceLog('d',TAG, "Purchase finished: " + result
					+ ", purchase: " + purchase);		
			// Stored even when the purchase failed, and replaced by the handler when a consumed
			// purchase arrives.
			mPurchase = purchase;
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}

			Common.traceLog('d',TAG, "Purchase successful.");
			Common.traceLog('d',TAG, "Purchase is gas. Starting gas consumption.");			
			// The purchase is consumed right away so the item can be bought again. The server is
			// reported to only after the consume finishes.
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}
	};

	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase,
				IabResult result) {
			Common.traceLog('d',TAG, "Consumption finished. Purchase: "
					+ purchase + ", result: " + result);

			// Only a successful consume reaches the server. A failed consume shows an error toast
			// and sends no order.
			if (result.isSuccess()) {
				Common.traceLog('d',TAG, "Consumption successful. Provisioning.");				
				//Provisioning				
				mGoogleBillingHandler.sendMessage(mGoogleBillingHandler.obtainMessage(163, purchase));			 
			} else {
				complain("Error while consuming: " + result);
			}
			Common.traceLog('d',TAG, "End consumption flow.");
		}
	};

	/**
	 * A message containing "1005" shows the localized user-cancel string. Any other message is
	 * logged and then shown raw after "Error: ".
	 */
	private static void complain(String message) {
		if (message.contains("1005")){
			ShowManager.showToast(mContext,	mContext.getResources().getString(R.string.pay_user_cancel_pay));
		}else{
			Common.traceLog('d',TAG, "**** TrivialDrive Error: " + message);
			ShowManager.showToast(mContext,	"Error: " + message);			
		}
	}

	/**
	 * Returns true for every purchase, and the payload it reads has no effect on the result.
	 */
	static boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		return true;
	}
}
