/*
 * Lists the user's purchase records fetched from the server. onCreate builds the adapter and the
 * loading dialog and requests the list when the network is up. LoadFragmentDataDialog in Paid mode
 * delivers the parsed list to mHandler as message 0, which binds it to the ListView. Item clicks
 * read the tapped record but take no action for any type.
 */
package com.velrelor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velrelor.VelrelorApplication;
import com.velrelor.adapter.BuyRecordAdapter;
import com.velrelor.app.velrelor.R;
import com.velrelor.dialog.LoadFragmentDataDialog;
import com.velrelor.entity.BuyRecordInfo;
import com.velrelor.manager.ClickListenManager;
import com.velrelor.manager.SharedPreManager;
import com.velrelor.manager.ShowManager;
import com.velrelor.util.Common;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PaidFragment extends Fragment implements AdapterView.OnItemClickListener {

	public static final String TAG = PaidFragment.class.getSimpleName();

	private LoadFragmentDataDialog mDataDialog;;

	private ArrayList<BuyRecordInfo> mList;

	private BuyRecordAdapter mAdapter;

	private ListView mListView;

	private ClickListenManager.OnVelrelorItemClickListen mClickListen;

	private SharedPreManager mPreManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_paid, null);
		mListView = (ListView) view.findViewById(R.id.listview_paid);
		mListView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnVelrelorItemClickListen, or this cast throws
		// ClassCastException.
		mClickListen = (ClickListenManager.OnVelrelorItemClickListen) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// doPaidList reads the user id through this manager, so it must exist before the request
		// below.
		mPreManager = new SharedPreManager(getActivity());
		mDataDialog = new LoadFragmentDataDialog(getActivity(), R.string.load_loading,
				R.string.load_fail);
		mAdapter = new BuyRecordAdapter(getActivity(), getActivity());
		mList = new ArrayList<BuyRecordInfo>();
		// This dialog is replaced by a new one each time doPaidList runs.
		mDataDialog.initDialog(mHandler, LoadFragmentDataDialog.ReturnMode.Paid);
		if (Common.checkNetWorkState(getActivity())) {
			doPaidList();
		} else {
			ShowManager.showNetDialog(getActivity());
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A null payload leaves the ListView as it was; an empty list shows the no-data
				// toast instead.
				mList = (ArrayList<BuyRecordInfo>) msg.obj;
				if (mList != null) {
					if (mList.size() > 0) {
						mAdapter.setList(mList);
						mListView.setAdapter(mAdapter);
					} else {
						ShowManager.showToast(getActivity(), R.string.load_nodata);
					}
				}
				break;
			}
		};
	};

	public void doPaidList() {
		// The stored id is sent as uid without a login check, whatever value it holds.
		int userId = mPreManager.getInt(SharedPreManager.USER_KEY);
		String url = VelrelorApplication.getUriUtil().getBuyRecord();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mainkey", "YOUR_MAIN_KEY"));
		params.add(new BasicNameValuePair("language", "cn"));
		params.add(new BasicNameValuePair("uid", userId + ""));
		mDataDialog = new LoadFragmentDataDialog(getActivity(), R.string.load_loading,
				R.string.load_fail);
		mDataDialog.initDialog(mHandler, LoadFragmentDataDialog.ReturnMode.Paid);
		mDataDialog.setParams(params);
		mDataDialog.execute(url);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The value returned here is not used.
		mList.get(position).getCid();
		// no record type opens a detail view yet
		switch (mList.get(position).getType()) {
		default:
			break;
		}
	}

}
