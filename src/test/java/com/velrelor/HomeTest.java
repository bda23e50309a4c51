/*
 * Tests of Main's start against the stub server: the splash activity is started, the four home
 * categories are bound, the purchased ids are refreshed without any dialog, and a start with the
 * server down offers only to exit. startMain is overridden to set ANDROID_ID before the base class
 * creates Main. This ensures that the refresh Main starts sees the buyer's device id.
 */
package com.velrelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;

import com.velrelor.entity.Cate_info;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The start: splash, the home categories from the server, the purchased ids refreshed silently. */
public class HomeTest extends MainTestBase {
	/** The device is "buyer-device", which the stub server knows as the buyer of book 300. */
	@Override
	public void startMain() throws Exception {
		// This must run before super.startMain, because the purchased-id refresh begins while Main
		// starts.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "buyer-device");
		super.startMain();
	}

	@Test
	public void startListsTheHomeCategoriesAndRefreshesThePurchasedIdsSilently() throws Exception {
		// The first activity Main starts is Splash.
		assertEquals(Splash.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Sea Stories", ((Cate_info) list.getAdapter().getItem(0)).getTitle());
		assertEquals(main.getString(R.string.app_name), main.headerTitleText.getText().toString());

		waitUntil(() -> main.appState.purchasedListTask == null);
		assertArrayEquals(new String[] {"300"}, main.appState.pushPreference.getPurchasedCateIds());
		// Silent: no collection dialog, the home list stays.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(main.getString(R.string.collection_title).equals(shadowOf(dialog).getTitle().toString()));
		assertEquals(main.cateListAdapter, list.getAdapter());
		// Row 2 is book 300, which the stub server reports as bought, so only that row shows the
		// purchased icon.
		assertEquals(View.VISIBLE, BrowseTest.row(list, 2).findViewById(R.id.cate_purchased_icon).getVisibility());
		assertEquals(View.GONE, BrowseTest.row(list, 1).findViewById(R.id.cate_purchased_icon).getVisibility());
	}

	@Test
	public void serverUnreachableAtStartOffersOnlyToExit() throws Exception {
		server.stop();
		// A second Main is created with the server down. The one from startMain still exists and
		// is released after the test.
		Main second = Robolectric.buildActivity(Main.class).setup().get();
		// The exit dialog appears only after the failed category task has finished.
		waitUntil(() -> second.appState.cateListTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.exit_app_msg), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(second.isFinishing());
	}
}
