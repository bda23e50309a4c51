/*
 * Runs a catalogue search for a query and a user id, stores the results as the search list in
 * DataCache, then shows the search-results page. The query lives in a static field, so
 * getQueryString returns the text of the most recently constructed search, which updateHeader puts
 * in its title. doInBackground returns the number of results, 0 for a null reply and -1 when the
 * request threw; onPostExecute clears appState.searchTask, switches to the results page and shows
 * a toast when nothing was found.
 */
package com.velrelor;

import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.velrelor.entity.Cate_info;
import com.velrelor.net.Client;
import com.velrelor.util.DataCache;
import com.velrelor.util.DeviceConfig;

import java.util.concurrent.CancellationException;

public class Main$GetSearchResults extends AsyncTask<String, Void, Integer>
{
	/**
	 * Shared by all instances; each new task overwrites it.
	 */
	private static String queryString = null;

	private Main activity = null;
	private ProgressDialog progressDialog = null;
	private boolean autoNavigate = true;


	private Main$GetSearchResults() {
		super();
	}

	public Main$GetSearchResults(Main activity, String query, boolean autoNavigate) {
		super();
		this.activity = activity;
		this.autoNavigate = autoNavigate;
		queryString = query;
	}

	public static String getQueryString() {
		return queryString;
	}

	public void attachActivity(Main activity) {
		this.activity = activity;
	}

	public void detachActivity() {
		this.activity = null;
	}

	@Override
	protected Integer doInBackground(String... userId) {
		return searchCates(userId);
	}

	private Integer searchCates(String... userId) {
		Thread.currentThread().setName(this.toString());
		Cate_info[] clist = null;

		try {
			// Only the first argument is used as the user id; it is null when the search intent
			// carried no app data.
			clist = Client.getMySearchResultList(activity.getResources(), queryString, userId[0],
					DeviceConfig.getLanguage() );
			// Stored even when null, replacing the previous results.
			DataCache.setQueryResultList(clist);
		} catch(CancellationException e){
			e.printStackTrace();
			return -1;
		}catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		// e.g. 7 results give 7 and a null reply gives 0; onPostExecute treats 0 and -1 alike as
		// an empty search.
		return clist!=null ? clist.length : 0;
	}

	@Override
	protected void onProgressUpdate(Void... info) {
		if (isCancelled())
			return;
	}

	@Override
	protected void onPostExecute(Integer listCount) {
		if(activity != null) {
			if (progressDialog != null && progressDialog.isShowing() == true) {
				progressDialog.dismiss();
			}

			activity.appState.searchTask = null;
			// The page is switched before the toast, so the message appears over the emptied list.
			this.activity.goToQueryResultPage();
			if (listCount <= 0) {
				activity.sendToast(
						BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_action_search_tt_990099),
						activity.getText(R.string.search_query_label).toString()
								+ ": " + queryString + "\n"
								+ activity.getText(R.string.search_result_empty).toString());
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		if (progressDialog != null && progressDialog.isShowing() == true) {
			progressDialog.dismiss();
		}

		if (activity != null) {
			// Clears the task reference so a later search starts fresh; the cached results stay as
			// they were.
			this.activity.appState.searchTask = null;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (activity == null)
			return;

		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle(activity.getString(R.string.searching_title) + ": " + queryString);
		progressDialog.setMessage(activity.getString(R.string.progress_msg));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new SearchCancelListener(this));
		progressDialog.show();
	}


}
