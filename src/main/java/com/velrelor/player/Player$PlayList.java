/*
 * Holds a play list's details, its media items and a cursor over them, plus pricing state that
 * decides which items may be played without paying. Items are gathered with addMedia and then
 * frozen into an array by addMediaDone; until that call the length stays 0, so every
 * position-based lookup returns null. The cursor starts at -1 and wraps around in advancePosition
 * and backwardPosition, and the trial and payment checks compare it with freeTrialLimit.
 */
package com.velrelor.player;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Player$PlayList {
		String title;
		String author; //author name of the play list
		String description;
		Bitmap coverImg;
		
		int id;
		int length;
		/**
		 * Collects items only until addMediaDone copies them into the media array; lookups see
		 * later additions only after addMediaDone runs again.
		 */
		private List mediaList = null;
		Player$Media[] media;
		int currentMediaPosition;
		
		int price;
		boolean paid;
		int freeTrialLimit;
		
		public Player$PlayList(int id, int price, int freeTrialLimit, String title, String author, String description, Bitmap coverImg) {
			this.id = id;
			this.price = price;
			this.freeTrialLimit = freeTrialLimit;
			this.length = 0;
			// -1 means nothing is selected yet, so the first advancePosition lands on 0.
			this.currentMediaPosition = -1;
			this.title = title;
			this.author = author;
			this.description = description;
			this.coverImg = coverImg;
			this.mediaList = new ArrayList();
		}
		
		public void addMedia(Player$Media media) {
			this.mediaList.add(media);
		}

		public void addMediaDone() {
			this.length = this.mediaList.size();
			this.media = new Player$Media[this.length];
			this.mediaList.toArray(this.media);
		}

		/**
		 * Wraps past the end: with length 3, position 2 becomes 3 and is reset to 0. On an empty
		 * list the result is 0, but getCurrentMedia still returns null.
		 */
		public int advancePosition() {
			this.currentMediaPosition++;
			if (this.currentMediaPosition >= this.length)
				this.currentMediaPosition = 0;
			return this.currentMediaPosition;
		}

		/**
		 * Wraps before the start: with length 3, position 0 becomes -1 and is set to 2; from the
		 * initial -1 it also goes to 2.
		 */
		public int backwardPosition() {
			this.currentMediaPosition--;
			if (this.currentMediaPosition < 0)
				this.currentMediaPosition = this.length - 1;
			return this.currentMediaPosition;
		}
		
		public String getAuthor() {
			return this.author;
		}

		public Bitmap getCoverImg() {
			return this.coverImg;
		}
		
		public Player$Media getCurrentMedia() {
			Player$Media mCurrentMedia = null;
			if (this.media != null && this.length > 0 && this.currentMediaPosition >= 0 && this.currentMediaPosition < this.length)
				mCurrentMedia = this.media[this.currentMediaPosition];
			return mCurrentMedia;
		}
		
		public int getCurrentMediaPosition() {
			return this.currentMediaPosition;
		}
		
		public String getDescription() {
			return this.description;
		}
		
		public int getId() {
			return this.id;
		}
		
		public int getLength() {
			return this.length;
		}
		
		public Player$Media getMedia(int position) {
			Player$Media mMedia = null;
			if (this.media != null && this.length > 0 && position < this.length && position >= 0)
				mMedia = this.media[position];
			return mMedia;
		}

		public int getPrice() {
			return this.price;
		}
		
		public String getTitle() {
			return this.title;
		}
		
		public boolean isAtBeginingOfList() {
			return (this.length > 0 && this.currentMediaPosition == 0);
		}
		
		public boolean isAtEndOfList() {
			return (this.length > 0 && this.currentMediaPosition == this.length - 1);
		}

		// a price of 0 marks a free item
		public boolean isFreeItem() {
			return (this.price == 0);
		}
		
		/**
		 * With freeTrialLimit 2 on a priced, unpaid list, positions 0 and 1 are a trial and
		 * isNeedToPay holds from 2 on; the unset position -1 also counts as a trial.
		 */
		public boolean isFreeTrial() {
			return (this.price > 0 && this.paid != true && this.currentMediaPosition < this.freeTrialLimit);
		}
		
		public boolean isNeedToPay() {
			return (this.price > 0 && this.paid != true && this.currentMediaPosition >= this.freeTrialLimit);
		}

		public boolean isPaid() {
			return this.paid;
		}

		// the play list is considered the same when both its id and its length match
		public boolean isSame(int playListId, int playListLength) {
			return (playListLength == this.length && playListId == this.id);
		}

		public void setCoverImg(Bitmap coverImg) {
			this.coverImg = coverImg;
		}
		
		/**
		 * Out-of-range positions are ignored and leave the cursor unchanged.
		 */
		public void setCurrentMediaPosition(int position) {
			if (position >= 0 && position < this.length) 
				this.currentMediaPosition = position;
		}
		
		/**
		 * Changes paid only when mId matches this list's id.
		 */
		public void setPaid(int mId , boolean paid) {
			if (this.id == mId)
				this.paid = paid;
		}
		
		public void setPrice(int price) {
			this.price = price;
		}
		
		@Override
		public String toString() {
			return "PlayList [id=" + id + ", length=" + length
					+ ", currentMediaPosition=" + currentMediaPosition
					+ ", price=" + price + ", freeTrialLimit=" + freeTrialLimit
					+ ", paid=" + paid + ", title=" + title + ", author="
					+ author + ", description=" + description + ", coverImg="
					+ coverImg + ", media=" + Arrays.toString(media) + "]";
		}		
	}
