/*
 * Supplies ListView rows for an array of Cate_info items in two layouts: a compact row reused
 * through a holder, and a full-detail expanded row inflated fresh for the expanded position or
 * when the array holds a single item. getView picks the layout, then fills cover, title, price,
 * description, author and a purchased or link icon, reading purchase state from
 * PushSharePreference. expandedPosition, descriptionDisplayMode and collapsedMaxLines are shared
 * across binds. addItem, toggleExpandedView, clear and reDataSetChanged change this state or the
 * array and call notifyDataSetChanged to redraw, while setList and setDescriptionDisplayMode do
 * not redraw.
 */
package com.velrelor.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrelor.Main;
import com.velrelor.R;
import com.velrelor.entity.Cate_info;
import com.velrelor.util.Common;
import com.velrelor.util.Const;
import com.velrelor.util.EllipsizingTextView;
import com.velrelor.util.PushSharePreference;

import java.util.ArrayList;
import java.util.List;

public class CateListAdapter extends BaseAdapter implements Const {
	private Context context;
	private LayoutInflater layoutInflater;
	private Cate_info[] cateItems;
	private String[] purchasedCateIds;
	private PushSharePreference pushPreference;
	/**
	 * -1 means no row is expanded. setList and clear reset it to -1 and toggleExpandedView sets it.
	 */
	private int expandedPosition = -1;
	/**
	 * Chooses how many description lines compact rows show; ELLIPSIZED unless the second
	 * constructor or setDescriptionDisplayMode sets another mode.
	 */
	private DescriptionDisplayMode descriptionDisplayMode = DescriptionDisplayMode.ELLIPSIZED;
	/**
	 * ALL raises the compact row's line limit to 999, ALL_IF_ONLY_ONE does so only for a one-item
	 * array, and ELLIPSIZED keeps collapsedMaxLines.
	 */
	public enum DescriptionDisplayMode {
		ALL,
		ELLIPSIZED,
		ALL_IF_ONLY_ONE
	}
	/**
	 * Last line limit read from a description view that was below 999, so the collapsed limit
	 * survives recycled views that an ALL bind left at 999.
	 */
	private int collapsedMaxLines = 2;
	/**
	 * Caches the compact row's child views so a recycled row skips findViewById; it is stored on
	 * the row under tag key 987632568.
	 */
	private class CateViewHolder {
		    ImageView coverView;
		    TextView labelView;
		    TextView titleView;
		    TextView priceView;
		    EllipsizingTextView descriptionView;
		    TextView authorView;

		    ImageView purchasedIconView;
		}

	private int playNowId = -1;

	/**
	 * Purchased ids are read once here; clear and reDataSetChanged read them again.
	 */
	public CateListAdapter(Context _context) {
		context = _context;	
		layoutInflater = LayoutInflater.from(_context);

		pushPreference = new PushSharePreference(context);
		purchasedCateIds = pushPreference.getPurchasedCateIds();
	}

	public CateListAdapter(Context _context, DescriptionDisplayMode descriptionDisplayMode) {
		context = _context;
		layoutInflater = LayoutInflater.from(_context);
		this.descriptionDisplayMode = descriptionDisplayMode;
		pushPreference = new PushSharePreference(context);
		purchasedCateIds = pushPreference.getPurchasedCateIds();
	}

	@Override
	public int getCount() {
		return (cateItems == null) ? 0 : cateItems.length;
	}

	@Override
	public Object getItem(int i) {
		// Out-of-range positions, and any position while the array is null, yield null rather than
		// throwing.
		return ((i >= getCount()) || (i < 0)) ? null : cateItems[i];
	}

