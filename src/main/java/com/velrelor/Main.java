/*
 * Runs the app's single screen: a list page browsing categories and their items, and a player
 * page, held in a ViewFlipper as children 0 and 1. Navigation, tasks, billing, ads and the list
 * player live in an AppState that survives configuration changes through
 * onRetainNonConfigurationInstance. loadCategory binds lists from DataCache or starts a fetch
 * task; each task writes into DataCache and calls back into loadCurrentCategory with CACHE_ONLY to
 * draw the result. Playback goes through setUpPlayList or restorePlayer, then startPlayback, which
 * keeps one Main$PlayAsyncTask running at a time. updateHeader redraws the action bar for the
 * current category id after most navigation steps.
 */
package com.velrelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.velrelor.adapter.CateListAdapter;
import com.velrelor.adapter.ContentListAdapter;
import com.velrelor.adsMgr.AdsManager;
import com.velrelor.billing.Billing;
import com.velrelor.billing.Billing$PriceTag;
import com.velrelor.entity.Cate_info;
import com.velrelor.entity.Content_info;
import com.velrelor.net.Client;
import com.velrelor.player.Player;
import com.velrelor.player.Player$Media;
import com.velrelor.player.Player$PlayList;
import com.velrelor.util.ActionBarControl;
import com.velrelor.util.AppInstallReceiver;
import com.velrelor.util.Common;
import com.velrelor.util.ConnectivityReceiver;
import com.velrelor.util.Const;
import com.velrelor.util.DataCache;
import com.velrelor.util.DeviceConfig;
import com.velrelor.util.DeviceConfig$IdInfor;
import com.velrelor.util.ImageBanner;
import com.velrelor.util.ImageCache;
import com.velrelor.util.PushSharePreference;
import com.velrelor.util.SelectDialog;
import com.velrelor.util.SimpleGestureFilter;
import com.velrelor.util.SimpleGestureFilter$SimpleGestureListener;
import com.velrelor.util.SocialShare;
import com.velrelor.util.StatusBarNotification;
import com.velrelor.util.SupportingApk;
import com.velrelor.util.SupportingApk$Listener;
import com.velrelor.util.SupportingApk$SupportingApkInfo;

