/*
 * Holds one chapter line as Client.getContentList parses it. DataCache files a whole array of
 * these under the getCateID() of its first entry, so every chapter in a list must share that id.
 */
package com.velrelor.entity;

/**
 * One chapter of a book: its id, the book's category id, title, author and the audio's address.
 */
public class Content_info {
	int id;
	int cateID;
	String title;
	String author;
	String url;

	public Content_info(int id, int cateID, String title, String author, String url) {
		this.id = id;
		this.cateID = cateID;
		this.title = title;
		this.author = author;
		this.url = url;
	}

	public int getID() {
		return id;
	}

	public int getCateID() {
		return cateID;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getUrl() {
		return url;
	}
}
