/*
 * Fetches one category's child list from the server on a background thread and redraws Main from
 * the cache once it arrives. onPreExecute shows a progress dialog titled after the current
 * category. doInBackground calls Client.getGroupList and stores a non-empty result in DataCache.
 * onPostExecute dismisses the dialog and calls loadCurrentCategory with CACHE_ONLY, so the list is
 * bound from the cache rather than from the task's result. A user cancel goes through onCancelled,
 * which either calls goBack or redraws the cache; attachActivity and detachActivity swap the
 * activity so UI callbacks reach the live one or skip their work while it is null.
 */
package com.velrelor;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.velrelor.entity.Cate_info;
import com.velrelor.net.Client;
import com.velrelor.util.Common;
import com.velrelor.util.DataCache;
import com.velrelor.util.DeviceConfig;

public class Main$GetCateList extends AsyncTask<Integer, Void, Boolean> {
	Main activity = null;
	private ProgressDialog progressDialog;
	/**
	 * When true, cancelling the dialog steps back one category level instead of redrawing the
	 * current one.
	 */
	private boolean	backOnCancel;

	public Main$GetCateList() {
		super();
		Common.traceLog('d', "Main", "");
	}

	public Main$GetCateList(Main activity, boolean backOnCancel) {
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
	protected Boolean doInBackground(Integer... categoryID) {
		return fetchCateList(categoryID);
	}

	private Boolean fetchCateList(Integer... categoryID) {
		Thread.currentThread().setName(this.getClass().getName());
		Cate_info[] clist = null;
		// Only the first id is read, so execute must pass at least one.
		int cateID = categoryID[0].intValue();

		Common.traceLog('d', "Main", "this= " + this + " cateID= " + cateID);
		try {
			clist = Client.getGroupList(activity.getResources(),
					cateID, DeviceConfig.getLanguage());
			// An empty or null reply leaves the cached list untouched.
			if(clist!=null && clist.length>0)	DataCache.AddUpdateCateList(clist);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Success means getGroupList returned an array, even an empty one; a null reply or an
		// exception thrown by getGroupList yields false.
		return clist!=null ? true : false;
	}

	@Override
	protected void onProgressUpdate(Void... info) {
		if (isCancelled())
			return;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Common.traceLog('d', "Main", "this= " + this + " mActivity= " + activity);
		if(!isCancelled())
		{
			if(activity != null){
				if(progressDialog!=null && progressDialog.isShowing() == true){
					Common.traceLog('d', "Main", "dismiss dialog= " + progressDialog);
					progressDialog.dismiss();
				}

				// CACHE_ONLY binds whatever DataCache holds, which is now the fetched list,
				// without starting another fetch.
				activity.loadCurrentCategory(Main$BindMode.CACHE_ONLY, false);
			}

			// On failure the exit dialog is shown on top of the cached redraw.
			if(!result && activity != null) activity.showDialog(Main.EXIT_APP_DIALOG);
		}
	}

	@Override
	protected void onCancelled() {
		Common.traceLog('d', "Main", "this= " + this + " mActivity= " + activity);

		super.onCancelled();

		// The dialog is absent when onPreExecute ran while no activity was attached.
		if(progressDialog!=null && progressDialog.isShowing() == true){
			Common.traceLog('d', "Main", "dismiss dialog= " + progressDialog);
			progressDialog.dismiss();
		}

		// backOnCancel chooses between leaving this category and redrawing its cached contents.
		if(activity != null && backOnCancel)
			activity.goBack();
		else if(activity != null)
			activity.loadCurrentCategory(Main$BindMode.CACHE_ONLY, false);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		Common.traceLog('d', "Main", "dialog= " + progressDialog);
		if(activity == null) return;

		progressDialog = new ProgressDialog(activity);
		Common.traceLog('d', "Main", "resource.cateID= " + activity.appState.currentCateId);
		// 10000 is the home category
		if( activity.appState.currentCateId == 10000 )
			progressDialog.setTitle(R.string.app_name);
		else
			progressDialog.setTitle(activity.appState.currentCate.getTitle());

		progressDialog.setMessage(activity.getString(R.string.progress_msg));
		progressDialog.setIndeterminate(true);
		// The user can't dismiss the home list's fetch; other categories get a cancellable dialog
		// whose listener is built on this task and leads to onCancelled.
		if( activity.appState.currentCateId == 10000 )
		{
			progressDialog.setCancelable(false);
		}else
		{
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener( new CateLoadCancelListener(Main$GetCateList.this) );
		}
		progressDialog.show();
		Common.traceLog('d', "Main", "show dialog= " + progressDialog);
	}
}
