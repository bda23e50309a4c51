/*
 * Fetches the device's collection of purchased categories, caches it and rewrites the purchased
 * ids kept in the shared preference. It holds two activity references: activity, fixed at
 * construction and used for appState and the final refresh, and listener, which attachActivity and
 * detachActivity swap and which supplies resources, the device id and the progress dialog. In
 * silent mode no dialog is shown and the current category isn't redrawn, though
 * refreshViewsByNewData still runs. When done or cancelled the task clears
 * appState.purchasedListTask if it still points at itself, which lets the refresh menu start
 * another one.
 */
package com.velrelor;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.velrelor.entity.Cate_info;
import com.velrelor.net.Client;
import com.velrelor.net.Client$MyCollection;
import com.velrelor.util.DataCache;
import com.velrelor.util.DeviceConfig;
import com.velrelor.util.DeviceConfig$IdInfor;

public class Main$GetPurchasedCateList extends AsyncTask<String, Void, Void> {
	private ProgressDialog progressDialog;
	final Main activity;
	/**
	 * Null while detached; onPreExecute then shows no dialog.
	 */
	private Main listener = null;
	/**
	 * First launch and the refresh menu set it, so the background update doesn't interrupt the
	 * user with a dialog.
	 */
	private boolean silentMode = false;

	public Main$GetPurchasedCateList(Main activity) {
		this.activity = activity;
	}
	public Main$GetPurchasedCateList(Main activity, Main listener) {
		this.activity = activity;
		this.listener = listener;
	}
	public Main$GetPurchasedCateList(Main activity, Main listener, boolean silentMode) {
		this.activity = activity;
		this.listener = listener;
		this.silentMode = silentMode;
	}

	public void attachActivity(Main activity) {
		this.listener = activity;
	}

	public void detachActivity() {
		this.listener = null;
	}

	private Void fetchPurchasedCates() {
		Thread.currentThread().setName(this.toString());

		try {
			Client$MyCollection	myCollection = Client.getMyCollectionList(
					listener.getResources(), DeviceConfig$IdInfor.getDeviceId(listener),
					DeviceConfig.getLanguage());
			Cate_info[] cateList = myCollection.list;
			int paidCount = myCollection.paidCount;
			if(cateList!=null && cateList.length>0){
				DataCache.AddUpdateCollectionList(cateList);
				// Old purchased ids are dropped only once a non-empty list has arrived, so a
				// failed fetch keeps them.
				this.activity.appState.pushPreference.clearPurhasedIds();

				// Only the first paidCount entries count as purchases, and among them only those
				// with a fee above zero; e.g. a list of 5 with paidCount 2 and fees 0 and 300
				// saves just the second id.
				for(int i=0; i<paidCount; ++i) {
					if(cateList[i].getFee() > 0)
						this.activity.appState.pushPreference.savePurchasedCateId(cateList[i].getCateID());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected Void doInBackground(String... resIds) {
		return fetchPurchasedCates();
	}

	@Override
	protected void onProgressUpdate(Void... info) {
		if (isCancelled())
			return;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		if(progressDialog!=null && progressDialog.isShowing() == true)
			progressDialog.dismiss();

		// Clearing only when the slot holds this task keeps a newer task's reference intact.
		if(this.activity.appState != null && this.activity.appState.purchasedListTask == this)
			this.activity.appState.purchasedListTask = null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (listener == null || silentMode)
			return;

		progressDialog = new ProgressDialog(listener);
		progressDialog.setTitle(listener.getText(R.string.collection_title));
		progressDialog.setMessage(listener.getString(R.string.progress_msg));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener( new PurchasedLoadCancelListener(Main$GetPurchasedCateList.this) );
		progressDialog.show();
	}

	@Override
	protected void onPostExecute(Void params) {
		if(progressDialog!=null && progressDialog.isShowing() == true)
			progressDialog.dismiss();

		if(!isCancelled()) {
			// The redraw binds the collection from the cache the fetch has just filled.
			if(listener != null)
				if (!silentMode)
					listener.loadCurrentCategory(Main$BindMode.CACHE_ONLY, false);

			if(this.activity.appState != null && this.activity.appState.purchasedListTask == this)
				this.activity.appState.purchasedListTask = null;

			// Runs in silent mode as well, so the header count and the adapters pick up the new
			// data.
			this.activity.refreshViewsByNewData();
		}
	}
}
