/*
 * Robolectric tests that drive Main's list page through clicks and key events against the stub
 * server started by MainTestBase. row lays the ListView out at 480x800 so its child views exist
 * before they are read. open clicks a row and waits until the header shows the expected title and
 * the progress dialog is gone. back sends BACK and drains the main looper so dialogs and page
 * changes have happened. The tests cover moving into categories and books, expanding rows, link
 * rows, back and up down to the exit prompt, leaving the player, redrawing after rotation from the
 * cache with the server stopped, and cancelling a load.
 */
package com.velrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

/** Browse, back and exit, and rotation, and the rules of loading a category. */
public class BrowseTest extends MainTestBase {
	/** Lays the list out on a 480x800 screen and gives the row view at the position. */
	static View row(ListView list, int position) {
		// A ListView creates no child views until it is measured and laid out. Without this step
		// getChildAt would return null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// getChildAt counts only visible children. For example, position 3 with first visible 0 is
		// child 3, and with first visible 2 it would be child 1.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Clicks the row and waits for the page it opens. */
	private void open(int position, String title) throws InterruptedException {
		list.performItemClick(row(list, position), position, position);
		// Both conditions are waited for, so the next step sees the new page with no progress
		// dialog in front of it.
		waitUntil(() -> title.equals(main.headerTitleText.getText().toString())
				&& !ShadowDialog.getLatestDialog().isShowing());
	}

	private void back() {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Runs the work that the key handling posted, such as showing a dialog or switching the
		// page.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aCategoryOpensItsSubCategoriesAndABookItsChapters() throws Exception {
		open(0, "Sea Stories");
		// The latest dialog is the progress dialog of the load, and it carries the category's
		// title.
		assertEquals("Sea Stories", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Tides of the North", text(row(list, 1), R.id.cate_title));

		open(0, "The Lighthouse Keeper");
		// Opening a book switches the list from the category adapter to contentListAdapter.
		assertEquals(main.contentListAdapter, list.getAdapter());
		assertEquals(2, list.getAdapter().getCount());
		// Laid out after the bind: the list must show the chapters, not throw.
		assertEquals("The Rock", text(row(list, 0), R.id.content_title));
		assertEquals("Letters Home", text(row(list, 1), R.id.content_title));
	}

	@Test
	public void longPressExpandsARowAndALinkRowOpensTheWebPage() {
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 2), 2, 2);
		View expanded = row(list, 2);
		assertEquals(View.VISIBLE, expanded.findViewById(R.id.cate_price_block).getVisibility());
		// Row 2 of the home fixture has price 3 and a free trial of 2, which appear with the
		// currency and trial words around them.
		assertEquals("3 " + main.getString(R.string.currency_word), text(expanded, R.id.cate_price));
		assertEquals(main.getString(R.string.free_trial_prefix) + " 2 " + main.getString(R.string.free_trial_suffix),
				text(expanded, R.id.cate_free_trial));
		// A second long press folds it back.
		list.getOnItemLongClickListener().onItemLongClick(list, expanded, 2, 2);
		// After folding, the price block is absent from the row's layout, not merely hidden, so
		// findViewById returns null.
		assertNull(row(list, 2).findViewById(R.id.cate_price_block));

		// Row 3 of the home list is a link row. It starts WebViewActivity with the URL and leaves
		// the four home rows in place.
		list.performItemClick(row(list, 3), 3, 3);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://books.example/news", intent.getDataString());
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void backAndUpGoToTheParentAndHomeAsksToExit() throws Exception {
		open(0, "Sea Stories");
		open(1, "Tides of the North");
		// The header icon goes up one level, from Tides of the North to Sea Stories, which has two
		// rows.
		main.headerIconView.performClick();
		assertEquals("Sea Stories", main.headerTitleText.getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		// action_bar_back goes up again, to the root with its four rows and the app name as the
		// title.
		main.findViewById(R.id.action_bar_back).performClick();
		assertEquals(main.getString(R.string.app_name), main.headerTitleText.getText().toString());
		assertEquals(4, list.getAdapter().getCount());

		// At the root, back shows the exit prompt instead of finishing.
		back();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.app_exit_prompt), shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());
		// The positive button is clicked through the earlier reference, so this step depends on
		// back showing that same dialog instance again.
		back();
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void thePlayerPageGoesBackToTheList() throws Exception {
		// Home row 1 is the free book, whose three chapters appear after back.
		open(1, "The Quiet Garden");
		list.performItemClick(row(list, 0), 0, 0);
		assertTrue(main.isPlayerPageDisplayed());
		back();
		assertTrue(main.isListPageDisplayed());
		assertEquals("The Quiet Garden", main.headerTitleText.getText().toString());
		assertEquals(3, list.getAdapter().getCount());
		// Stops the player that the chapter tap started.
		main.appState.release();
	}

	@Test
	public void rotationRedrawsThePageFromTheCacheAlone() throws Exception {
		open(0, "Sea Stories");
		open(0, "The Lighthouse Keeper");
		back();
		// With the server stopped, everything shown after the rotation must come from the cache.
		server.stop();
		Configuration landscape = new Configuration(main.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);

		// The list view is looked up again after the configuration change instead of reusing the
		// field.
		ListView rotated = (ListView) main.findViewById(R.id.list_view);
		assertEquals("Sea Stories", main.headerTitleText.getText().toString());
		assertEquals(2, rotated.getAdapter().getCount());
		// Opening the book again with no server shows its chapters, including Letters Home, and
		// closes the progress dialog.
		rotated.performItemClick(row(rotated, 0), 0, 0);
		assertEquals("The Lighthouse Keeper", main.headerTitleText.getText().toString());
		assertEquals("Letters Home", text(row(rotated, 1), R.id.content_title));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cancellingALoadRedrawsTheCategoryWithoutTheExitDialog() throws Exception {
		// A server that takes the connection and answers nothing until it is closed.
		try (ServerSocket silent = new ServerSocket(0)) {
			// Points the app at the silent socket through the velrelor.server property before the
			// click starts the load.
			System.setProperty("velrelor.server", "http://127.0.0.1:" + silent.getLocalPort());
			list.performItemClick(row(list, 0), 0, 0);
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			// Cancelling the progress dialog while the request hangs is what cancels the category
			// task.
			progress.cancel();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The task reaches FINISHED only after the socket closes and its blocked read ends. Then
		// isCancelled shows the cancel took effect.
		waitUntil(() -> main.appState.cateListTask.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(main.appState.cateListTask.isCancelled());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Sea Stories", main.headerTitleText.getText().toString());
		// The category's title stays in the header with an empty list, and no exit dialog is left
		// showing.
		assertEquals(0, list.getAdapter().getCount());
	}
}
