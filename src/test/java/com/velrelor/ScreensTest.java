package com.velrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velrelor.entity.Cate_info;
import com.velrelor.net.Client;
import com.velrelor.util.DeviceConfig$IdInfor;
import com.velrelor.util.ImageCache;
import com.velrelor.util.SocialShare;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/**
 * Main's screens, dialogs and device helpers: splash, options menu, overflow dialog, share, offline,
 * background, the usage report on exit, cover images and ads.
 */
public class ScreensTest extends MainTestBase {
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void menu(int id) {
		main.onOptionsItemSelected(new RoboMenuItem(id));
		idle();
	}

	private Menu preparedMenu() {
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		return menu;
	}

	private static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	private void openRow(int position) throws InterruptedException {
		int count = list.getAdapter().getCount();
		list.performItemClick(null, position, position);
		waitUntil(() -> list.getAdapter().getCount() != count);
	}

	/** The next activity started, past the splashes that Mains start. */
	static Intent started(Activity activity) {
		Intent intent;
		do
			intent = shadowOf(activity).getNextStartedActivity();
		while (intent != null && intent.getComponent() != null
				&& Splash.class.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}

	private String cover(String name) {
		return Client.getServerAddress() + "/img/" + name + ".png";
	}

	@Test
	public void onCreateStartsTheSplashWhichFinishesByItself() {
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Splash.class.getName(), intent.getComponent().getClassName());
		Splash splash = Robolectric.buildActivity(Splash.class, intent).setup().get();
		assertEquals(main.getString(R.string.app_name),
				((TextView) splash.findViewById(R.id.splash_title)).getText().toString());
		// Robolectric's clock may already pass a second while the splash starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(splash.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
	}

	@Test
	public void menuOffersRefreshWithoutAPlayerAndThePlayerItemOnlyOnTheListPage() {
		Menu menu = preparedMenu();
		assertTrue(menu.findItem(R.id.menu_refresh).isVisible());
		assertFalse(menu.findItem(R.id.menu_player).isVisible());
		assertFalse(menu.findItem(R.id.menu_purchase).isVisible());

		main.appState.allocateListPlayer();
		menu = preparedMenu();
		assertFalse(menu.findItem(R.id.menu_refresh).isVisible());
		assertTrue(menu.findItem(R.id.menu_player).isVisible());

		menu(R.id.menu_player);
		assertTrue(main.isPlayerPageDisplayed());
		assertFalse(preparedMenu().findItem(R.id.menu_player).isVisible());
	}

