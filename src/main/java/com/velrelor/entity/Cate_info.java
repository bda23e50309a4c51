/*
 * Holds one catalogue row, built from server data or by Main for pseudo-categories, and answers
 * what the lists ask of it: free or paid, link or not, the price label and which cover to show.
 * The cover is found in layers: prefetchBmImg asks ImageCache to download imgAddr, and
 * getAvailableBmImg prefers that cached image, then the bitmap given to the constructor, then the
 * bundled default.
 */
package com.velrelor.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velrelor.R;
import com.velrelor.util.ImageCache;

/**
 * One row of the catalogue: a category (kind 0, holds sub-categories), a book (any other kind,
 * holds chapters) or a link (it has an address). Fields are set once in a constructor.
 */
public class Cate_info {
	int cateID;
	int parentCateID;
	String title;
	String description;
	int kind;
	Bitmap bmImg;
	int price;
	int fee;
	String author;
	String speaker;
	String url;
	/**
	 * The number of chapters that can be played without buying; it is 0 for rows made with the
	 * shorter constructor.
	 */
	int numberOfFreeTrialChapter;
	String imgAddr;

	/**
	 * Used by Main for the search (-2) and collection (-1) pseudo-categories: no free-trial
	 * chapters and no cover address, the bitmap is the cover.
	 */
	public Cate_info(int cateID, int parentCateID, String title, String description, int kind, Bitmap bmImg,
			int price, int fee, String author, String speaker, String url) {
		// Chains with 0 free-trial chapters and a null imgAddr, so getAvailableBmImg goes straight
		// to bmImg.
		this(cateID, parentCateID, title, description, kind, bmImg, price, fee, author, speaker, url, 0, null);
	}

	/**
	 * Used by Client for the rows the server sends; imgAddr is the cover's address, or null.
	 */
	public Cate_info(int cateID, int parentCateID, String title, String description, int kind, Bitmap bmImg,
			int price, int fee, String author, String speaker, String url, int numberOfFreeTrialChapter,
			String imgAddr) {
		this.cateID = cateID;
		this.parentCateID = parentCateID;
		this.title = title;
		this.description = description;
		this.kind = kind;
		this.bmImg = bmImg;
		this.price = price;
		this.fee = fee;
		this.author = author;
		this.speaker = speaker;
		this.url = url;
		this.numberOfFreeTrialChapter = numberOfFreeTrialChapter;
		this.imgAddr = imgAddr;
	}

	public int getCateID() {
		return cateID;
	}

	public int getParentCateID() {
		return parentCateID;
	}

	public int getKind() {
		return kind;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getAuthor() {
		return author;
	}

	public String getSpeaker() {
		return speaker;
	}

	public int getPrice() {
		return price;
	}

	public int getFee() {
		return fee;
	}

	public int getNumberOfFreeTrialChapter() {
		return numberOfFreeTrialChapter;
	}

	// a price of 0 marks a free item
	public boolean isFreeItem() {
		return (price == 0);
	}

	// a row with an address is a link to a web page
	public boolean isUrl() {
		return (url != null);
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The price followed by the currency word, e.g. "3 coins"; a free item gives an empty text.
	 */
	public String getPriceString(String currencyWord) {
		if (isFreeItem())
			return "";
		return price + " " + currencyWord;
	}

	/**
	 * The cover downloaded into ImageCache from imgAddr; else the constructor's bitmap; else the
	 * default cover.
	 */
	public Bitmap getAvailableBmImg(Context context) {
		Bitmap img = null;
		// If the cache has no image yet, the next fallback is used; once the download lands, a
		// later call returns it.
		if (imgAddr != null)
			img = ImageCache.getImgFromCache(imgAddr);
		if (img == null)
			img = bmImg;
		if (img == null)
			img = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_cover);
		return img;
	}

	/**
	 * Starts downloading the cover into ImageCache; nothing happens without an address.
	 */
	public void prefetchBmImg() {
		if (imgAddr != null)
			ImageCache.reqImgToCache(imgAddr);
	}

	@Override
	public String toString() {
		return "Cate_info [cateID=" + cateID + ", parentCateID=" + parentCateID + ", kind=" + kind
				+ ", title=" + title + ", price=" + price + ", fee=" + fee + ", url=" + url + "]";
	}
}
