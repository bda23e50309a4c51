/*
 * Runs audio playback in the background. onCreate builds a PlayerEngineImpl, publishes it through
 * VelrelorApplication, and gives it a local listener that manages the notification and Wi-Fi lock,
 * checks network preferences, and forwards each event to the listener the application supplies.
 * Start intents carry the command: play, next and prev first sync the engine with the
 * application's playlist, stop ends the service, and bind_listener fetches the application
 * listener again. An ongoing notification with id 667667 shows the current track, and its buttons
 * broadcast play and next back to an internal receiver that drives the engine. Any non-idle call
 * state pauses playback, and checkIsNeedToPay asks payment endpoints over HTTP about a book.
 */
package com.velrelor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.velrelor.VelrelorApplication;
import com.velrelor.MainActivity;
import com.velrelor.app.velrelor.R;
import com.velrelor.entity.Album;
import com.velrelor.entity.Book;
import com.velrelor.http.API;
import com.velrelor.manager.FileManager;
import com.velrelor.manager.HttpManager;
import com.velrelor.manager.PayManager;
import com.velrelor.manager.SharedPreManager;
import com.velrelor.media.PlayerEngine;
import com.velrelor.media.PlayerEngineImpl;
import com.velrelor.media.PlayerEngineListener;
import com.velrelor.util.Const;
import com.velrelor.util.HttpMode;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 后台服务
 */
public class PlayerService extends Service {
	public static final String ACTION_PLAY = "play";
	public static final String ACTION_NEXT = "next";
	public static final String ACTION_PREV = "prev";
	public static final String ACTION_BIND_LISTENER = "bind_listener";
	public static final String ACTION_STOP = "stop";
	

	private static final String LASTFM_INTENT = "fm.last.android.metachanged";
	private static final String SIMPLEFM_INTENT = "com.adam.aslfms.notify.playstatechanged";

	/**
	 * Created in onCreate and set to null in onDestroy; the application holds the same instance,
	 * so other components drive this engine rather than their own.
	 */
	private PlayerEngine mPlayerEngine;
	private PlayerEngineListener mLocalEngineListener;
	/**
	 * Supplied by the application and may be null, which is why every forwarding call below checks
	 * it first; an ACTION_BIND_LISTENER start replaces it.
	 */
	private PlayerEngineListener mRemoteEngineListener;
	
	private TelephonyManager mTelephonyManager;
	private PhoneStateListener mPhoneStateListener;
	private WifiManager mWifiManager;
	private WifiManager.WifiLock mWifiLock;
	private NotificationManager mNotificationManager = null;
	
	private Book mBook;
	private Notification mNotification;
	private SharedPreManager mPreManager;
	/**
	 * params and mUserId are scratch state for checkIsNeedToPay, rebuilt before each request.
	 */
	private List<NameValuePair> params = null;
	private int mUserId;
	
	@Override
	public IBinder onBind(Intent intent) {
		// 此方法声明在android.app.service里，必须实现，默认返回为NULL。
		// 服务启动与此方法无关。
		return null;
	}
	
	/**
	 *  初始化音乐引擎,并且注册监听器
	 **/
	@Override
	public void onCreate() {
		mLocalEngineListener = new PlayerEngineListener() {
			@Override
			public void onTrackBuffering(int percentage) {
				if (mRemoteEngineListener != null)
					mRemoteEngineListener.onTrackBuffering(percentage);
			}

			@Override
			public void onTrackChanged(Album track) {
				// The notification is rebuilt on every track change, before the event reaches the
				// remote listener.
				displayNotifcation(track);
				if (mRemoteEngineListener != null)
					mRemoteEngineListener.onTrackChanged(track);
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PlayerService.this);
				if (prefs.getBoolean("scrobbling_enabled", false))
					scrobblerMetaChanged();
			}

			@Override
			public void onTrackProgress(int progress) {
				if (mRemoteEngineListener != null)
					mRemoteEngineListener.onTrackProgress(progress);
			}

			@Override
			public void onTrackStop() {
				// Releasing the lock and cancelling id 667667 undo what onTrackStart and
				// displayNotifcation set up.
				mWifiLock.release();
				mNotificationManager.cancel(667667);
				
				if (mRemoteEngineListener != null)
					mRemoteEngineListener.onTrackStop();
			}

			@Override
			public boolean onTrackStart() {
				mWifiLock.acquire();

				// Returning false vetoes the start, and the checks run in this order: the remote
				// listener's veto, then wifi_only while Wi-Fi is off, then roaming protection.
				if (mRemoteEngineListener != null)
					if (!mRemoteEngineListener.onTrackStart())
						return false;

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PlayerService.this);
				if (prefs.getBoolean("wifi_only", false))
					if (!mWifiManager.isWifiEnabled())
						return false;
				
				// roaming_protection defaults to true, so with Wi-Fi disabled, the phone roaming
				// and the preference never set, the start is refused.
				if (!mWifiManager.isWifiEnabled()
						&& PreferenceManager.getDefaultSharedPreferences(PlayerService.this).getBoolean("roaming_protection", true)
						&& mTelephonyManager.isNetworkRoaming())
					return false;

				return true;
			}

