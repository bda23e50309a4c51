/*
 * List adapter for News items that shows each item's name and cover image. Covers go through an
 * ImageCache owned by this adapter, with API.ROOT_IMG passed as the folder name for saved files.
 * Each inflated row keeps its views in a ViewHolder stored as the view tag, so recycled rows skip
 * findViewById.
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
import com.velrelor.entity.News;
import com.velrelor.http.API;

public class NewsAdapter extends VelrelorAdapter<News> {
	
	private ImageCache mImageCache = new ImageCache();

	public NewsAdapter(Context context, Activity activity) {
		super(context, activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_newsfragment, null);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView
					.findViewById(R.id.imageview_cover_news);
			holder.name = (TextView) convertView
					.findViewById(R.id.txtview_name_news);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// When the cover is not cached, loadImage blanks the image before fetching, so a recycled
		// row does not keep showing the previous item's cover.
		mImageCache.loadImage(mList.get(position).getCover(), holder.cover, API.ROOT_IMG);
		holder.name.setText(mList.get(position).getName());
		return convertView;
	}


	class ViewHolder {
		ImageView cover;
		TextView name;
	}
}