	@Override
	public long getItemId(int i) {
		// The position is the id; the adapter keeps no separate item key.
		return i;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		// With no array the method returns null.
		if (cateItems == null) {
			convertView = null;
		} else if (index == expandedPosition || cateItems.length == 1) {
			convertView = getViewWithSingleCate(index, null, parent);
		} else {
			// views from the expanded layout carry no holder and are not reused here
			if (convertView != null && convertView.getTag(987632568) == null) {
				convertView = null;
			}

			CateViewHolder cateViewHolder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.cate_list_item, null);
				cateViewHolder = new CateViewHolder();
				cateViewHolder.coverView = (ImageView) convertView.findViewById(R.id.cate_cover);
				cateViewHolder.labelView = (TextView)convertView.findViewById(R.id.cate_label);
				cateViewHolder.titleView = (TextView)convertView.findViewById(R.id.cate_title);
				cateViewHolder.priceView = (TextView)convertView.findViewById(R.id.cate_price);
				cateViewHolder.descriptionView = (EllipsizingTextView)convertView.findViewById(R.id.cate_description);
				cateViewHolder.authorView = (TextView)convertView.findViewById(R.id.cate_author);
				cateViewHolder.purchasedIconView = (ImageView)convertView.findViewById(R.id.cate_purchased_icon);
				convertView.setTag(987632568, cateViewHolder);
			} else {
				cateViewHolder = (CateViewHolder)convertView.getTag(987632568);
			}
			// Recycled compact rows keep the previous item's settings, so each branch below sets
			// both the on and off state of the views it touches.
			Cate_info cate = cateItems[index];
			if (cate != null){
				//Set Icon
				ImageView ivCover = cateViewHolder.coverView;
				// On the root page the raw bitmap is shown; elsewhere it goes through
				// Common.getShadeCornerBitmap with argument 2 and the cover is padded.
				if (Main.isRootPage) {
					ivCover.setImageBitmap(cate.getAvailableBmImg(context));
				} else {
					ivCover.setImageBitmap(Common.getShadeCornerBitmap(cate.getAvailableBmImg(context),2));
					ivCover.setPadding(8, -10, 8, -8);
				}
				TextView labelView = cateViewHolder.labelView;
				//Set Title
				TextView titleView = cateViewHolder.titleView;
				convertView.setBackgroundResource(R.color.row_bg_color);
				// URL items show the title as a link to cate.getUrl via Html.fromHtml; other items
				// show plain text.
				if (cate.isUrl()) {
					titleView.setText(
							Html.fromHtml("<b></b><a href=\"" + cate.getUrl() + "\">" + cate.getTitle() + "</a> "));
				} else {
					titleView.setText(cate.getTitle());
				}
				// Without a description the title grows to 1.4 times the label size, e.g. a 20px
				// label gives 28px, and gains padding; the else branch restores both for recycled
				// rows.
				if (cate.getDescription() == null) {
					float textSize = labelView.getTextSize();
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSize * 1.4));
                    titleView.setPadding(8,20,1,8);
				} else {
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelView.getTextSize());
					titleView.setPadding(0, 0, 0, 0);
				}
				//setPrice
				TextView priceView = cateViewHolder.priceView;
				priceView.setText(cate.getPriceString(context.getString(R.string.currency_word)));
				priceView.setVisibility(View.VISIBLE);
				//setDescription
				EllipsizingTextView descriptionView = cateViewHolder.descriptionView;
				if (cate.getDescription() != null) {
					descriptionView.setText(cate.getDescription());

					// Readings of 999 or more are the show-all value this method writes, so they
					// are not kept as the collapsed limit. Example: a layout limit of 2 is stored,
					// an ALL bind writes 999, and a later ELLIPSIZED bind on that recycled view
					// still restores 2.
					int maxLine = descriptionView.getMaxLines();
					if (maxLine < 999) {
						collapsedMaxLines = maxLine;
					}

					switch (descriptionDisplayMode){
					case ALL:
						descriptionView.setMaxLines(999);
						break;
					case ALL_IF_ONLY_ONE:
						if (cateItems.length == 1) {
							descriptionView.setMaxLines(999);
						} else {
							descriptionView.setMaxLines(collapsedMaxLines);
						}
						break;
					case ELLIPSIZED:
						descriptionView.setMaxLines(collapsedMaxLines);
					}

					descriptionView.setEllipsize(TextUtils.TruncateAt.END);
					descriptionView.setVisibility(View.VISIBLE);
				} else {
					descriptionView.setVisibility(View.GONE);
				}

				//set TextView of author

				TextView authorView = cateViewHolder.authorView;
				// Author text is hidden for URL items and for category id -1.
				if (cate.getCateID() == -1 || cate.isUrl()) {
					authorView.setVisibility(View.GONE);
				} else {			
					if ((cate.getAuthor() != null) || (cate.getSpeaker() != null)) {
						String authorInfo = "";
						// The author part ends with a newline so the speaker line sits beneath it;
						// a null or empty part adds nothing, e.g. only a speaker yields just the
						// speaker line.
						if ((cate.getAuthor() != null ) && !cate.getAuthor().equals("")) {
							authorInfo = context.getString(R.string.author_label) + ": " + cate.getAuthor() + "\n";
						}
						if ((cate.getSpeaker() != null ) && !cate.getSpeaker().equals("")) {
							authorInfo += context.getString(R.string.speaker_label) + ": " + cate.getSpeaker();
						}
						authorView.setText(authorInfo);
						authorView.setVisibility(View.VISIBLE);
					} else {
						authorView.setVisibility(View.GONE);						
					}
				}
				ImageView purchasedIconView = cateViewHolder.purchasedIconView;
				// URL items show the link icon; other items show the purchased icon only when the
				// preference helper reports the id purchased at bind time.
				if (cate.isUrl()) {
					purchasedIconView.setImageResource(R.drawable.link_icon);
					purchasedIconView.setVisibility(View.VISIBLE);
				} else {
					if (pushPreference.isCateIdPurchased(cate.getCateID())) {
						purchasedIconView.setImageResource(R.drawable.purchased_icon);
						purchasedIconView.setVisibility(View.VISIBLE);
					} else {
						purchasedIconView.setVisibility(View.GONE);
					}
				}
			}
		}

		return convertView;
	}

	/**
	 * Fills the expanded layout, which carries no holder, so each child view is looked up on every
	 * call. A new layout is inflated when convertView is null, which is what getView passes.
	 */
	public View getViewWithSingleCate(int index, View convertView, ViewGroup parent) {
		if (cateItems == null) {
			convertView = null;
		} else {
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.cate_list_item_expanded, null);
				convertView.setTag(756532469, null);
			}
			Cate_info cate = cateItems[index];
			if (cate != null) {
				//Set Icon
				ImageView ivCover = (ImageView) convertView.findViewById(R.id.cate_cover);
				// The expanded cover passes 10 to getShadeCornerBitmap rather than the compact
				// row's 2.
				ivCover.setImageBitmap(Common.getShadeCornerBitmap(cate.getAvailableBmImg(context),10));

				//Set Title
				TextView titleView = (TextView)convertView.findViewById(R.id.cate_title);
				titleView.setText(cate.getTitle());

				//set TextView of author
				TextView authorView = (TextView)convertView.findViewById(R.id.cate_author);
				if ((cate.getAuthor() != null) || (cate.getSpeaker() != null)) {
					String authorInfo = "";
					if ((cate.getAuthor() != null ) && !cate.getAuthor().equals("")) {
						authorInfo = context.getString(R.string.author_label) + ": " + cate.getAuthor() + "\n";
					}
					if ((cate.getSpeaker() != null ) && !cate.getSpeaker().equals("")) {
						authorInfo += context.getString(R.string.speaker_label) + ": " + cate.getSpeaker();
					}
					authorView.setText(authorInfo);
					authorView.setVisibility(View.VISIBLE);
				} else {
					authorView.setVisibility(View.GONE);
				}

				//setPrice
				View priceContainerView = convertView.findViewById(R.id.cate_price_block);
				// Layouts without a price block leave price, purchase icon and trial text
				// untouched; free items hide the whole block.
				if (priceContainerView != null) {
					if (cate.isFreeItem()) {
						priceContainerView.setVisibility(View.GONE);
					} else {
						// Purchased items show the icon and the purchased text in place of the
						// price; unpurchased ones show the price and a trial line.
						boolean isPurchased = pushPreference.isCateIdPurchased(cate.getCateID());
						priceContainerView.setVisibility(View.VISIBLE);
						ImageView purchasedIconView = (ImageView)convertView.findViewById(R.id.cate_purchased_icon);
						if (isPurchased) {
							purchasedIconView.setVisibility(View.VISIBLE);
						} else {
							purchasedIconView.setVisibility(View.GONE);
						}

						TextView priceView = (TextView)convertView.findViewById(R.id.cate_price);
						if (!isPurchased) {
							priceView.setText(cate.getPriceString(context.getString(R.string.currency_word)));
							priceView.setVisibility(View.VISIBLE);
						} else {
							priceView.setVisibility(View.GONE);
						}

						TextView freeTrialView = (TextView) convertView.findViewById(R.id.cate_free_trial);
						String freeTrialString;
						if (isPurchased) {
							freeTrialString = context.getString(R.string.purchased_text);
						} else if (cate.getNumberOfFreeTrialChapter() > 0) {
							freeTrialString = context.getString(R.string.free_trial_prefix) + " " + cate.getNumberOfFreeTrialChapter() + " " + context.getString(R.string.free_trial_suffix);
						} else {
							freeTrialString = context.getString(R.string.no_free_trial);
						}
						freeTrialView.setText(freeTrialString);
						freeTrialView.setVisibility(View.VISIBLE);

					}
				}

				//setDescription
				EllipsizingTextView descriptionView = (EllipsizingTextView)convertView.findViewById(R.id.cate_description);
				if (cate.getDescription() != null) {
					descriptionView.setText(cate.getDescription());
					// The expanded row shows the whole description with a 9999-line limit.
					descriptionView.setMaxLines(9999);
					descriptionView.setEllipsize(TextUtils.TruncateAt.END);
					descriptionView.setVisibility(View.VISIBLE);
				} else {
					descriptionView.setVisibility(View.GONE);
				}
			}
		}
		return convertView;		
	}

	/**
	 * Copies the current items into a new array with cate appended; a null cate only recopies. If
	 * the result is empty, as with a null array and a null cate, nothing changes and no redraw
	 * happens. Example: 3 items plus one give a 4-element array.
	 */
	public void addItem(Cate_info cate) {
		List<Cate_info> newCateList = new ArrayList<Cate_info>();
		if (cateItems != null) {
			for (Cate_info prevCate : cateItems) {
				newCateList.add(prevCate);
			}
		}
		if (cate != null) {
			newCateList.add(cate);
		}
		if (!newCateList.isEmpty()) {
			cateItems = newCateList.toArray(new Cate_info[0]);
			notifyDataSetChanged();
		}
	}

	/**
	 * Stores the caller's array as-is, not copied, and does not redraw; the expansion is reset
	 * only for a non-null list, and prefetchBmImg is called on each item.
	 */
	public void setList(Cate_info[] list) {
		this.cateItems = list;
		if (cateItems != null) {
			int loopSize =  cateItems.length;
			expandedPosition = -1;
			for (int i=0; i<loopSize; i++){
				cateItems[i].prefetchBmImg();
 			}
		}
	}

	/**
	 * Returns the internal array itself, or null after clear.
	 */
	public Cate_info[] getAllItem() {
		return cateItems;
	}

	/**
	 * Redraws only when the id changes.
	 */
	public void setPlayNowID(int _playNowId) {
		if (playNowId != _playNowId) {
			playNowId = _playNowId;
			notifyDataSetChanged();
		}
	}

	/**
	 * Always redraws, even if no id was set.
	 */
	public void clearPlayNowID() {
		playNowId = -1;
		notifyDataSetChanged();
	}

	/**
	 * Drops all items, collapses any expansion and rereads purchased ids before redrawing.
	 */
	public void clear() {
		cateItems = null;
		expandedPosition = -1;
		purchasedCateIds = pushPreference.getPurchasedCateIds();
		notifyDataSetChanged();
	}

	/**
	 * Out-of-range positions are ignored without a redraw. Toggling the expanded position
	 * collapses it and any other position moves the expansion, e.g. with 2 expanded, toggling 2
	 * gives -1 and toggling 4 gives 4.
	 */
	public void toggleExpandedView(int position) {
		int count = getCount();
		if (position < count && position >= 0) {
			if (expandedPosition == position) {
				expandedPosition = -1;
			} else {
				expandedPosition = position;
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Takes effect on the next bind; no redraw is triggered here.
	 */
	public void setDescriptionDisplayMode(DescriptionDisplayMode displayMode) {
		descriptionDisplayMode = displayMode;
	}

	/**
	 * Rereads purchased ids, then redraws every row.
	 */
	public void reDataSetChanged(){
		purchasedCateIds = pushPreference.getPurchasedCateIds();
		this.notifyDataSetChanged();
	}

}