			@Override
			public void onTrackPause() {
				if (mRemoteEngineListener != null)
					mRemoteEngineListener.onTrackPause();
			}

			@Override
			public void onTrackStreamError() {
				if (mRemoteEngineListener != null)
					mRemoteEngineListener.onTrackStreamError();
			}
		};
		
		
		mPlayerEngine = new PlayerEngineImpl(getApplicationContext());
		mPlayerEngine.setListener(mLocalEngineListener);
		
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneStateListener = new PhoneStateListener() {

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Ringing and off-hook both pause playback, and nothing here resumes it when the
				// call state returns to idle.
				if (state != TelephonyManager.CALL_STATE_IDLE && mPlayerEngine != null)
					mPlayerEngine.pause();
			}
		};
		// onDestroy undoes this registration by calling listen with 0.
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mWifiLock = mWifiManager.createWifiLock("velrelor");
		// Because the lock is not reference counted, the single release in onTrackStop frees it
		// however many times onTrackStart acquired it.
		mWifiLock.setReferenceCounted(false);
		VelrelorApplication.getInstance().setConcretePlayerEngine(mPlayerEngine);
		mRemoteEngineListener = VelrelorApplication.getInstance().fetchPlayerEngineListener();
		
		// Only play and next are registered, matching the two broadcasts that the notification
		// buttons send through playIntent.
		IntentFilter collapsePlayerFilter = new IntentFilter();
		collapsePlayerFilter.addAction(ACTION_PLAY);
		collapsePlayerFilter.addAction(ACTION_NEXT);

		registerReceiver(onClickReceiver, collapsePlayerFilter);
		mPreManager = new SharedPreManager(this);
		
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The system can pass a null intent when it restarts the service, and nothing is done in
		// that case.
		if (intent == null)
			return;
		String action = intent.getAction();
		if (action.equals(ACTION_STOP))
			stopSelfResult(startId);
		else if (action.equals(ACTION_BIND_LISTENER))
			mRemoteEngineListener = VelrelorApplication.getInstance().fetchPlayerEngineListener();
		else {
			// The playlist is synced before every play, next or prev, so the engine always acts on
			// the list the application currently holds.
			updatePlaylist();
			if (action.equals(ACTION_PLAY))
				mPlayerEngine.play();
			else if (action.equals(ACTION_NEXT))
				mPlayerEngine.next();
			else if (action.equals(ACTION_PREV))
				mPlayerEngine.prev();
		}
	}

	private void updatePlaylist() {
		// This is an identity comparison: the list is reopened only when the application holds a
		// different list object, not when the same list's contents have changed.
		if (mPlayerEngine.getPlaylist() != VelrelorApplication.getInstance().fetchPlaylist())
			mPlayerEngine.openPlaylist(VelrelorApplication.getInstance().fetchPlaylist());
	}

	@Override
	public void onDestroy() {
		// The engine is cleared from the application before it is stopped, so the application
		// stops handing out an engine that is being torn down.
		VelrelorApplication.getInstance().setConcretePlayerEngine(null);
		mPlayerEngine.stop();
		mPlayerEngine = null;
		// Passing 0 (LISTEN_NONE) ends the call-state callbacks registered in onCreate.
		mTelephonyManager.listen(mPhoneStateListener, 0);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (null != mNotificationManager) {
            // cancelAll removes the ongoing notification, which cannot be cleared by the user
            // because of FLAG_NO_CLEAR.
            mNotificationManager.cancelAll();
            mNotificationManager = null;
        }
		
		if (onClickReceiver != null)
			unregisterReceiver(onClickReceiver);
		// The field is set to null after unregistering, so the null check above skips a second
		// unregister.
		onClickReceiver = null;
		super.onDestroy();
	}

	private void scrobblerMetaChanged() {
		// Nothing happens when the playlist has no selected track.
		Album track = mPlayerEngine.getPlaylist().getSelectedTrack();
		if (track == null)
			return;

		String app = PreferenceManager.getDefaultSharedPreferences(this).getString("scrobbler_app", "");
		assert app.length() > 0;
		Log.isLoggable("velrelor", Log.INFO);
	}
	

	/**
	 * 悬挂通知栏
	 **/
	private void displayNotifcation(Album track) {
		String trackName;
		trackName = track.getName();
		mBook = track.getBook();
		
		// The legacy constructor and setLatestEventInfo create a default content view, which is
		// replaced by the custom layout further down.
		mNotification = new Notification(R.drawable.ic_notification, trackName, System.currentTimeMillis());
		Intent onResumeIntent = new Intent(this, MainActivity.class);
		onResumeIntent.setAction(Intent.ACTION_MAIN);
		onResumeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		onResumeIntent.putExtra("onResume", true);
		PendingIntent intent = PendingIntent.getActivity(this, 0, onResumeIntent, 0);
		
		mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// FLAG_NO_CLEAR and FLAG_ONGOING_EVENT keep the notification from being swiped away while
		// a track is loaded.
		mNotification.flags |= Notification.FLAG_NO_CLEAR;
		mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		mNotification.setLatestEventInfo(this, trackName, track.getBook().getAuther(), intent);
		mNotification.contentIntent = intent;
		
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.layout_noify_play);
		mNotification.contentView.setTextViewText(R.id.txtview_name_notifi, track.getName());
		mNotification.contentView.setTextViewText(R.id.txtview_auther_notifi, track.getBook().getAuther());
		
		views.setTextViewText(R.id.txtview_name_notifi, track.getName());
		views.setTextViewText(R.id.txtview_auther_notifi, track.getBook().getReader());
		
	    Bitmap b = null;
	    try {
	        // The cached cover file is named by the decimal hashCode of the cover string under
	        // API.ROOT_IMG.
	        if (track.getBook() != null && track.getBook().getCover() != null) {
	        	FileInputStream in = new FileInputStream(FileManager.getFile(API.ROOT_IMG, 
	                        String.valueOf(track.getBook().getCover().hashCode())));
	        	b = BitmapFactory.decodeStream(in);
	        	in.close();
	        }
	    } catch (IOException ignored) {}
	    // The default cover is used when there is no cover, when opening the file throws an
	    // IOException, or when decoding returns null.
	    if (b == null) {
	    	b = BitmapFactory.decodeResource(getResources(), R.drawable.def_item);
	    }
		views.setImageViewBitmap(R.id.imgview_cover__notifi, b);
		
		mNotification.contentView = views;
		// The buttons send "play" and "next" broadcasts, which onClickReceiver handles.
		mNotification.contentView.setOnClickPendingIntent(R.id.imgview_play_notifi, 
				playIntent("play"));
		mNotification.contentView.setOnClickPendingIntent(R.id.imgview_next_notifi, 
				playIntent("next"));
		// Posting under the fixed id 667667 replaces the previous track's notification instead of
		// adding a new one.
		mNotificationManager.notify(667667, mNotification);
	}
	/**
	 * Builds a simpler notification with NotificationCompat: the default cover, the book name as
	 * the second line and no button intents, posted under the same id 667667.
	 */
	private void ldisplayNotifcation(Album track) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.icon_app);
		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.def_item);
		Intent onResumeIntent = new Intent(this, MainActivity.class);
		onResumeIntent.setAction(Intent.ACTION_MAIN);
		onResumeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		onResumeIntent.putExtra("onResume", true);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, onResumeIntent, 0);
		builder.setContentIntent(contentIntent);
		NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
		
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.layout_noify_play);
		builder.setTicker(track.getName());
		
		views.setTextViewText(R.id.txtview_name_notifi, track.getName());
		views.setTextViewText(R.id.txtview_auther_notifi, track.getBook().getName());
		builder.setWhen(System.currentTimeMillis());
		views.setImageViewBitmap(R.id.imgview_cover__notifi, b);
		builder.setContent(views);
		mNotificationManager.notify(667667, builder.build());
		
	}
	 
	 /**
		 * 通知栏按钮点击（播放/暂停、下一首）
		 **/
		private BroadcastReceiver onClickReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// This relies on mNotification having been built by displayNotifcation. The play
				// icon is swapped before the engine is toggled, and the notification is posted
				// again under the same id so the new icon appears.
				if (intent.getAction().equals(ACTION_PLAY)) {
					if (mPlayerEngine.isPlaying()) {
						mNotification.contentView.setImageViewResource(R.id.imgview_play_notifi, 
								R.drawable.icon_pause_player_light);
						mPlayerEngine.pause();
					}else {
						mNotification.contentView.setImageViewResource(R.id.imgview_play_notifi, 
								R.drawable.icon_play_player_light);
						mPlayerEngine.play();
					}
					mNotificationManager.notify(667667, mNotification);
				} else if (intent.getAction().equals(ACTION_NEXT)) {
					mPlayerEngine.next();
				}
			}
		};
		
		/**
		 * Request code and flags are both 0, so PendingIntents built for different actions stay
		 * distinct, while a repeated action reuses the existing PendingIntent.
		 */
		public PendingIntent playIntent(String intentId) {
		    Intent i = new Intent();
		    i.setAction(intentId);
		    PendingIntent intent = PendingIntent
		            .getBroadcast(getApplicationContext(), 0, i, 0);
		    return intent;
		}
		
		/**
		 * 判断是否需要付款
		 * @param book
		 */
		public boolean checkIsNeedToPay(Book book) {
			  boolean isNeedToPay = true;	
			  mUserId = mPreManager.getInt(SharedPreManager.USER_KEY);
			  // When Const.IS_NEED_PAY is false, no request is made and the result is false.
			  if (Const.IS_NEED_PAY) {
				  if (book != null) {
					      params = new ArrayList<NameValuePair>();
		  		   	      params.add(new BasicNameValuePair("uid", mUserId +""));
		  		   	      String payVersionResult = new HttpManager().getParseResult(
		  		   	    		HttpMode.POST, API.VERSION_PAY_POST, params);
		  				  // The three POSTs run in sequence: version, then category, then book.
		  				  // Each later request runs only when the earlier one did not pass
		  				  // PayManager.isReturnVerify, and the book request also needs a price
		  				  // above 0.
		  				  boolean isVersionPaid = PayManager.isReturnVerify(payVersionResult);
		  				  
		  				  if (!isVersionPaid) {
		  					  params = new ArrayList<NameValuePair>();
			  				  params.add(new BasicNameValuePair("uid", mUserId + ""));
			  				  params.add(new BasicNameValuePair("cid", book.getCategoryId() + ""));
			  				  String payCatagoryResult = new HttpManager().getParseResult(
			  				  		HttpMode.POST, API.CATEGORY_PAY_POST, params);
			  				  boolean isCateGoryPaid = PayManager.isReturnVerify(payCatagoryResult);
			  				  
			  				  if (!isCateGoryPaid && book.getPrice() > 0) {
			  					  
			  					  params = new ArrayList<NameValuePair>();
				  				  params.add(new BasicNameValuePair("uid", mUserId + ""));
				  				  params.add(new BasicNameValuePair("gid", book.getId() + "" ));
				  				  String payResult = new HttpManager().getParseResult(
				  						  HttpMode.POST, API.BOOK_PAY_POST, params);
				  				  boolean isPaid = PayManager.isReturnVerify(payResult);
				  				  // isNeedToPay becomes false only when this last book request ran
				  				  // and failed verification; every other path with the flag on,
				  				  // including a null book, returns true.
				  				  if (!isPaid) {
				  					  isNeedToPay = false;
				  				  }
			  				  }
		  				  }
				  }
			  }else {
				  isNeedToPay = false;
			  }
			  return isNeedToPay;
		}
	
}
