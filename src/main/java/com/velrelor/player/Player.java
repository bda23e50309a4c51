/*
 * Extends the platform media player with the play list being played and applies audio focus
 * changes to playback. Callers set the list with setPlayList and then ask whether a given list or
 * item is the current one; both checks go through the isSame methods of the list and the item.
 */
package com.velrelor.player;

import android.media.MediaPlayer;

public class Player extends MediaPlayer {
	public final float DUCK_VOLUME = 0.1f;
	Player$PlayList playList = null;
	
	/**
	 * Pauses on a full focus loss; otherwise it sets duck or full volume first and starts playback
	 * only if it is not already running.
	 */
	public void configAndStartMediaPlayer(AudioFocusable$AudioFocus focusState) {
		if (focusState == AudioFocusable$AudioFocus.NoFocusNoDuck) {
			if (isPlaying()) 
				pause();
		}
		else {
			if (focusState == AudioFocusable$AudioFocus.NoFocusCanDuck) 
				setVolume(DUCK_VOLUME, DUCK_VOLUME); //Be Quiet Temporarily
			else 
				setVolume(1.0f, 1.0f);//restore audio to full volume 
	 	
			if (!this.isPlaying()) {
				this.start();
			}
		}		
	}
	
	/**
	 * Returns 0 when there is no list or no current item, because the resulting exception is
	 * caught.
	 */
	public int getIdOfMediaBeingPlayed() {
		int mediaId = 0;
		try {
			mediaId = this.playList.getCurrentMedia().getId();
		} catch (Exception erx) {}
		
		return  mediaId;
	}
	
	public Player$PlayList getPlayList() {
		return this.playList;
	}
	
	public String getPlayListTitle() {
		return (this.playList != null? this.playList.getTitle() : null);
	}
	
	public boolean hasSamePlayList(int id, int length) {
		return (this.playList != null? this.playList.isSame(id, length) : false);
	}

	public boolean isMediaBeingPlayed(int listId, int listLength, int mediaId, String mediaUrl) {
		return (this.hasSamePlayList(listId, listLength)? this.playList.getCurrentMedia().isSame(mediaId, mediaUrl) : false);
	}
	
	public boolean isMediaBeingPlayed(int mediaId, String mediaUrl) {		
		return  playList.getCurrentMedia().isSame(mediaId, mediaUrl);		
	}	
	
	public void setPlayList(Player$PlayList mPlayList) {
		this.playList = mPlayList;
	}
	
	@Override
	public String toString() {
		return "Player [mPlayList=" + playList + "]";
	}	
}
