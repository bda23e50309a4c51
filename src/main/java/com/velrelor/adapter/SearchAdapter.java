/*
 * List adapter for Book search results that shows each title and cover, with covers loaded through
 * its own ImageCache. clear drops the list and notifies observers so the shown results empty out.
 */
package com.velrelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrelor.app.velrelor.R;
import com.velrelor.cache.ImageCache;
import com.velrelor.entity.Book;
import com.velrelor.http.API;

public class SearchAdapter extends VelrelorAdapter<Book> {

	private ImageCache mCache = new ImageCache();
	private Context m_context ;
	
	public SearchAdapter(Context context, Activity activity) {
		super(context, activity);
	}
	
	public void clear(){
		mList = null;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// A fresh row is inflated on each call and the passed-in view is never reused, so no old
		// content carries over, at the cost of one inflate per row shown.
		contentView = LayoutInflater.from(mContext).inflate(
				R.layout.item_searchlist, null);
		ImageView imgView = (ImageView) contentView.findViewById(R.id.imgview_cover_search);
		TextView titleView = (TextView) contentView.findViewById(R.id.txtview_title_search);
		Book item = mList.get(position);
		titleView.setText(item.getName());
		mCache.loadImage(mList.get(position).getCover(), imgView, API.ROOT_IMG);
		return contentView;
	}

}
