/*
 * Builds a plain-text ACTION_SEND intent that names the book and, when there is one, the chapter
 * being played, then starts it either through the system chooser or aimed straight at one fixed
 * component. Both entry points build the intent with buildShareIntent. Both also add one to a
 * static counter. getClearInvocationCnt reads that counter and resets it, so the count covers
 * every share from any caller since the last read.
 */
package com.velrelor.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.velrelor.R;
import com.velrelor.entity.Cate_info;
import com.velrelor.player.Player;
import com.velrelor.player.Player$PlayList;

/**
 * Shares what is being listened to as plain text: with any app through the chooser, or straight
 * to one of the weibo apps' components (the ones Main.checkApkAvailabilityReady looks for).
 */
public class SocialShare {
	/**
	 * How many shares were started since the last getClearInvocationCnt.
	 */
	private static int invocationCnt = 0;

	public static void shareWithFriends(Activity activity, Player player, Cate_info cateInfo) {
		Intent intent = buildShareIntent(activity, player, cateInfo);
		// The count goes up before startActivity. A start that throws, for example for an explicit
		// component with no matching activity, is therefore already counted.
		invocationCnt++;
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_chooser_title)));
	}

	/**
	 * which is Const.SINA_WEIBO or Const.TENCENT_WEIBO.
	 */
	public static void shareWithWeibo(Activity activity, Player player, Cate_info cateInfo, int which) {
		Intent intent = buildShareIntent(activity, player, cateInfo);
		// Any value of which other than Const.SINA_WEIBO, including an unknown one, picks the
		// second component.
		if (which == Const.SINA_WEIBO)
			intent.setComponent(new ComponentName("com.sina.weibo", "com.sina.weibo.EditActivity"));
		else
			intent.setComponent(new ComponentName("com.tencent.WBlog", "com.tencent.WBlog.activity.MicroblogInput"));
		invocationCnt++;
		activity.startActivity(intent);
	}

	/**
	 * Returns the share count and sets it back to 0.
	 */
	public static int getClearInvocationCnt() {
		int cnt = invocationCnt;
		invocationCnt = 0;
		return cnt;
	}

	/**
	 * The book is the player's play list, else the category, else the app. With a current chapter
	 * the text is share_text (book - chapter), otherwise the book's title alone.
	 */
	private static Intent buildShareIntent(Activity activity, Player player, Cate_info cateInfo) {
		String book = null;
		String chapter = null;
		// A null player is handled like a player with no play list, so the category supplies the
		// book.
		Player$PlayList list = (player != null ? player.getPlayList() : null);
		if (list != null) {
			book = list.getTitle();
			// Without a current media the chapter stays null, and the text is the book alone.
			if (list.getCurrentMedia() != null)
				chapter = list.getCurrentMedia().getTitle();
		} else if (cateInfo != null) {
			book = cateInfo.getTitle();
		}
		// Example: no player and a null cateInfo leave book null, so the text becomes the app_name
		// string alone.
		if (book == null)
			book = activity.getString(R.string.app_name);

		// share_text receives book as its first format argument and chapter as its second. For
		// example, "The Quiet Garden" and "Spring" both reach the format only when a current media
		// exists.
		String text = (chapter != null ? activity.getString(R.string.share_text, book, chapter) : book);
		Common.traceLog('d', "SocialShare", "text= " + text);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_subject));
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}
}
