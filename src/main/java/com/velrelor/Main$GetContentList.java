/*
 * Fetches the items of one content category for this device and language on a background thread,
 * stores a non-empty result in DataCache, then redraws Main from the cache. onPreExecute shows a
 * cancellable progress dialog, doInBackground runs Client.getContentList, and onPostExecute
 * dismisses the dialog and calls loadCurrentCategory with CACHE_ONLY, which binds the cached
 * items. Unlike the category fetch, no failure is reported: a failed or empty fetch just redraws
 * what the cache already holds. attachActivity and detachActivity keep the activity reference
 * pointing at the live activity, or at null while none is attached.
 */
package com.velrelor;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.velrelor.entity.Content_info;
import com.velrelor.net.Client;
import com.velrelor.util.Common;
import com.velrelor.util.DataCache;
import com.velrelor.util.DeviceConfig;
import com.velrelor.util.DeviceConfig$IdInfor;

public class Main$GetContentList extends AsyncTask<Integer, Void, Void> {
	Main activity = null;
	private ProgressDialog progressDialog;
	/**
	 * When true, a user cancel goes back one level; otherwise the cached contents are redrawn.
	 */
	private boolean	backOnCancel;

	public Main$GetContentList() {
		super();
	}

	public Main$GetContentList(Main activity, boolean backOnCancel) {
		super();
		Common.traceLog('d', "Main", "activity= " + activity + " backOnCancel= " + backOnCancel);

		this.activity = activity;
		this.backOnCancel = backOnCancel;
	}

	public void attachActivity(Main mainActivity) {
		Common.traceLog('v', "Main", "activity= " + mainActivity);
		this.activity = mainActivity;
	}

	public void detachActivity() {
		Common.traceLog('v', "Main", "");
		this.activity = null;
	}

	@Override
	protected Void doInBackground(Integer... categoryID) {
		return fetchContentList(categoryID);
	}

	private Void fetchContentList(Integer... categoryID) {
		Thread.currentThread().setName(this.getClass().getName());
		Content_info[] clist = null;
		// The category id comes from the first execute argument.
		int cateID = categoryID[0].intValue();

		Common.traceLog('d', "Main", "this= " + this + " cateID= " + cateID);
		try {
			// The device id is read from the activity on the worker thread and sent with the
			// request.
			clist = Client.getContentList(cateID,
					DeviceConfig$IdInfor.getDeviceId(activity),
					DeviceConfig.getLanguage() );
			// Empty or null replies leave the cache as it was.
			if (clist != null && clist.length > 0)
				DataCache.AddUpdateContentList(clist);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The result carries nothing; the data reaches the UI only through DataCache.
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... info) {
		if (isCancelled())
			return;
	}

	@Override
	protected void onPostExecute(Void result) {
		Common.traceLog('d', "Main", "this= " + this + " mActivity= " + activity);
		// Cancelled runs are handled by onCancelled, and a detached task skips all UI work here.
		if(!isCancelled() && activity != null)
		{
			if(progressDialog!=null && progressDialog.isShowing() == true){
				Common.traceLog('d', "Main", "dismiss dialog= " + progressDialog);
				progressDialog.dismiss();
			}

			// CACHE_ONLY binds the cached items without starting another fetch.
			activity.loadCurrentCategory(Main$BindMode.CACHE_ONLY, false);
		}
	}

	@Override
	protected void onCancelled() {
		Common.traceLog('d', "Main", "this= " + this + " mActivity= " + activity);

		super.onCancelled();

		if(progressDialog!=null && progressDialog.isShowing() == true){
			Common.traceLog('d', "Main", "dismiss dialog= " + progressDialog);
			progressDialog.dismiss();
		}

		if(activity != null && backOnCancel)
			activity.goBack();
		else if(activity != null)
			activity.loadCurrentCategory(Main$BindMode.CACHE_ONLY, false);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		Common.traceLog('d', "Main", "dialog= " + progressDialog);
		if(activity == null)
			return;

		progressDialog = new ProgressDialog(activity);
		Common.traceLog('d', "Main", "resource.cateID= " + activity.appState.currentCateId);
		// 10000 is the home category
		if( activity.appState.currentCateId == 10000 )
			progressDialog.setTitle(R.string.app_name);
		else
			progressDialog.setTitle(activity.appState.currentCate.getTitle());

		progressDialog.setMessage(activity.getString(R.string.progress_msg));
		progressDialog.setIndeterminate(true);
		// Unlike the category fetch, this dialog is cancellable even on the home category.
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener( new ContentLoadCancelListener(this) );
		progressDialog.show();
		Common.traceLog('d', "Main", "show dialog= " + progressDialog);
	}
}
