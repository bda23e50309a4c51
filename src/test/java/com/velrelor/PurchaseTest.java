/*
 * Tests of book 300, which is at home row 2 with a free trial of two chapters: The Shop and The
 * Broken Watch play, and The Key needs payment. They cover the pay dialog, the BillingStore stub
 * answering unpaid or paid, the retry dialog, a held answer while paused, the offline error, the
 * player page's buy button, a free book that is never sent to the store, and install counting.
 * latest returns the newest alert dialog. press clicks a button and drains the looper. purchased
 * reads a fresh PushSharePreference.
 */
package com.velrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.velrelor.billing.store.BillingStore;
import com.velrelor.entity.Cate_info;
import com.velrelor.util.PushSharePreference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

public class PurchaseTest extends MainTestBase {
	@Before
	public void waitForPurchasedIds() throws Exception {
		// The silent refresh at start replaces the saved purchased ids when it ends.
		waitUntil(() -> main.appState.purchasedListTask == null);
	}

	private AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean purchased() {
		// A new preference instance reads the saved state instead of relying on appState's object.
		return new PushSharePreference(main).isCateIdPurchased(300);
	}

	@Test
	public void pastTheFreeTrialThePayDialogAndAnUnpaidAnswerOffersARetry() throws Exception {
		PlayerTest.openBook(main, list, 300);
		PlayerTest.tap(list, 1);
		PlayerTest.waitPlaying(main, "The Broken Watch");
		// The trial's task is kept to check that the pay dialog cancels it.
		Main$PlayAsyncTask trial = main.appState.playTask;
		main.nextTrackButton.performClick();
		AlertDialog pay = latest();
		assertTrue(pay.isShowing());
		// The pay dialog's title is the book and the chapter joined by " - ".
		assertEquals("The Clockmaker's Secret - The Key", shadowOf(pay).getTitle().toString());
		assertTrue(trial.isCancelled());
		assertFalse(main.appState.getListPlayer().isPlaying());

		// Declining closes the dialog, opens no other dialog and clears playTask.
		press(pay, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(pay.isShowing());
		assertSame(pay, latest());
		assertNull(main.appState.playTask);

		// Tapping the paid chapter directly also opens the pay dialog. The stub answers unpaid by
		// default, which leads to the retry dialog.
		PlayerTest.tap(list, 2);
		pay = latest();
		press(pay, DialogInterface.BUTTON_POSITIVE);
		AlertDialog retry = latest();
		assertNotSame(pay, retry);
		assertTrue(retry.isShowing());
		press(retry, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(retry.isShowing());
		assertFalse(purchased());
		assertNull(main.appState.playTask);
	}

	@Test
	public void aRetryPaidByTheStoreRecordsTheBookWhichThenPlaysOn() throws Exception {
		PlayerTest.openBook(main, list, 300);
		PlayerTest.tap(list, 2);
		press(latest(), DialogInterface.BUTTON_POSITIVE);
		AlertDialog retry = latest();
		// Only the retry is answered as paid.
		BillingStore.setAnswerPaid(true);
		press(retry, DialogInterface.BUTTON_POSITIVE);
		assertTrue(purchased());
		// The home adapter's row 2 is book 300, which now shows the purchased icon.
		View row = main.cateListAdapter.getView(2, null, list);
		assertEquals(300, ((Cate_info) main.cateListAdapter.getItem(2)).getCateID());
		assertEquals(View.VISIBLE, row.findViewById(R.id.cate_purchased_icon).getVisibility());

		main.playPauseButton.performClick();
		PlayerTest.waitPlaying(main, "The Key");

		// getClearBuyCount resets on read. The menu purchase for the now-bought book adds no buy,
		// so the second read gives 0.
		assertEquals(1, main.appState.billing.getClearBuyCount());
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_purchase));
		assertEquals(0, main.appState.billing.getClearBuyCount());
	}

	@Test
	public void answersWaitWhilePausedAndOfflineIsANetworkError() throws Exception {
		PlayerTest.openBook(main, list, 300);
		PlayerTest.tap(list, 2);
		AlertDialog pay = latest();
		// While paused the answer is held: the pay dialog stays the latest until resume lets the
		// retry appear.
		controller.pause();
		press(pay, DialogInterface.BUTTON_POSITIVE);
		assertSame(pay, latest());
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog retry = latest();
		assertNotSame(pay, retry);

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the retry fails at once with the cmd_fail_msg dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		press(retry, DialogInterface.BUTTON_POSITIVE);
		AlertDialog error = latest();
		assertNotSame(retry, error);
		assertEquals(main.getString(R.string.cmd_fail_msg), shadowOf(error).getMessage().toString());
	}

	@Test
	public void thePlayerPagesBuyAsksTheStoreForThePlayingBookAndRowsHaveNoBuy() throws Exception {
		// A long press with a null view expands row 2, and its price block has no buy button.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		View expanded = list.getAdapter().getView(2, null, list);
		assertNotNull(expanded.findViewById(R.id.cate_price_block));
		ArrayList<View> buys = new ArrayList<View>();
		expanded.findViewsWithText(buys, main.getString(R.string.btn_purchase), View.FIND_VIEWS_WITH_TEXT);
		assertTrue(buys.isEmpty());

		PlayerTest.openBook(main, list, 300);
		PlayerTest.tap(list, 0);
		PlayerTest.waitPlaying(main, "The Shop");
		// The player page's buy button sends exactly one buy for the playing book. After the
		// looper drains, the latest dialog shows app_exit_prompt.
		main.findViewById(R.id.purchase_btn).performClick();
		assertEquals(1, main.appState.billing.getClearBuyCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(latest().isShowing());
		assertEquals(main.getString(R.string.app_exit_prompt), shadowOf(latest()).getMessage().toString());
	}

	@Test
	public void aFreeBookIsNotSentToTheStoreAndInstallsAreCounted() throws Exception {
		PlayerTest.openBook(main, list, 200);
		AlertDialog before = latest();
		// For a free book the menu purchase asks the store nothing and shows no dialog.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_purchase));
		assertEquals(0, main.appState.billing.getClearBuyCount());
		assertSame(before, latest());

		// Reading once clears any count left from before, so the broadcast below is counted alone.
		main.appState.billing.getClearInstallCnt();
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));
		main.sendBroadcast(added);
		shadowOf(Looper.getMainLooper()).idle();
		// One ACTION_PACKAGE_ADDED broadcast counts once, and the read resets the count to 0.
		assertEquals(1, main.appState.billing.getClearInstallCnt());
		assertEquals(0, main.appState.billing.getClearInstallCnt());
	}
}