public class Main extends Activity implements View.OnClickListener, Const, SimpleGestureFilter$SimpleGestureListener,
		SupportingApk$Listener {

	/**
	 * enableBilling gates creating Billing and the first billing request in onCreate.
	 */
	public final boolean enableBilling = true;
	public final boolean forceAllBilling = false;
	public final boolean fakePurchase	= false;
	public final boolean forceCheapPrice		= false;
	/**
	 * Set in onCreate from the package name; VENDOR_CHAIN holds the part after ".app.".
	 */
	public static String APK_NAME	= null;
	public static String	VENDOR_CHAIN		= null;
	private boolean headerShown = false;
	/**
	 * Lets listeners and helpers that need an Activity reach this instance.
	 */
	protected Activity activityRef = this;
	public static SupportingApk 	mSupportingApkInfor = null;
	static StatusBarNotification statusBarNotification = null;
	protected  Button stopButton;
	protected DeviceConfig deviceConfig = null;
	protected ConnectivityReceiver connectivityReceiver = null;
	protected ViewFlipper	pageFlipper;
	protected ProgressBar	playProgressBar;
	protected TextView		currentTimeText;
	protected TextView  	totalTimeText;

	/**
	 * Static, so it keeps its value across activity instances; updateHeader sets it for home and
	 * regular categories, goToCollectionPage clears it.
	 */
	public static boolean	isRootPage = true;

	protected TextView		mediaTitleText;
	protected TextView		mediaAuthorText;
	protected TextView		playListTitleText;
	protected TextView		playListDescriptionText;
	protected ImageView		coverImageView;

	ImageBanner	imageBanner = null;
	Client		client = new Client();
	/**
	 * Set in onStop; onDestroy compares it with the clock to decide whether to send usage
	 * counters.
	 */
	private long lastPauseTime = 0;

	View overflowAnchor;
	private SimpleGestureFilter gestureFilter;
	private Handler billingHandler = new BillingHandler(this);
	Handler uiHandler = new UiHandler(this);
	CateListAdapter cateListAdapter;
	ContentListAdapter contentListAdapter;
	/**
	 * Read by openPendingCate, which makes it the current category.
	 */
	Cate_info pendingCateInfo;
	ProgressDialog progressDialog;

	/**
	 * Consecutive playback failures, shared with Main$PlayAsyncTask.onPostExecute and reset after
	 * each completed item.
	 */
	static int	retryCount = 0;
	Thread backgroundThread;
	/**
	 * Set together with interrupting backgroundThread in stopBackgroundThread.
	 */
	boolean backgroundStopRequested = false;
	/**
	 * Holds navigation, tasks, billing, ads and the list player; handed from one activity instance
	 * to the next across configuration changes.
	 */
	protected AppState appState;
	protected Context appContext;
	protected LinearLayout	headerLayout;
	protected ImageView		headerIconView;			//page icon
	protected ImageView		headerLogoView;			//app icon
	protected ImageButton	playerButton;
	protected ImageButton	searchButton;
	protected ImageButton	collectionButton;
	protected ImageButton	backButton;
	protected ImageButton	overflowButton;
	protected Button		upButton;				//up button
	protected TextView		headerTitleText;
	protected ViewGroup		topBarContainer;
	protected ListView		listView;
	protected ViewGroup		playerPanel;
	protected Button		backToListButton;

	protected Button		shareFriendsButton;
	protected Button		shareWeiboButton;
	protected Button		shareTencentButton;
	protected Button		previousTrackButton;
	protected Button		playPauseButton;
	protected Button		nextTrackButton;


	/**
	 * Looks up the view fields of the main layout and wires the click listeners to onClick. It
	 * must run after setContentView, and onConfigurationChanged calls it again because the layout
	 * is re-inflated and the old references point at discarded views.
	 */
	private void bindViews() {
		topBarContainer = (ViewGroup)  findViewById(R.id.top_bar_container);
		headerLayout = (LinearLayout)  findViewById(R.id.action_bar);
		headerIconView = (ImageView) findViewById(R.id.action_bar_icon);
		headerLogoView = (ImageView) findViewById(R.id.action_bar_logo);
		headerTitleText = (TextView) findViewById(R.id.action_bar_txt);
		playerButton = (ImageButton) findViewById(R.id.action_bar_player);
		searchButton = (ImageButton) findViewById(R.id.action_bar_search);
		collectionButton = (ImageButton) findViewById(R.id.action_bar_collection);
		backButton = (ImageButton) findViewById(R.id.action_bar_back);
		shareFriendsButton = (Button) findViewById(R.id.share_friends_btn);
		shareWeiboButton = (Button) findViewById(R.id.share_weibo_btn);
		shareTencentButton = (Button) findViewById(R.id.share_tencent_btn);
		listView = (ListView) findViewById(R.id.list_view);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		}
		pageFlipper = (ViewFlipper) findViewById(R.id.page_selector);
		// Child 0 is the list page; isPlayerPageDisplayed treats child 1 as the player page.
		pageFlipper.setDisplayedChild(0);
		// bind player panel
		playerPanel = (ViewGroup) findViewById(R.id.player_panel);
		playerPanel.setVisibility(View.VISIBLE);
		findViewById(R.id.debug_panel).setVisibility(View.GONE);
		backToListButton = (Button) playerPanel.findViewById(R.id.back_to_list_btn);
		playProgressBar = (ProgressBar) playerPanel.findViewById(R.id.play_media_progressbar);
		previousTrackButton = (Button) playerPanel.findViewById(R.id.previous_track_btn);
		playPauseButton = (Button) playerPanel.findViewById(R.id.play_pause_btn);
		stopButton = (Button) playerPanel.findViewById(R.id.stop_btn);
		nextTrackButton = (Button) playerPanel.findViewById(R.id.next_track_btn);
		currentTimeText = (TextView) playerPanel.findViewById(R.id.current_time_text);
		totalTimeText = (TextView) playerPanel.findViewById(R.id.total_time_text);
		mediaTitleText = (TextView) playerPanel.findViewById(R.id.media_title_text);
		mediaAuthorText = (TextView) playerPanel.findViewById(R.id.media_author_text);
		coverImageView = (ImageView) playerPanel.findViewById(R.id.cover_img);
		playListTitleText = (TextView) playerPanel.findViewById(R.id.play_list_title_text);
		// Looked up in the whole layout rather than inside the player panel.
		playListDescriptionText = (TextView) findViewById(R.id.play_list_description_text);
		overflowButton = (ImageButton) findViewById(R.id.action_bar_overflow);
		playerButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		collectionButton.setOnClickListener(this);
		shareFriendsButton.setOnClickListener(this);
		shareWeiboButton.setOnClickListener(this);
		shareTencentButton.setOnClickListener(this);
		backToListButton.setOnClickListener(this);
		previousTrackButton.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		nextTrackButton.setOnClickListener(this);
	}

	// category ids: -2 = search results, -1 = my collection, 10000 = home
	final void loadCategory(int categoryID, int kind, Main$BindMode mode, boolean backOnCancel)
	{
		// Kind 0 means a list of categories, anything else a list of content items. CACHE_ONLY
		// binds the cache even when it is null or empty; CACHE_1ST binds it only when it has
		// entries and otherwise falls through to a fetch; SERVER_1ST skips the cache and fetches.
		// A fetch binds nothing here: the task stores its result and calls loadCurrentCategory
		// with CACHE_ONLY.
		Common.traceLog('d', "Main", "categoryID= " + categoryID + " kind=" + kind + " mode= " + mode);

		if(kind == 0)
		{
			// e.g. category 37 with kind 0, CACHE_1ST and nothing cached falls through and starts
			// Main$GetCateList for 37; when it finishes, its CACHE_ONLY pass binds the fresh list.
			if(mode == Main$BindMode.CACHE_1ST || mode == Main$BindMode.CACHE_ONLY)
			{
				Cate_info[] clist;
				switch(categoryID)
				{
				case -2:
					clist = DataCache.getQueryResultList();
					break;
				case -1:
					clist = DataCache.getCollectionCataInfoList();
					break;
				default:
					clist = DataCache.getCataInfoList(categoryID);
					break;
				}

				if(mode == Main$BindMode.CACHE_ONLY || (clist!=null && clist.length>0) )
				{
					Common.traceLog('d', "Main", "bind cateID in DataCache, call bindCateList, categoryID=" + categoryID);
					updateHeader(categoryID);
					bindCateList(clist);
					return;
				}
			}

			if(mode == Main$BindMode.CACHE_1ST || mode == Main$BindMode.SERVER_1ST)
			{
				// The collection is chosen by the current category rather than by categoryID, and
				// is fetched without silent mode, so a dialog shows.
				if( appState.currentCate != null && appState.currentCate.getCateID()	== -1)
				{
					Common.traceLog('d', "Main", "oh, it's my_purchase_cate_id= -1");
					appState.purchasedListTask = new Main$GetPurchasedCateList(Main.this, Main.this);
					appState.purchasedListTask.execute( new String[] {} );
				}else
				{
					Common.traceLog('d', "Main", "is a normal categoryID= " + categoryID);
					// Without a network no task starts and the retry dialog is shown.
					if(Common.checkNetWorkState(Main.this)){
						appState.cateListTask = new Main$GetCateList(Main.this, backOnCancel);
						appState.cateListTask.execute( new Integer[] {categoryID} );
					}else{
						showDialog(RETRY_DOWNLOAD_DIALOG);
					}
				}
			}
		}else
		{
			Common.traceLog('d', "Main", "kind!=0, a book, categoryID= " + categoryID);
			if(mode == Main$BindMode.CACHE_1ST || mode == Main$BindMode.CACHE_ONLY)
			{
				Content_info[] clist = DataCache.getContentInfoList(categoryID);
				if(mode == Main$BindMode.CACHE_ONLY || (clist!=null && clist.length>0) )
				{
					Common.traceLog('d', "Main", "content in DataCache, call bindContentList, clist= " + clist);
					updateHeader(categoryID);
					bindContentList(clist);
					return;
				}
			}

			if(mode == Main$BindMode.CACHE_1ST || mode == Main$BindMode.SERVER_1ST)
			{
				// Clearing first keeps the previous category's items from showing while the new
				// ones load.
				contentListAdapter.clear();
				if(Common.checkNetWorkState(Main.this)){
					appState.contentListTask = new Main$GetContentList(Main.this, backOnCancel);
					appState.contentListTask.execute( new Integer[] {categoryID} );
				}else{
					showDialog(RETRY_DOWNLOAD_DIALOG);
				}
			}
		}
	}

	// Opens the wireless settings when neither mobile nor Wi-Fi is connected or connecting.
	static void openWirelessSettingsIfOffline(Activity activity) {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A device without a mobile radio or Wi-Fi has no info for it: that network is down.
		NetworkInfo.State mobileState = (mobile == null) ? null : mobile.getState();
		NetworkInfo.State wifiState = (wifi == null) ? null : wifi.getState();
		if (mobileState != NetworkInfo.State.CONNECTED && mobileState != NetworkInfo.State.CONNECTING
				&& wifiState != NetworkInfo.State.CONNECTED && wifiState != NetworkInfo.State.CONNECTING) {
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// The result for request code 301 reaches onActivityResult, which only passes it to
			// the superclass.
			activity.startActivityForResult(intent, 301);
			activity.overridePendingTransition(R.anim.push_up_in, R.anim.stay);
		}
	}

	/**
	 * Opens the in-app web view on the given address, sliding it up over this screen.
	 */
	private void openWebPage(Context context, String uriStr) {
		Intent intent = new Intent();
		intent.setClass(context, WebViewActivity.class);
		intent.setData(Uri.parse(uriStr));
		intent.putExtra(Intent.EXTRA_TEXT, 10000);
		startActivity(intent);
		overridePendingTransition(R.anim.push_up_in,R.anim.stay);
	}

	// Builds a play list from the category and the adapter's items and hands it to a new list player.
	static boolean setUpPlayList(Main main, Activity activity, Cate_info cateInfo, ContentListAdapter adapter,
			int position) {
		Player player = main.appState.allocateListPlayer();
		Common.traceLog('d', "Main", "player= " + player);
		if (player != null) {
			Player$PlayList list = new Player$PlayList(cateInfo.getCateID(), cateInfo.getPrice(),
					cateInfo.getNumberOfFreeTrialChapter(), cateInfo.getTitle(), cateInfo.getAuthor(),
					cateInfo.getDescription(), cateInfo.getAvailableBmImg(activity));
			// Every adapter item is copied in order, so an adapter position is also the play-list
			// position set below.
			for (int i = 0; i < adapter.getCount(); i++) {
				Content_info item = (Content_info) adapter.getItem(i);
				list.addMedia(new Player$Media(item.getID(), item.getTitle(), item.getAuthor(), item.getUrl()));
			}
			// The paid flag comes from the purchased ids saved by the collection fetch.
			list.setPaid(cateInfo.getCateID(), main.appState.pushPreference.isCateIdPurchased(cateInfo.getCateID()));
			// The list is closed with addMediaDone before the start position is set.
			list.addMediaDone();
			list.setCurrentMediaPosition(position);
			player.setPlayList(list);
			if (main.playListTitleText != null)
				main.playListTitleText.setText(list.getTitle());
			if (main.playListDescriptionText != null)
				main.playListDescriptionText.setText(list.getDescription());
			if (main.coverImageView != null) {
				if (list.getCoverImg() != null)
					main.coverImageView.setImageBitmap(list.getCoverImg());
				else
					main.coverImageView.setImageBitmap(BitmapFactory.decodeResource(main.getResources(),
							R.drawable.default_cover));
			}
			return true;
		}
		// False when allocateListPlayer gave no player; nothing is changed then.
		return false;
	}

	/**
	 * Steps back one level: from the player page to the list page, from home or with no current
	 * category to the exit confirmation, otherwise to the parent category, drawn cache-first.
	 */
	final void goBack()
	{
		Common.traceLog('d', "Main", "old resource.cateID= " + appState.currentCateId);
		if( isPlayerPageDisplayed() ) {
			displayListPage();
		} else if(appState.currentCate == null || appState.currentCate.getCateID() == 10000)
		{
			Common.traceLog('d', "Main", "currentlt at top, exit");
			showDialog(EXIT_CONFIRM_DIALOG);
		}else
		{
			appState.currentCateId = appState.currentCate.getParentCateID();
			// Home is represented by a null currentCate, which loadCurrentCategory and the kind 0
			// choice below rely on.
			if(appState.currentCateId == 10000)
				appState.currentCate = null;
			else
				appState.currentCate = DataCache.getCataInfo(appState.currentCateId);

			// backOnCancel is false, so cancelling the parent's fetch redraws it rather than
			// stepping back again.
			loadCategory( appState.currentCateId, appState.currentCate==null ? 0 : appState.currentCate.getKind(),
					Main$BindMode.CACHE_1ST, false);
		}
	}

	/**
	 * Hands the current play list to a freshly allocated list player and refreshes the player
	 * page's title, description and cover, reloading the cover from DataCache by the list's id.
	 * Returns true only when a player existed and a new one was allocated, which the play helpers
	 * require before they start playback.
	 */
	private boolean restorePlayer(Activity activity)
	{
		boolean	isPlaying = false;

		Player listPlayer = appState.getListPlayer();
		if(listPlayer!=null)
		{
			Player$PlayList list = listPlayer.getPlayList();
			list.setCoverImg( DataCache.getCataInfo(list.getId()).getAvailableBmImg(activity) );
			Player newPlayer = appState.allocateListPlayer();
			if(newPlayer!=null)
			{
				newPlayer.setPlayList(list);
				if(playListTitleText!=null)
					playListTitleText.setText( list.getTitle() );
				if(playListDescriptionText!=null)
					playListDescriptionText.setText( list.getDescription() );
				if(coverImageView!=null)
					coverImageView.setImageBitmap( list.getCoverImg() );
				isPlaying = true;
			}
		}

		return isPlaying;
	}
	/**
	 * Cancelling goes through Main$PlayAsyncTask.onCancelled, which resets the player and the
	 * controls.
	 */
	final void cancelPlayTask(){
		if(appState.playTask != null)
			appState.playTask.cancel(true);
	}
	final void playCurrent(Activity activity) {
		if( restorePlayer(activity) )
			startPlayback(activity);
	}
	/**
	 * The position is advanced on the restored list before the task starts, so the task plays the
	 * following item.
	 */
	final void playNext(Activity activity) {
		if( restorePlayer(activity) ) {
			appState.getListPlayer().getPlayList().advancePosition();
			startPlayback(activity);
		}
	}
	/**
	 * Starts the current item of the list player, unless the list needs paying, in which case a
	 * confirmation dialog is shown and any play task is stopped. A missing list or item releases
	 * the list player.
	 */
	final void startPlayback(final Activity activity) {
		Common.traceLog('d', "Main", "PlayAsyncTask= " + appState.playTask);
		Player listPlayer = appState.getListPlayer();
		if (listPlayer == null)
			return;
		Player$PlayList list = listPlayer.getPlayList();
		if (list == null) {
			appState.releaseListPlayer();
			return;
		}
		Player$Media media = list.getCurrentMedia();
		if (media == null) {
			appState.releaseListPlayer();
			return;
		}

		mediaTitleText.setText(media.getTitle());
		if (mediaAuthorText != null)
			mediaAuthorText.setText(getResources().getString(R.string.media_author) + ": " + media.getAuthor());
		currentTimeText.setText("00:00:00");
		totalTimeText.setText("00:00:00");

		if (list.isNeedToPay()){
			AlertDialog.Builder payBookDialog = new AlertDialog.Builder(activityRef);
			payBookDialog.setCancelable(true);
			payBookDialog.setOnCancelListener(null);
			payBookDialog.setIcon(R.drawable.ic_launcher);
			payBookDialog.setTitle(list.getTitle() + " - " + list.getCurrentMedia().getTitle());
			payBookDialog.setMessage(R.string.pay_dialog_info);
			payBookDialog.setNegativeButton(R.string.act_no,
					new PlayConfirmNegativeListener(this));
			payBookDialog.setPositiveButton(R.string.act_yes,
					new PlayConfirmPositiveListener(this));
			payBookDialog.show();
			// The running task is cancelled so nothing keeps playing behind the dialog.
			if(appState.playTask != null)
				appState.playTask.cancel(true);
			appState.playTask = null;
		} else {
			previousTrackButton.setEnabled(false);
			nextTrackButton.setEnabled(false);
			playPauseButton.setEnabled(false);
			stopButton.setEnabled(false);
			backToListButton.setEnabled(false);
			shareFriendsButton.setEnabled(false);
			shareWeiboButton.setEnabled(false);
			shareTencentButton.setEnabled(false);
			// One play task runs at a time. A running one is cancelled and the new task is stored
			// unstarted; the old task's onCancelled or onPostExecute finds it pending in
			// appState.playTask and executes it. With nothing running, the new task starts at
			// once.
			boolean running = (appState.playTask != null &&
					appState.playTask.getStatus() != AsyncTask.Status.FINISHED &&
					!appState.playTask.isCancelled());
			if (running){
				appState.playTask.cancel(true);
				appState.playTask = null;
				appState.playTask = new Main$PlayAsyncTask(this, activity);
			}else{
				appState.playTask = new Main$PlayAsyncTask(this, activity);
				appState.playTask.execute();
			}
		}
	}

	/**
	 * Makes pendingCateInfo the current category and draws it cache-first; pendingCateInfo must be
	 * set, since its id and kind are read.
	 */
	static void openPendingCate(Main main) {
		main.appState.currentCate = main.pendingCateInfo;
		main.appState.currentCateId = main.appState.currentCate.getCateID();
		main.loadCategory(main.appState.currentCateId, main.appState.currentCate.getKind(),
				Main$BindMode.CACHE_1ST, false);
	}

	/**
	 * Flags the background thread for stopping and interrupts it when one exists.
	 */
	static void stopBackgroundThread(Main main) {
		main.backgroundStopRequested = true;
		if (main.backgroundThread != null)
			main.backgroundThread.interrupt();
	}

	/**
	 * Reloads whatever category appState points at; a null currentCate means home, so the id is
	 * forced to 10000 with kind 0.
	 */
	protected final void loadCurrentCategory(Main$BindMode mode, boolean backOnCancel) {
		int		kind;
		if(appState.currentCate == null)
		{
			appState.currentCateId	= 10000;
			kind = 0;
		}else
		{
			kind = appState.currentCate.getKind();
		}

		Common.traceLog('d', "Main", "resource.cateID= " + appState.currentCateId + " kind=" + kind + " mode= " + mode);
		loadCategory(appState.currentCateId, kind, mode, backOnCancel);
	}

	/**
	 * Redraws the action bar for a category id and returns whether a header is shown. Search (-2)
	 * and collection (-1) take icon and title from their synthetic DataCache entries, home uses
	 * the app logo and name, and a positive id uses appState.currentCate; any other id hides the
	 * bar and returns false. In each shown variant the player button appears only while a list
	 * player exists and the player page is hidden.
	 */
	protected final boolean updateHeader(int cateID) {
		boolean	displayHeader = false;

		if(imageBanner != null)
		{
			if(toDisplayImageBanner()) imageBanner.enable();else imageBanner.disable();
		}
		if( isPlayerPageDisplayed() ) backButton.setVisibility(View.VISIBLE);
		if (-2 == cateID ){
			Cate_info cateInfo = DataCache.getCataInfo(cateID);
			headerIconView.setImageBitmap( cateInfo.getAvailableBmImg(this) );
			headerIconView.setOnClickListener(new SearchHeaderClickListener(this));
			// e.g. a last query of "piano" gives the search title followed by ": piano"; with no
			// query only the title shows.
			headerTitleText.setText(cateInfo.getTitle() +
					(Main$GetSearchResults.getQueryString()==null ? "" : ": " + Main$GetSearchResults.getQueryString()) );
			headerTitleText.setTextColor(this.getResources().getColor(R.color.headerTextColor));
			Animation anim = AnimationUtils.loadAnimation(
					this, R.anim.fade_in);
			anim.setDuration(1500);
			headerTitleText.startAnimation(anim);
			headerTitleText.setVisibility(View.VISIBLE);
			headerLayout.setBackgroundResource(ActionBarControl.getBarBackground(true));
			overflowButton.setVisibility(View.GONE);
			if (appState.getListPlayer() != null && pageFlipper.getDisplayedChild() != 1)
				playerButton.setVisibility(View.VISIBLE);
			else
				playerButton.setVisibility(View.GONE);
			searchButton.setVisibility(View.VISIBLE);
			collectionButton.setVisibility(View.GONE);

			headerShown = false;
			displayHeader = true;
			backButton.setVisibility(View.VISIBLE);
			headerLayout.setVisibility(View.VISIBLE);
		}else if( -1 == cateID ){
			Cate_info cateInfo = DataCache.getCataInfo(cateID);
			headerIconView.setImageBitmap( cateInfo.getAvailableBmImg(this) );
			headerIconView.setOnClickListener(new CollectionHeaderClickListener(this));

			Cate_info[] clist = DataCache.getCollectionCataInfoList();
			// The count comes from the cached collection; e.g. three entries give the title
			// followed by "(3)", and no cache gives "(0)".
			headerTitleText.setText( cateInfo.getTitle() + "(" + Integer.toString(clist!=null ? clist.length : 0) + ")" );
			headerTitleText.setTextColor(this.getResources().getColor(R.color.headerTextColor));
			headerTitleText.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(
					this, R.anim.move_rigth_in);
			anim.setDuration(2000);
			headerTitleText.startAnimation(anim);
			headerLayout.setBackgroundResource(ActionBarControl.getBarBackground(true));
			overflowButton.setVisibility(View.GONE);
			if (appState.getListPlayer() != null && pageFlipper.getDisplayedChild() != 1)
				playerButton.setVisibility(View.VISIBLE);
			else
				playerButton.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
			collectionButton.setVisibility(View.GONE);
			displayHeader = true;
			backButton.setVisibility(View.VISIBLE);
			headerLayout.setVisibility(View.VISIBLE);
		} else if (10000 == cateID) {
			isRootPage = true;
			headerIconView.setImageBitmap( BitmapFactory.decodeResource(
				getResources(), R.drawable.awebar_logo));
			headerIconView.setOnClickListener(null);
			headerTitleText.setText( getText(R.string.app_name) );
			headerTitleText.setTextColor(this.getResources().getColor(R.color.headerTextColor));
			Animation anim = AnimationUtils.loadAnimation(
					this, R.anim.move_right_in);
			anim.setDuration(2000);
			headerTitleText.startAnimation(anim);
			headerTitleText.setVisibility(View.VISIBLE);
			headerLayout.setBackgroundResource(ActionBarControl.getBarBackground(true));
			overflowButton.setVisibility(View.GONE);
			if (appState.getListPlayer() != null && pageFlipper.getDisplayedChild() != 1)
				playerButton.setVisibility(View.VISIBLE);
			else
				playerButton.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
			collectionButton.setVisibility(View.GONE);
			// On the list page home has no back button; elsewhere the back button shows and
			// tapping the icon goes back as well.
			if (isListPageDisplayed()) {
				backButton.setVisibility(View.INVISIBLE);
			} else {
				backButton.setVisibility(View.VISIBLE);
				headerIconView.setOnClickListener(new HeaderBackClickListener(this));
			}
			headerLayout.setVisibility(View.VISIBLE);
			displayHeader = true;
		}else if(cateID > 0) {
			// Positive ids rely on appState.currentCate being set.
			Common.traceLog('d', "Main", "show list Header, " + appState.currentCate.toString());
			headerTitleText.setText( appState.currentCate.getTitle() );
			headerTitleText.setTextColor(this.getResources().getColor(R.color.headerTextColor));
			headerTitleText.setAnimation(null);
			headerTitleText.setVisibility(View.VISIBLE);
			headerLayout.setBackgroundResource(ActionBarControl.getBarBackground(true));
			headerIconView.setImageBitmap( appState.currentCate.getAvailableBmImg(this) );
			headerIconView.setOnClickListener(new HeaderIconOnClickListener(this));
			if(!appState.currentCate.isFreeItem())	appState.pushPreference.isCateIdPurchased(cateID);
			overflowButton.setVisibility(View.GONE);
			if (cateID == 10000) {
				isRootPage = true;
			} else {
				isRootPage = false;
			}
			if (appState.getListPlayer() != null && pageFlipper.getDisplayedChild() != 1)
				playerButton.setVisibility(View.VISIBLE);
			else
				playerButton.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
			collectionButton.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			headerLayout.setVisibility(View.VISIBLE);
			displayHeader = true;
		} else {
			Common.traceLog('d', "Main", "NO Header display");
			headerLayout.setVisibility(View.GONE);
		}

		return displayHeader;
	}

	public void actionBarLUpClicked(View v) {
		goBack();
	}
	/**
	 * Opens a new SelectDialog anchored at the header's bottom-right corner, posting its choices
	 * to uiHandler.
	 */
	public void actionBarOverflowClick(View v)
	{
		SelectDialog dialog = new SelectDialog(Main.this,  R.style.int_dialog,
				uiHandler);

		int[] location = new int[2];
		headerLayout.getLocationOnScreen(location);
		final int lu_x = location[0];
		final int lu_y = location[1];
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		Window dlgWindow = dialog.getWindow();
		dlgWindow.setWindowAnimations(R.anim.overflow_menu_anim);
		dlgWindow.setGravity(Gravity.LEFT | Gravity.TOP);
		WindowManager.LayoutParams layoutParams = dlgWindow.getAttributes();
		layoutParams.x = lu_x + headerLayout.getWidth();
		// getLocationOnScreen includes the status bar, so its height is subtracted; e.g. a header
		// at y 25 that is 48 high under a 25-pixel status bar places the dialog at y 48.
		layoutParams.y = lu_y + headerLayout.getHeight()  - statusBarHeight;
		Common.traceLog('d', "Main", "lu_x= " + lu_x + " lu_y=" + lu_y
				+ "Left：" + headerLayout.getLeft() + "Right：" + headerLayout.getRight() + "Top：" + headerLayout.getTop() + "Bottom：" + headerLayout.getBottom());
		dlgWindow.setAttributes(layoutParams);
		dialog.setCanceledOnTouchOutside(true);
		if(dialog.isShowing())dialog.dismiss();
		else dialog.show();
	}

	/**
	 * These are the showDialog ids.
	 */
	static final int RETRY_DOWNLOAD_DIALOG = 1;
	static final int EXIT_CONFIRM_DIALOG = 2;
	static final int VERSION_INFO_DIALOG = 3;
	static final int EXIT_PROMPT_DIALOG = 4;
	static final int EXIT_PROMPT_DISMISS_DIALOG = 5;
	static final int NETWORK_ERROR_DIALOG = 6;
	static final int RESET_OPERATION_DIALOG = 9;
	static final int EXIT_APP_DIALOG = 10;

	/**
	 * Ads show on every category except home.
	 */
	public boolean toDisplayAdsOnCategory() {
		if(	appState.currentCateId == -1
			||
			appState.currentCateId != 10000
			)
			return true;
		else
			return false;
	}
	public boolean toDisplayImageBanner() {
		return false;
	}

	/**
	 * Builds the dialogs requested through showDialog; the platform keeps each one after its first
	 * creation, so later showDialog calls reuse it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		Common.traceLog('d', "Main", "id= " + id);
		switch(id) {
			case RETRY_DOWNLOAD_DIALOG:
				dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.input_alert)
				.setTitle(R.string.app_name)
				.setMessage(R.string.list_info_msg)
				.setPositiveButton(R.string.act_yes, new RetryDownloadPositiveListener(this))
				.setNegativeButton(R.string.act_no, new RetryDownloadNegativeListener(this))
				.create();
				break;

			case EXIT_CONFIRM_DIALOG:
				dialog = new AlertDialog.Builder(Main.this)
				.setIcon(R.drawable.ic_launcher)
				.setTitle(R.string.app_name)
				.setMessage(R.string.app_exit_prompt)
				.setPositiveButton(R.string.act_yes, new ExitConfirmPositiveListener(this))
				.setNegativeButton(R.string.act_no, new ExitConfirmNegativeListener(this))
				.create();
				break;

			case VERSION_INFO_DIALOG:{
				String msg = getString(R.string.version_info_msg);
				// The placeholder in the message is replaced with the installed version string.
				msg = msg.replace("{app_version}", Common.getSoftwareVersion(this));
				dialog = new AlertDialog.Builder(Main.this)
						.setIcon(R.drawable.ic_launcher)
						.setTitle(R.string.app_name)
						.setMessage(msg)
						.setPositiveButton(R.string.act_yes, new VersionInfoPositiveListener(this))
						.create();
				break;}

			case EXIT_PROMPT_DIALOG:
				dialog = new AlertDialog.Builder(Main.this)
				.setIcon(R.drawable.input_alert)
				.setTitle(R.string.app_name)
				.setMessage(R.string.remaining_task_exit_msg)
				.setPositiveButton(R.string.act_yes, new ExitPromptPositiveListener(this))
				.setNegativeButton(R.string.act_no, new ExitPromptNegativeListener(this))
				.create();
				break;

			case EXIT_PROMPT_DISMISS_DIALOG:
				dialog = new AlertDialog.Builder(Main.this)
				.setIcon(R.drawable.input_error)
				.setTitle(R.string.app_name)
				.setMessage(R.string.remaining_task_prompt_msg)
				.setPositiveButton(R.string.act_yes, new ExitPromptDismissListener(this))
				.create();
				break;

			case NETWORK_ERROR_DIALOG:
				dialog = new AlertDialog.Builder(Main.this)
				.setIcon(R.drawable.input_error)
				.setTitle(R.string.app_name)
				.setMessage(getString(R.string.cmd_fail_msg))
				.setPositiveButton(R.string.act_yes, new NetworkErrorPositiveListener(this))
				.create();
				break;

			case RESET_OPERATION_DIALOG:
				dialog = new AlertDialog.Builder(Main.this)
				.setIcon(R.drawable.input_error)
				.setTitle(R.string.app_name)
				.setMessage(R.string.app_exit_prompt)
				.setPositiveButton(R.string.act_yes, new PurchaseRetryPositiveListener(this))
				.setNegativeButton(R.string.act_no, new PurchaseRetryNegativeListener(this))
				.create();
				break;

			case EXIT_APP_DIALOG:
				dialog = new AlertDialog.Builder(Main.this)
				.setIcon(R.drawable.input_alert)
				.setTitle(R.string.app_name)
				.setMessage(R.string.exit_app_msg)
				.setPositiveButton(R.string.act_yes, new ExitAppPositiveListener(this))
				.create();
				break;

			default:
				dialog = super.onCreateDialog(id);
			}
		return dialog;
	}

	/**
	 * Child 1 of pageFlipper is the player page; every other index counts as the list page.
	 */
	public boolean isPlayerPageDisplayed() {
		return pageFlipper.getDisplayedChild()==1;
	}
	public boolean isListPageDisplayed() {
		return pageFlipper.getDisplayedChild()!=1;
	}
	public void displayListPage() {
		// Does nothing, not even a header redraw, when the list page is already shown.
		if (isPlayerPageDisplayed()) {
			Animation inAnim = AnimationUtils.loadAnimation(
					this, R.anim.slide_in_rigth);
			inAnim.setDuration(1000);
			pageFlipper.setInAnimation( inAnim );
			Animation outAnim = AnimationUtils.loadAnimation(
					this, R.anim.slide_out_rigth);
			outAnim.setDuration(1000);
			pageFlipper.setOutAnimation(outAnim);
			pageFlipper.setDisplayedChild(0);
			updateHeader(appState.currentCateId);
		}
	}
	public void displayPlayerPage() {
		displayPlayerPage(true);
	}
	public void displayPlayerPage(boolean animate) {
		if (!isPlayerPageDisplayed()) {
			Animation inAnim = AnimationUtils.loadAnimation(
					this, R.anim.fade_in);
			inAnim.setDuration(1000);
			pageFlipper.setInAnimation( inAnim );
			Animation outAnim = AnimationUtils.loadAnimation(
					this, R.anim.slide_out_left);
			outAnim.setDuration(1000);
			pageFlipper.setOutAnimation(outAnim);
			pageFlipper.setDisplayedChild(1);
		}
		// The header is redrawn even when the player page was already shown.
		updateHeader(appState.currentCateId);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The gesture filter sees every touch before normal dispatch, and its result doesn't stop
		// the event.
		gestureFilter.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onDoubleTap() {
	}

	@Override
	public void onSwipe(int direction) {
		if (DeviceConfig.isLowEndDevice()) {
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The layout is re-inflated for the new configuration, so views are rebound and the list
		// is redrawn from cache without fetching.
		setContentView(R.layout.main);
		bindViews();
		updateHeader(appState.currentCateId);
		loadCurrentCategory(Main$BindMode.CACHE_ONLY, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		APK_NAME = getApplicationContext().getPackageName();
		String vendorPart = Main.APK_NAME;
		// VENDOR_CHAIN is the package name after its first ".app."; e.g. a.b.app.c.d gives c.d.
		// Without ".app." indexOf gives -1 and the substring starts at index 4.
		int vendorChainStart = Main.APK_NAME.indexOf(".app.");
		VENDOR_CHAIN = vendorPart.substring( vendorChainStart+(".app.").length() );

		Common.traceLog('d', "Main", " ==================== " + Main.APK_NAME + " ====================");
		Common.traceLog('d', "Main", " getConfiguration= " + getResources().getConfiguration().toString());
		Common.traceLog('d', "Main", " installer=" + getPackageManager().getInstallerPackageName(Main.APK_NAME));

		{
			appContext = getApplicationContext();
			deviceConfig = new DeviceConfig(getApplicationContext());
			ImageCache.init(this, uiHandler);
			setContentView(R.layout.main);
			bindViews();
			cateListAdapter = new CateListAdapter(this, CATE_DESCRIPTION_DISPLAY_MODE);
			contentListAdapter = new ContentListAdapter(this);
			statusBarNotification = new StatusBarNotification(this, R.drawable.ibb_app_notification_icon
					, R.drawable.ibb_app_notification_icon, getText( R.string.app_name ));

			gestureFilter = new SimpleGestureFilter(this, this);
			// Swipe limits follow the screen; e.g. 480 by 800 pixels gives a maximum of 800 and a
			// minimum of 120.
			gestureFilter.setSwipeMaxDistance(Math.max(DeviceConfig.heightPx, DeviceConfig.widthPx));
			gestureFilter.setSwipeMinDistance(Math.min(DeviceConfig.heightPx, DeviceConfig.widthPx) / 4);

			// check supported packages
			mSupportingApkInfor = new SupportingApk(this, this, SUPPORT_PACKAGE_NAME);

			// add receiver for network change
			connectivityReceiver = new ConnectivityReceiver(new ConnectivityChangeListener(this));
			connectivityReceiver.register(this);

			// Non-null only when the previous instance handed its AppState over in
			// onRetainNonConfigurationInstance.
			AppState persistData = (AppState) getLastNonConfigurationInstance();

			if (!(persistData instanceof AppState)) {
				// First start: a fresh state with home as the current category; Common.appStat is
				// set to 1 here and back to 0 in onPause when finishing.
				appState = new AppState(this);
				Common.appStat = 1;
				appState.currentCateId = 10000;
				appState.currentCate = null;
				Cate_info cateInfo;
				// Synthetic entries for search (-2) and collection (-1), parented to home, so
				// updateHeader and the navigation can look them up in DataCache like real
				// categories.
				cateInfo = new Cate_info(-2, 10000, getString(R.string.search_title), null,
						0, BitmapFactory.decodeResource(this.getResources(),
								R.drawable.ic_action_search_tt_990099), 0, 0, null, null, null);
				DataCache.AddUpdateCateItem(cateInfo);
				cateInfo = new Cate_info(-1, 10000, getString(R.string.collection_title), null,
						0, BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_collection_tt),
						0, 0, null, null, null);
				DataCache.AddUpdateCateItem(cateInfo);
				appState.pushPreference = new PushSharePreference(this);
				appState.pushPreference.setIsFirstRun(true);
				if(enableBilling){
					// The billing id joins VENDOR_CHAIN and the device id with a hyphen.
					appState.billing = new Billing(this, billingHandler,
							VENDOR_CHAIN + "-" + DeviceConfig$IdInfor.getDeviceId(appContext));
				}

				Intent intent = new Intent();
				intent.setClass(this, Splash.class);
				// The splash screen opens over this activity while the silent collection fetch and
				// the server-first home load run behind it.
				startActivityForResult( intent, 305);
				appState.purchasedListTask = new Main$GetPurchasedCateList(Main.this, Main.this, true);
				appState.purchasedListTask.execute( new String[] {} );
				loadCurrentCategory(Main$BindMode.SERVER_1ST, false);

				if (enableBilling) {
					Billing.reqBilling(1, 0, 0, this);
				}

				appState.adsManager = new AdsManager();
				// Ads start hidden; bindCateList and bindContentList set their visibility per
				// category.
				appState.adsManager.prepareAdView(this, R.id.adsLayout);
				appState.adsManager.setAdsVisibility(this, false);

			} else {
				appState = persistData;
				// A restored state is re-attached so its tasks talk to this instance.
				appState.attachActivity(this);
			}
		}

		updateHeader(appState.currentCateId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);

		return true;
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				try{
					progressDialog.dismiss();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		connectivityReceiver.unregister(Main.this);
		AppInstallReceiver appInstallReceiver = Billing.appInstallReceiver;
		if (appInstallReceiver != null)
			appInstallReceiver.unregister(activityRef);
		// Only a real finish releases the shared state and clears the data cache, with short
		// sleeps around the release.
		if (isFinishing()) {
			try {
				Thread.sleep(100);
				appState.release();
				appState = null;
				DataCache.clear();
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			// 1000*60*20 is 20 minutes: usage counters are sent when more than that has passed
			// since the last onStop.
			if (System.currentTimeMillis() - lastPauseTime > 1000*60*20) {
				String usage = "bc=" + appState.billing.getClearBuyCount() +
						"&pic=" + appState.billing.getClearInstallCnt() +
						"&wc=" + WebViewActivity.getClearInvocationCnt() +
						"&sc=" + SocialShare.getClearInvocationCnt();
				if(deviceConfig != null)
					DeviceConfig.sendDeviceConfig(Main.this, usage);
			}
		}
		// DeviceConfig is stopped on every destroy, finishing or not.
		if(deviceConfig != null) DeviceConfig.stop();
		deviceConfig = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back never reaches the platform default: it leaves the player page or steps up a
			// category, and at home goBack asks before exiting.
			if(isPlayerPageDisplayed()){
				Common.traceLog('d', "Main", "");
				displayListPage();
			}else
				goBack();
			consumed = true;
			break;
		}

		if(!consumed) consumed = super.onKeyDown(keyCode, event);

		return consumed;
	}
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    	return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onLowMemory() {
    	DataCache.onLowMemory();
    	super.onLowMemory();
    }

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		Intent handleIntent = getIntent();
		final String action = handleIntent.getAction();
		// A search intent delivered to this instance starts a search task; the user id comes from
		// the bundle onSearchRequested put into APP_DATA.
		if (Intent.ACTION_SEARCH.equals(action)) {
			String query = handleIntent.getStringExtra(SearchManager.QUERY);
			Bundle appData = handleIntent.getBundleExtra(SearchManager.APP_DATA);
			String userId = appData != null ? appData.getString("userId") : null;
			Main$GetSearchResults searchTask;

			searchTask = new Main$GetSearchResults(Main.this, query, true);
			appState.searchTask = searchTask;
			searchTask.execute(new String[]{ userId });
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		super.onOptionsItemSelected(item);
		Common.traceLog('d', "Main", "item.getItemId()= " + item.getItemId());

		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new collection fetch starts only when none is pending; the task clears the field
			// itself when it ends.
			if(appState !=null && appState.purchasedListTask == null){
				appState.purchasedListTask = new Main$GetPurchasedCateList(Main.this, Main.this, true);
				appState.purchasedListTask.execute( new String[] {} );
			}
			// Refresh reloads the current category from the server whether or not the collection
			// fetch started.
			loadCurrentCategory(Main$BindMode.SERVER_1ST, false);
			 consumed = true;
			 break;
		case R.id.menu_purchase:
			purchase(appState.currentCate);
			 consumed = true;
			 break;
		case R.id.menu_share:
			SocialShare.shareWithFriends(activityRef, appState.getListPlayer(), appState.currentCate);
			consumed = true;
			break;
		case R.id.menu_exit:
			showDialog(EXIT_CONFIRM_DIALOG);
			consumed = true;
			break;
		case R.id.menu_version_info:
			showDialog(VERSION_INFO_DIALOG);
			consumed = true;
			break;
		case R.id.menu_web_page:
			openWebPage(activityRef, "http://books.example/mobile");
			consumed = true;
			break;
		case R.id.menu_player:
			Common.traceLog('d', "Main", "R.id.menu_player");
			displayPlayerPage(true);
			consumed = true;
			break;
		}
		return consumed;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	@Override
	protected void onPause() {
		appState.billing.onPause();
		// When finishing, usage counters are sent and ads, the image cache and appState's work are
		// shut down before the activity goes.
		if (isFinishing()) {
			String usage = "bc=" + appState.billing.getClearBuyCount() +
					"&pic=" + appState.billing.getClearInstallCnt() +
					"&wc=" + WebViewActivity.getClearInvocationCnt() +
					"&sc=" + SocialShare.getClearInvocationCnt();
			if(deviceConfig != null)
				DeviceConfig.sendDeviceConfig(Main.this, usage);

			Common.appStat = 0;


			appState.adsManager.closeAds(this);
			Common.traceLog('d', "Main", "mAdsMgr.closeAds");

			ImageCache.clear();
			appState.cancel();

			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Refresh is offered only with no list player; the player item only with a player while
		// the list page shows. Purchase is hidden in every case.
		if (appState.getListPlayer() == null){
			menu.findItem(R.id.menu_refresh).setVisible(true);
			menu.findItem(R.id.menu_player).setVisible(false);
		}else{
			menu.findItem(R.id.menu_refresh).setVisible(false);
			if (isPlayerPageDisplayed())
				menu.findItem(R.id.menu_player).setVisible(false);
			else
				menu.findItem(R.id.menu_player).setVisible(true);
		}
		menu.findItem(R.id.menu_purchase).setVisible(false);
		return true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		statusBarNotification.updatePendingIntent(this, R.drawable.ibb_app_notification_icon
				, getResources().getText( R.string.app_name ), getResources().getText( R.string.message_back_home ));

		appState.billing.onResume();
		super.onResume();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Detaching first keeps tasks off this instance's views once it is gone; the next onCreate
		// attaches the new one.
		appState.detachActivity();
		return appState;
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Shows a short toast, centred vertically, with a custom layout holding an image and a text.
	 */
	public void sendToast(Bitmap img, CharSequence text) {
        Toast toast;

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.mtoast,
                                       (ViewGroup) findViewById(R.id.toast_layout_root));
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        image.setImageBitmap(img);
        TextView mtext = (TextView) layout.findViewById(R.id.mtext);
        mtext.setText(text);

        toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
	}

	@Override
	public boolean onSearchRequested() {
		// The cached results page is shown first; the system search UI then opens with the device
		// id as user id in its app data, which returns through onNewIntent.
		int	resultsCount = goToQueryResultPage();
		if(resultsCount == 0)
			sendToast(BitmapFactory.decodeResource(this.getResources(),
					R.drawable.ic_action_search_tt_990099),
				getText(R.string.msg_search_not_available).toString());

        Bundle appData = new Bundle();
        appData.putString("userId", DeviceConfig$IdInfor.getDeviceId(Main.this));
        startSearch(null, false, appData, false);

        return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		statusBarNotification.clrearNotification(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!isFinishing()) {
			// The status-bar notification is posted only when the activity is stopped without
			// finishing, and removed again in onStart.
			statusBarNotification.sendNotification(this);
		}
		// Read by onDestroy to time how long the app has been in the background.
		lastPauseTime = System.currentTimeMillis();
	}

	public void bindCateList(Cate_info[] clist) {
		if (clist != null)
			Common.traceLog('d', "Main", "clist.length= " + clist.length);
		else
			Common.traceLog('d', "Main", "clist= null !");

		// Ad visibility follows the current category; then the adapter is refilled, reattached and
		// given category click handlers.
		appState.adsManager.setAdsVisibility(this, toDisplayAdsOnCategory());
		cateListAdapter.clear();
		cateListAdapter.setList(clist);
		cateListAdapter.notifyDataSetChanged();
        listView.setAdapter(cateListAdapter);

		listView.setOnItemClickListener( new CateItemClickListener(this) );
		listView.setOnItemLongClickListener( new CateItemLongClickListener(this) );
		listView.startLayoutAnimation();
	}

	public void bindContentList(Content_info[] clist) {
		if (clist != null)
			Common.traceLog('d', "Main", "clist.length= " + clist.length);
		else
			Common.traceLog('d', "Main", "clist= null !");

		Common.traceLog('d', "Main", "setOnItemClickListener()-->bind play() to click listener");
		contentListAdapter.notifyDataSetChanged();
		listView.setAdapter(contentListAdapter);
		appState.adsManager.setAdsVisibility(this, toDisplayAdsOnCategory());
		contentListAdapter.clear();
		contentListAdapter.setList(clist);
		// The item handlers are replaced with content ones, since the same list view also shows
		// category lists.
		listView.setOnItemClickListener( new ContentItemClickListener(this) );
		listView.setOnItemLongClickListener( new ContentItemLongClickListener(this) );
		listView.startLayoutAnimation();
	}

	/**
	 * Callback from SupportingApk once it has checked the installed apps; each share button is
	 * hidden when its app's posting component is missing, otherwise it takes that app's icon.
	 */
	@Override
	public void checkApkAvailabilityReady() {
		ComponentName cn;
		SupportingApk$SupportingApkInfo wbInfo;

		cn = new ComponentName("com.sina.weibo", "com.sina.weibo.EditActivity");
		wbInfo = mSupportingApkInfor.checkApkAvailability(cn);
		if (wbInfo == null) {
			shareWeiboButton.setVisibility(View.GONE);
		} else {
			shareWeiboButton.setVisibility(View.VISIBLE);
			shareWeiboButton.setBackgroundDrawable(wbInfo.mIcon);
		}

		cn = new ComponentName("com.tencent.WBlog", "com.tencent.WBlog.activity.MicroblogInput");
		wbInfo = mSupportingApkInfor.checkApkAvailability(cn);
		if (wbInfo == null) {
			shareTencentButton.setVisibility(View.GONE);
		}else{
			shareTencentButton.setVisibility(View.VISIBLE);
			shareTencentButton.setBackgroundDrawable(wbInfo.mIcon);
		}
	}

	public void retryFailedPurchase() {
		Billing.reqBilling(4, 0, 0, null);
	}

	public Handler getHandlerForBilling() {
		return billingHandler;
	}

	@Override
	public void onClick(View view)
	{
		if(view == upButton) goBack();
		else if(view == playerButton)
		{
			displayPlayerPage(true);
		}else if(view == searchButton)
		{
			if (appState.currentCateId == -2) {
				onSearchRequested();
			} else {
				int	resultsCount = goToQueryResultPage();
				if(resultsCount == 0) {
					onSearchRequested();
					sendToast(BitmapFactory.decodeResource(this.getResources(),
							R.drawable.ic_action_search_tt_990099),
						getText(R.string.msg_search_not_available).toString());
				}
			}
		}else if(view == collectionButton)
		{
			goToCollectionPage();
		}else if(view == shareFriendsButton)
		{
			SocialShare.shareWithFriends(activityRef, appState.getListPlayer(), appState.currentCate);
		}else if(view == shareWeiboButton)
		{
			SocialShare.shareWithWeibo(activityRef, appState.getListPlayer(), appState.currentCate, SINA_WEIBO);
		}else if(view == shareTencentButton)
		{
			SocialShare.shareWithWeibo(activityRef, appState.getListPlayer(), appState.currentCate, TENCENT_WEIBO);
		}else if(view == backToListButton)
		{
			displayListPage();
		}else if(view == previousTrackButton)
		{
			Activity activity = activityRef;
			if( restorePlayer(activity) ) {
				appState.getListPlayer().getPlayList().backwardPosition();
				startPlayback(activity);
			}
		}else if(view == playPauseButton)
		{
			if (appState.getListPlayer() != null){
				// Pause and resume apply only mid-track, with the position strictly between 0 and
				// the duration; at 0 or at the end the current item starts again through
				// playCurrent.
				if (appState.getListPlayer().getCurrentPosition() > 0 && appState.getListPlayer().getCurrentPosition() < appState.getListPlayer().getDuration()) {
					if (appState.getListPlayer().isPlaying()) {
						playPauseButton.setBackgroundResource(R.drawable.play);
						appState.getListPlayer().pause();
					} else {
						playPauseButton.setBackgroundResource(R.drawable.pause);
						appState.getListPlayer().start();
					}
				} else {
					playPauseButton.setBackgroundResource(R.drawable.pause);
					playCurrent(activityRef);
				}
			}
		} else if(view == nextTrackButton) playNext(activityRef);
		else if(view == stopButton)
		{
			// Stopping cancels the play task; its onCancelled resets the player and the controls.
			cancelPlayTask();
		} else if(imageBanner.isBannerView(view)){
			openWebPage(activityRef, "http://books.example/mobile");
		}

		// The header is redrawn after every click.
		updateHeader(appState.currentCateId);
	}

	public void purchaseClicked(View v) {
		purchase(appState.currentCate);
	}

	/**
	 * Falls back to the cached entry for the current id; categories already purchased or with no
	 * fee request no billing.
	 */
	public void purchase(Cate_info resc) {
	    if(resc == null) resc = DataCache.getCataInfo(appState.currentCateId);
	    if(resc != null) {
	        int rescID = resc.getCateID();

	        if (!appState.pushPreference.isCateIdPurchased(rescID)) {
	        	int rescPrice = resc.getFee();

                if( rescPrice > 0 ) {
                    Billing$PriceTag payInfo = new Billing$PriceTag(rescID, rescPrice, Integer.toString(rescID),
                            resc.getTitle());
                    Billing.reqBilling(2, 0, 0, payInfo);
                }
			}
	    }
	}

	/**
	 * Makes search (-2) current, binds the cached results and shows the list page; returns the
	 * number of results, 0 when none are cached.
	 */
	public int goToQueryResultPage() {
		appState.currentCateId = -2;
		appState.currentCate = DataCache.getCataInfo(appState.currentCateId);

		updateHeader(appState.currentCateId);
		Cate_info[] clist = DataCache.getQueryResultList();
		bindCateList( clist );
		displayListPage();

		return (clist!=null ? clist.length : 0);

	}
	/**
	 * Makes the collection (-1) current and starts a collection fetch with its dialog; the list is
	 * drawn when that task finishes and calls loadCurrentCategory.
	 */
	public void goToCollectionPage() {
		appState.currentCateId = -1;
		isRootPage = false;
		appState.currentCate = DataCache.getCataInfo(appState.currentCateId);
		appState.purchasedListTask = new Main$GetPurchasedCateList(Main.this, Main.this);
		appState.purchasedListTask.execute( new String[] {} );
		displayListPage();
	}

	/**
	 * Called after a collection fetch; the adapters are notified only while the list page shows.
	 */
	public void refreshViewsByNewData() {
		this.updateHeader(appState.currentCateId);
		if(this.isListPageDisplayed()){
			if(cateListAdapter!=null)	cateListAdapter.notifyDataSetChanged();
			if(contentListAdapter!=null)	contentListAdapter.notifyDataSetChanged();
		}
	}
}
