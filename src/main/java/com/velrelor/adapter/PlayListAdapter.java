/*
 * Playlist adapter that numbers each Album row from 1 and marks the row of the player's selected
 * track. Each getView call asks the application's PlayerEngine for the selected track and whether
 * it is playing, so notifyDataSetChanged after a track or play-state change is enough to move or
 * refresh the marker. The marked row swaps its number for a play or pause icon and turns both
 * texts orange; other rows go back to the normal color list.
 */
package com.velrelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrelor.VelrelorApplication;
import com.velrelor.app.velrelor.R;
import com.velrelor.entity.Album;
import com.velrelor.media.PlayerEngine;

public class PlayListAdapter extends VelrelorAdapter<Album> {

	private LayoutInflater mInflater;
	/**
	 * Position of the selected track in mList; it is recomputed on every getView call.
	 */
	private int mCurrentIndex=-1;
	
	public PlayListAdapter(Context context, Activity activity) {
		super(context, activity);
		mInflater = LayoutInflater.from(context);
	}

	private PlayerEngine getPlayerEngine(){
		return VelrelorApplication.getInstance().getPlayerEngineInterface();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		Album selectTrack = getPlayerEngine().getPlaylist().getSelectedTrack();
		// indexOf compares with equals; if the selected track is not in mList the result is -1 and
		// no row is marked.
		mCurrentIndex = mList.indexOf(selectTrack);
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_playlist, null);
			holder.index = (TextView) convertView.findViewById(R.id.txtview_index_playlist);
			holder.title = (TextView) convertView.findViewById(R.id.txtview_title_playlist);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.index.setText(""+(position+1));
		holder.title.setText(mList.get(position).getName());
		if(position == mCurrentIndex){
			// The number is blanked so only the icon shows in the index column.
			holder.index.setText("");
			boolean isPlay = getPlayerEngine().isPlaying();
			Drawable img;
			if(isPlay) {
				img = mContext.getResources()
						.getDrawable(R.drawable.icon_play_playlist);
			}else {
				img = mContext.getResources()
						.getDrawable(R.drawable.icon_pause_playlist);
			}
			// setCompoundDrawables draws nothing without bounds, so the icon is made a square the
			// size of the title text, e.g. 42 px text gives a 42 by 42 icon.
			img.setBounds(0, 0, (int)holder.title.getTextSize(), (int)holder.title.getTextSize());
			holder.index.setCompoundDrawables(img, null, null, null);
			
			holder.title.setTextColor(mContext.getResources().getColor(R.color.Orange));
			holder.index.setTextColor(mContext.getResources().getColor(R.color.Orange));
		}else{
			// A recycled row may have been the marked row, so the icon and colors are reset here.
			holder.title.setTextColor(mContext.getResources().getColorStateList(R.drawable.textview_style));
			holder.index.setCompoundDrawables(null, null, null, null);
			holder.index.setTextColor(mContext.getResources().getColorStateList(R.drawable.textview_style));
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView title;
		TextView index;
	}

}
