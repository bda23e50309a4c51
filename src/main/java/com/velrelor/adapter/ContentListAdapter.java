/*
 * Binds an array of Content_info items to compact rows showing the title and a playing icon for
 * the item whose ID equals playNowId. Each row's child views are cached in a holder stored under
 * tag key 764863209 and reused when the row is recycled. setPlayNowID, clearPlayNowID, addItem and
 * clear update the shared state and redraw, while setList only swaps the array.
 */
package com.velrelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrelor.R;
import com.velrelor.entity.Content_info;
import com.velrelor.util.Common;
import com.velrelor.util.Const;

import java.util.ArrayList;
import java.util.List;

public class ContentListAdapter extends BaseAdapter implements Const {
	private LayoutInflater layoutInflater;
	private Context context;
	private Content_info[] contentItems;
	/**
	 * -1 means nothing is marked as playing; getView compares it with each item's getID.
	 */
	private int playNowId = -1;

	private class ContentViewHolder {
		    ImageView coverView;
		    TextView titleView;
		    ImageView playingIconView;		
		}
	
	public ContentListAdapter(Context _context) {
		layoutInflater = LayoutInflater.from(_context);
		context = _context;
	}		
	
	@Override
	public int getCount() {
		return (contentItems == null) ? 0 : contentItems.length;
	}

	@Override
	public Object getItem(int i) {
		return ((i >= getCount()) || (i < 0)) ? null : contentItems[i];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ContentViewHolder contentViewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.content_list_item, null);
			contentViewHolder = new ContentViewHolder();
			contentViewHolder.coverView = (ImageView) convertView.findViewById(R.id.content_cover);
			contentViewHolder.titleView = (TextView) convertView.findViewById(R.id.content_title);
			contentViewHolder.playingIconView = (ImageView) convertView.findViewById(R.id.content_playing_icon);
			convertView.setTag(764863209, contentViewHolder);
		} else {
			// A recycled row reuses its holder, and its content is rebound below.
			contentViewHolder = (ContentViewHolder) convertView.getTag(764863209);
		}
		
		Content_info content = contentItems[index];
				
		ImageView playingIconView = contentViewHolder.playingIconView;
		// Visibility is set in both branches because a recycled row may have shown the icon for
		// another item.
		if (playNowId == content.getID()) {
			playingIconView.setVisibility(View.VISIBLE);
		} else {
			playingIconView.setVisibility(View.GONE);
		}
		
		TextView ivTitle = contentViewHolder.titleView;
		convertView.setBackgroundResource(R.color.row_bg_color);
			ivTitle.setText(content.getTitle());
		return convertView;
	}
	
	/**
	 * Matches when the item count and the first item's category id both equal the arguments. A
	 * null or empty list never matches.
	 */
	public boolean isSameAdaptor(int cate_id, int content_size) {
			if (contentItems == null || contentItems.length == 0) {
				return false;
			} else {
				return ((content_size == getCount()) && (cate_id == contentItems[0].getCateID()));
			}
	}

	/**
	 * Builds a new array from the current items plus content; null content only recopies, and an
	 * empty result leaves everything unchanged without a redraw.
	 */
	public void addItem(Content_info content){
		List<Content_info> newContentList = new ArrayList<Content_info>();
		if (contentItems != null) {
			for (Content_info prevContent : contentItems) {
				newContentList.add(prevContent);
			}	
		}
		if (content != null) {
			newContentList.add(content);
		}
		if (!newContentList.isEmpty()) {
			contentItems = newContentList.toArray(new Content_info[0]);
			notifyDataSetChanged();
		} 
	}

	/**
	 * Stores the caller's array as-is and does not redraw; rows change on the next notify, e.g.
	 * from reDataSetChanged.
	 */
	public void setList(Content_info[] list) {
		this.contentItems = list;
	}

	public Content_info[] getAllItem() {
		return contentItems;
	}
	
	/**
	 * Redraws only on a change, so repeated calls with the same id do nothing.
	 */
	public void setPlayNowID (int _playNowId){
	       if (playNowId != _playNowId){
	           playNowId = _playNowId;
	           notifyDataSetChanged();
	       }
	   }
	    
	public void clearPlayNowID () {
			playNowId = -1;
			notifyDataSetChanged();
		}
	    
   /**
    * Afterwards getCount is 0 and isSameAdaptor returns false.
    */
   public void clear () {
           contentItems = null;
           notifyDataSetChanged();
	}
   
   /**
    * Writes a debug trace line through Common.traceLog, then redraws all rows.
    */
   public void reDataSetChanged(){
	   Common.traceLog('d',"ALEX","");
	   this.notifyDataSetChanged();
   }	
}
