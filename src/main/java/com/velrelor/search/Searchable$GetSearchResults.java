package com.velrelor.search;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.velrelor.Main;
import com.velrelor.R;
import com.velrelor.net.Client;
import com.velrelor.util.DataCache;
import com.velrelor.util.DeviceConfig;

import java.util.concurrent.CancellationException;

/**
 * Fetches the search results for a query and stores them in DataCache.
 * 
 */
public class Searchable$GetSearchResults extends AsyncTask {

	/**
	 * While null, the UI callbacks skip all dialog and navigation work.
	 */
	private Searchable activity = null; // the attached activity, if any

	private ProgressDialog progressDialog = null;

	private boolean showProgress = true;

	private String query = null;

	@SuppressWarnings("unused")
	private Searchable$GetSearchResults() {
	};

	/**
	 * Constructor with activity, search query and progress flag.
	 */
	public Searchable$GetSearchResults(Searchable activity, String query, boolean showProgress) {
		this.activity = activity;
		this.showProgress = showProgress;
		this.query = query;
	}

	/**
	 * Fetch the search results. Return true if they were fetched and stored.
	 **/
	private Boolean fetchResults(String... urlStrings) {
		Thread.currentThread().setName(this.toString());
		try {
			// Only the first URL argument is used. Any failure, including cancellation, returns
			// FALSE before the cache is set.
			DataCache.setQueryResultList(Client.getMySearchResultList(activity.getResources(), query, urlStrings[0], DeviceConfig.getLanguage()));

		} catch (CancellationException cex) {
			cex.printStackTrace();
			return Boolean.FALSE;
		} catch (Exception ex) {
			ex.printStackTrace();
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}

	/**
	 * Attach and activity to the async task.
	 * 
	 * @param activity
	 */
	public void attachActivity(Searchable activity) {
		this.activity = activity;
	}

	/**
	 * Detach the activity of from the async task.
	 */
	public void detachActivity() {
		this.activity = null;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchResults((String[])params);
	}

	/**
	 * On cancellation the progress dialog is dismissed and the attached activity is finished.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (activity != null) {
			activity.finish();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// Requires the activity's parent to be a Main. A failed fetch opens no result page.
		if (activity != null) {
			if (this.progressDialog != null && this.progressDialog.isShowing())
				this.progressDialog.dismiss();			
			if (Boolean.TRUE.equals(result))
				((Main)activity.getParent()).goToQueryResultPage();
			activity.finish();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (activity != null && showProgress) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle(activity.getString(R.string.searching) + ": " + this.query);
			progressDialog.setMessage("Robin: "  + activity.getString(R.string.progress_msg));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			// Cancelling the dialog hands this task to SearchCancelListener.
			progressDialog.setOnCancelListener(new SearchCancelListener(this));
			progressDialog.show();
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		isCancelled();
	}

}