	@Test
	public void menuRefreshReloadsTheListFromTheServer() throws Exception {
		Object first = list.getAdapter().getItem(0);
		menu(R.id.menu_refresh);
		waitUntil(() -> list.getAdapter().getItem(0) != first);
		assertEquals("Sea Stories", ((Cate_info) list.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void menuExitAsksFirstThenNoStaysAndYesFinishes() {
		menu(R.id.menu_exit);
		assertEquals(main.getString(R.string.app_exit_prompt), latestMessage());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(main.isFinishing());

		menu(R.id.menu_exit);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuVersionInfoShowsTheAppVersion() {
		menu(R.id.menu_version_info);
		assertEquals(main.getString(R.string.version_info_msg).replace("{app_version}", "1.0"), latestMessage());
	}

	@Test
	public void overflowDialogOpensVersionExitAndCollection() throws Exception {
		overflow(R.id.select_dialog_btn_2);
		assertTrue(latestMessage().contains("1.0"));
		overflow(R.id.select_dialog_btn_3);
		assertEquals(main.getString(R.string.app_exit_prompt), latestMessage());
		overflow(R.id.select_dialog_btn_1);
		assertEquals(-1, main.appState.currentCateId);
		String title = main.getString(R.string.collection_title) + "(1)";
		waitUntil(() -> title.equals(main.headerTitleText.getText().toString()));
	}

	private void overflow(int button) {
		main.actionBarOverflowClick(main.overflowButton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(button).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void shareSendsTheBookToAnyAppOrToAnInstalledWeiboApp() throws Exception {
		openRow(1);
		main.shareFriendsButton.performClick();
		Intent chooser = started(main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("The Quiet Garden", send.getStringExtra(Intent.EXTRA_TEXT));

		assertEquals(View.GONE, main.shareWeiboButton.getVisibility());
		assertEquals(View.GONE, main.shareTencentButton.getVisibility());
		ComponentName sina = new ComponentName("com.sina.weibo", "com.sina.weibo.EditActivity");
		ComponentName tencent = new ComponentName("com.tencent.WBlog", "com.tencent.WBlog.activity.MicroblogInput");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(sina);
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(tencent);
		main.checkApkAvailabilityReady();
		assertEquals(View.VISIBLE, main.shareWeiboButton.getVisibility());
		assertEquals(View.VISIBLE, main.shareTencentButton.getVisibility());

		list.performItemClick(null, 1, 1);
		main.shareWeiboButton.performClick();
		Intent toSina = started(main);
		assertEquals(sina, toSina.getComponent());
		assertEquals("The Quiet Garden - Summer", toSina.getStringExtra(Intent.EXTRA_TEXT));
		main.shareTencentButton.performClick();
		assertEquals(tencent, started(main).getComponent());
		main.stopButton.performClick();
		waitUntil(() -> main.appState.playTask == null);
	}

	@Test
	public void offlineLoadAsksToRetryAndTheNetworksReturnReloads() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, false));
		Main offline = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(offline.getString(R.string.list_info_msg), latestMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("android.settings.WIRELESS_SETTINGS", started(offline).getAction());

		shadowOf(cm).setActiveNetworkInfo(online);
		offline.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ListView offlineList = (ListView) offline.findViewById(R.id.list_view);
		waitUntil(() -> offlineList.getAdapter() != null && offlineList.getAdapter().getCount() == 4);
	}

	@Test
	public void offlineRetryOpensTheWirelessSettingsOnADeviceWithoutAMobileRadio() {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
		Main offline = Robolectric.buildActivity(Main.class).setup().get();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("android.settings.WIRELESS_SETTINGS", started(offline).getAction());
	}

	@Test
	public void backgroundPostsANotificationThatBringsMainBackAndReturnClearsIt() {
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		controller.pause().stop();
		assertEquals(1, shadowOf(nm).size());
		Intent back = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(Main.class.getName(), back.getComponent().getClassName());
		controller.restart();
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void exitReportsUsageToTheServerPostsNoNotificationAndClearsTheImages() throws Exception {
		WebViewActivity.getClearInvocationCnt();
		SocialShare.getClearInvocationCnt();
		main.appState.billing.getClearInstallCnt();
		menu(R.id.menu_web_page);
		Robolectric.buildActivity(WebViewActivity.class, started(main)).setup();
		menu(R.id.menu_share);
		assertEquals(Intent.ACTION_CHOOSER, started(main).getAction());
		waitUntil(() -> ImageCache.getImgFromCache(cover("sea")) != null);

		main.finish();
		controller.pause().stop().destroy();
		assertTrue(server.reports().toString(), server.reports().contains(
				"/usage?device=" + DeviceConfig$IdInfor.getDeviceId(main) + "&bc=0&pic=0&wc=1&sc=1"));
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
		assertNull(ImageCache.getImgFromCache(cover("sea")));
	}

	@Test
	public void coversAreDownloadedRefreshTheRowsAndGoOnLowMemory() throws Exception {
		openRow(0);
		waitUntil(() -> ImageCache.getImgFromCache(cover("tides")) != null
				&& ImageCache.getImgFromCache(cover("lighthouse")) != null);
		idle();
		ImageCache.clear();
		main.goBack();
		int[] changes = { 0 };
		main.cateListAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		waitUntil(() -> changes[0] >= 3 && ImageCache.getImgFromCache(cover("sea")) != null
				&& ImageCache.getImgFromCache(cover("garden")) != null
				&& ImageCache.getImgFromCache(cover("clock")) != null);

		main.onLowMemory();
		assertNull(ImageCache.getImgFromCache(cover("garden")));
	}

	@Test
	public void adsAreHiddenAtHomeAndShownInOtherCategories() throws Exception {
		View ads = main.findViewById(R.id.adsLayout);
		assertEquals(View.GONE, ads.getVisibility());
		openRow(0);
		assertEquals(View.VISIBLE, ads.getVisibility());
		main.goBack();
		assertEquals(View.GONE, ads.getVisibility());
	}
}
