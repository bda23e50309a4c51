/*
 * Holds the id, title, author and url of one playable item, with getters and a match check that
 * Player uses to tell whether a given item is the one playing.
 */
package com.velrelor.player;

public class Player$Media {
		int id;
		String title;
		String url;
		String author;
		
		/**
		 * The parameter order puts author before url.
		 */
		public Player$Media(int id, String title, String author, String url) {
			this.id = id;
			this.title = title;
			this.author = author;
			this.url = url;
		}
		
		public String getAuthor() {
			return author;
		}

		public int getId() {
			return id;
		}
		
		public String getTitle() {
			return title;
		}
		
		public String getUrl() {
			return url;
		}
		
		// true when the id matches and the url is the same String instance
		public boolean isSame(int mediaId, String mediaUrl) {
			 return (this.id == mediaId && this.url == mediaUrl); 
		}
		
		@Override
		public String toString() {
			return "Media [id=" + id + ", title=" + title + ", author="
					+ author + ", url=" + url + "]";
		}		
	}
