/*
 * Shows the user's collected books in a list that switches between a local database copy and a
 * server copy fetched over HTTP. onCreate loads the local list and opens a loading dialog, and
 * onCreateView wires the tabs and the edit toggle and then fills the adapter after a one-second
 * delay. One Handler takes two message codes: 0 carries a fetched server list and 60 carries a
 * list index to remove. mIsNet chooses which list the display, clicks and removals use, and
 * mIsEdit blocks item navigation while delete mode is on.
 */
package com.velrelor.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrelor.VelrelorApplication;
import com.velrelor.MainActivity;
import com.velrelor.adapter.ListFragmentAdapter;
import com.velrelor.app.velrelor.R;
import com.velrelor.dialog.LoadFragmentDataDialog;
import com.velrelor.entity.Book;
import com.velrelor.manager.ClickListenManager;
import com.velrelor.manager.CollectManager;
import com.velrelor.manager.HttpManager;
import com.velrelor.manager.SharedPreManager;
import com.velrelor.manager.ShowManager;
import com.velrelor.util.Common;
import com.velrelor.util.FragmentUri;
import com.velrelor.util.HttpMode;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyCollectFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	private TextView mEditView, mBarNet, mBarLocal;

	private ListView mListView;

	/**
	 * True while delete mode is shown; onItemClick ignores taps then, and doEdit flips it.
	 */
	private boolean mIsEdit = false;

	private ListFragmentAdapter mAdapter;

	private ClickListenManager.OnVelrelorItemClickListen mClickListen;

	private CollectManager mDbManager;

	private ProgressDialog mLoading;

	private ArrayList<Book> mListLocal, mListNet;

	/**
	 * Selects mListNet when true and mListLocal when false, for display, clicks and removal alike.
	 */
	private boolean mIsNet = false;

	private SharedPreManager mPreManager;

	/**
	 * Starts at -1 and is re-read from preferences before each server call; only values above zero
	 * count as logged in.
	 */
	private int mUserId = -1;

	private List<NameValuePair> params = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnVelrelorItemClickListen, or this cast throws
		// ClassCastException.
		mClickListen = (ClickListenManager.OnVelrelorItemClickListen) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_collect, null);
		mEditView = (TextView) view.findViewById(R.id.txtview_edit_collect);
		mListView = (ListView) view.findViewById(R.id.listView_collect);
		mBarNet = (TextView) view.findViewById(R.id.txtview_net_collect);
		mBarLocal = (TextView) view.findViewById(R.id.txtview_local_collect);
		mBarNet.setOnClickListener(this);
		mBarLocal.setOnClickListener(this);
		mEditView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doEdit();
			}
		});
		mListView.setOnItemClickListener(this);
		// initData has already run in onCreate, so a null list here means the database returned
		// null rather than an unloaded field.
		if (mListLocal != null) {
			// The one-second delay keeps the loading dialog up before the list or the no-data
			// toast appears.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mLoading != null) {
						mLoading.dismiss();
					}
					if (mListLocal.size() > 0) {
						mAdapter.setList(mListLocal);
						mListView.setAdapter(mAdapter);
					} else {
						ShowManager.showToast(getActivity(), R.string.load_nodata);
					}
				}
			}, 1000);
		} else {
			mLoading.dismiss();
			ShowManager.showToast(getActivity(), R.string.load_fail);
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity is usable here because onAttach has already run.
		initData();
		mPreManager = new SharedPreManager(getActivity());
	}

	private void initData() {
		mAdapter = new ListFragmentAdapter(getActivity(), getActivity());
		mDbManager = new CollectManager(getActivity());
		mListLocal = new ArrayList<Book>();
		mListNet = new ArrayList<Book>();
		mLoading = new ProgressDialog(getActivity());
		mLoading.setMessage(getResources().getString(R.string.load_loading));
		mLoading.setCancelable(false);
		mLoading.show();
		// Replaces the empty list created above, so mListLocal may become null if the database
		// returns null.
		mListLocal = mDbManager.getBooks();
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 60 carries the Integer position of the row to delete, in whichever list mIsNet
			// selects.
			case 60: {
				int index = (Integer) msg.obj;
				doRemove(index);
			}
				break;
			// Code 0 is the reply from the LoadFragmentDataDialog started in getListFromNet; a
			// null payload leaves the adapter's list as it was but sets mListNet to null.
			case 0:
				mListNet = (ArrayList<Book>) msg.obj;
				if (mListNet != null) {
					if (mListNet.size() > 0) {
						mAdapter.setList(mListNet);
						mListView.setAdapter(mAdapter);
					} else {
						ShowManager.showToast(getActivity(), R.string.load_nodata);
					}
				}
				mAdapter.notifyDataSetChanged();
				break;
			}
		};
	};

	/**
	 * In server mode this posts a removal request and drops the row only when the reply has result
	 * 1; in local mode the row is dropped only if the database reports a deletion.
	 */
	private void doRemove(final int index) {
		if (mIsNet) {
			mUserId = mPreManager.getInt(SharedPreManager.USER_KEY);
			int showNet = R.string.collect_remove_fail;
			if (mUserId > 0) {
				final String url = VelrelorApplication.getInstance().getUriUtil().getRemoveCollectUrl();
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("mainkey", "YOUR_MAIN_KEY"));
				params.add(new BasicNameValuePair("userid", mUserId + ""));
				params.add(new BasicNameValuePair("goodsid", mListNet.get(index).getId() + ""));
				params.add(new BasicNameValuePair("cid", mListNet.get(index).getCategoryId() + ""));
				// The request runs off the UI thread; its reply is handled back on mHandler.
				new Thread() {
					@Override
					public void run() {
						HttpManager httpManager = new HttpManager();
						// A null result is treated as a failure and falls through to the
						// collect_remove_fail toast.
						final String result = httpManager.getParseResult(HttpMode.POST, url, params);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								int showNet = R.string.collect_remove_fail;
								if (result != null) {
									try {
										JSONObject obj = new JSONObject(result);
										if (obj != null && obj.has("result")) {
											// Any JSON parse error lands in the catch, so the fail
											// toast is kept.
											if (obj.getInt("result") == 1) {
												mListNet.remove(index);
												mAdapter.notifyDataSetChanged();
												showNet = R.string.collect_remove;
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								ShowManager.showToast(getActivity(), showNet);
								mAdapter.notifyDataSetChanged();
							}
						});
					}
				}.start();
				// Returning here skips the trailing notifyDataSetChanged, which the posted
				// runnable performs once the reply arrives.
				return;
			} else {
				// A user id of zero or less means not logged in, so no request is sent.
				showNet = R.string.collect_needtologin;
			}
			ShowManager.showToast(getActivity(), showNet);
		} else {
			boolean isDeleted = mDbManager.removeBook(mListLocal.get(index).getId());
			if (isDeleted) {
				mListLocal.remove(index);
				ShowManager.showToast(getActivity(), R.string.collect_remove);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private void doEdit() {
		// The adapter receives the new state before mIsEdit flips: from false, setDelete(true) is
		// called, the edited icon is shown and mIsEdit becomes true.
		mAdapter.setDelete(mIsEdit ? false : true, mHandler);
		mAdapter.notifyDataSetChanged();
		Drawable drawable;
		String show;
		if (mIsEdit) {
			drawable = getActivity().getResources().getDrawable(R.drawable.icon_editremove);
			show = getActivity().getResources().getString(R.string.collect_edit);
			mIsEdit = false;
		} else {
			drawable = getActivity().getResources().getDrawable(R.drawable.icon_edited_remove);
			show = getActivity().getResources().getString(R.string.collect_edited);
			mIsEdit = true;
		}
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mEditView.setCompoundDrawables(drawable, null, null, null);
		mEditView.setText(show);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps open a book only outside delete mode, so a tap meant for deletion does not also
		// navigate.
		if (!mIsEdit) {
			int bookId, cid, ccash;
			if (mIsNet) {
				bookId = mListNet.get(position).getId();
				cid = mListNet.get(position).getCategoryId();
				ccash = mListNet.get(position).getCategoryCash();
			} else {
				bookId = mListLocal.get(position).getId();
				cid = mListLocal.get(position).getCategoryId();
				ccash = mListLocal.get(position).getCategoryCash();
			}
			// The host activity receives the book id, category id and category cash of the tapped
			// row, tagged as coming from the collector screen.
			mClickListen.setOnListItemClickListen(FragmentUri.Collector, bookId, cid, ccash, 0);
		}
	}

	public void getListFromNet() {
		// Both the network and a positive stored user id are required, and the result arrives
		// later as message 0 on mHandler.
		if (Common.checkNetWorkState(getActivity())) {
			mUserId = mPreManager.getInt(SharedPreManager.USER_KEY);
			if (mUserId > 0) {
				String url = VelrelorApplication.getInstance().getUriUtil().getCollectsUrl();
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("mainkey", "YOUR_MAIN_KEY"));
				params.add(new BasicNameValuePair("language", "cn"));
				params.add(new BasicNameValuePair("userid", mUserId + ""));
				LoadFragmentDataDialog mDataDialog = new LoadFragmentDataDialog(getActivity(),
						R.string.load_loading, R.string.load_fail);
				mDataDialog.setParams(params);
				mDataDialog.initDialog(mHandler, LoadFragmentDataDialog.ReturnMode.Books);
				mDataDialog.execute(url);
			} else {
				ShowManager.showToast(getActivity(),
						getResources().getString(R.string.collect_needtologin));
			}
		} else {
			ShowManager.showNetDialog(getActivity());
		}
	}

	@Override
	public void onClick(View view) {
		// Offline, a tap on the local tab does nothing and a tap on the server tab shows the
		// network dialog.
		if (Common.checkNetWorkState(getActivity())) {
			// Forcing true here makes the doEdit call below toggle it back to false, so every tab
			// switch leaves delete mode off.
			mIsEdit = true;
			String title = getActivity().getResources().getString(R.string.collect_local);
			switch (view.getId()) {
			case R.id.txtview_local_collect:
				mLoading.show();
				// The old list is cleared before being replaced with a fresh database read.
				if (mListLocal != null)
					mListLocal.clear();
				mListLocal = mDbManager.getBooks();
				mIsNet = false;
				setTitleView(false, true);
				title = getActivity().getResources().getString(R.string.collect_local);
				break;
			case R.id.txtview_net_collect:
				if (mListLocal != null)
					mListLocal.clear();
				mIsNet = true;
				setTitleView(true, false);
				title = getActivity().getResources().getString(R.string.collect_net);
				getListFromNet();
				break;
			}
			TextView titleBar = (TextView) getActivity().findViewById(R.id.actionbar_title);
			titleBar.setText(title);
			// The title is stored under the collector key in MainActivity's name map as well as
			// shown in the action bar.
			MainActivity.mListNameMap.put(FragmentUri.Collector, title);
			doEdit();
			// In server mode the request's own dialog shows progress, so the shared dialog is
			// closed at once; the delayed runnable only refreshes the local list.
			if (mIsNet) {
				mLoading.dismiss();
			}
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mLoading.dismiss();
					if (!mIsNet) {
						if (mListLocal != null) {
							if (mListLocal.size() > 0) {
								mAdapter.setList(mListLocal);
							} else {
								mAdapter.setList(mListLocal);
								ShowManager.showToast(getActivity(), R.string.load_nodata);
							}
						} else {
							ShowManager.showToast(getActivity(), R.string.load_fail);
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			}, 1000);
		} else {
			if (view.getId() == R.id.txtview_net_collect) {
				ShowManager.showNetDialog(getActivity());
			}
		}
	}

	/**
	 * 根据选择设置标题栏
	 */
	public void setTitleView(boolean net, boolean local) {
		// The selected tab gets the bg_tab background and stops taking clicks, so it cannot be
		// reloaded by tapping it again; the other tab is transparent and clickable.
		mBarNet.setClickable(!net);
		mBarNet.setBackgroundDrawable(getResources().getDrawable(
				net ? R.drawable.bg_tab : R.color.transparent));
		mBarLocal.setClickable(!local);
		mBarLocal.setBackgroundDrawable(getResources().getDrawable(
				!local ? R.color.transparent : R.drawable.bg_tab));
	}
}
