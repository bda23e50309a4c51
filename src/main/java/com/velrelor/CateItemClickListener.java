/*
 * Dispatches a tap on a category row by the row's Cate_info: link rows start WebViewActivity with
 * the row's address as the intent data, and other rows go through Main's pending-category path.
 */
package com.velrelor;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.velrelor.entity.Cate_info;
import com.velrelor.util.Common;

/**
 * A tap on a category row: a link row opens its address in WebViewActivity, as Main's web page
 * does; any other row becomes the pending category and is opened.
 */
public class CateItemClickListener implements AdapterView.OnItemClickListener {
	private final Main main;

	public CateItemClickListener(Main main) {
		this.main = main;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cate_info cateInfo = (Cate_info) main.cateListAdapter.getItem(position);
		Common.traceLog('d', "Main", "position= " + position + " " + cateInfo);
		if (cateInfo.isUrl()) {
			Intent intent = new Intent();
			intent.setClass(main, WebViewActivity.class);
			intent.setData(Uri.parse(cateInfo.getUrl()));
			intent.putExtra(Intent.EXTRA_TEXT, 10000);
			main.startActivity(intent);
			// The new page slides up while Main stays in place.
			main.overridePendingTransition(R.anim.push_up_in, R.anim.stay);
		} else {
			// The row becomes Main's pendingCateInfo before the static openPendingCate runs on
			// Main.
			main.pendingCateInfo = cateInfo;
			Main.openPendingCate(main);
		}
	}
}
