/*
 * Tests of the collection page reached through collectionButton, with the device id set to the one
 * the stub server treats as the buyer of book 300. openCollection clicks and then waits until
 * purchasedListTask is cleared, which marks the end of the load. The test runs first against the
 * server and then with it stopped.
 */
package com.velrelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import com.velrelor.entity.Cate_info;

import org.junit.Test;

/** The collection: its page with the count, the paid ids saved from it. */
public class CollectionTest extends MainTestBase {
	private void openCollection() throws InterruptedException {
		main.collectionButton.performClick();
		waitUntil(() -> main.appState.purchasedListTask == null);
	}

	@Test
	public void theCollectionShowsItsCountAndSavesThePaidIds() throws Exception {
		Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "buyer-device");
		// Saving 102 first lets the test show that the refresh replaces the old ids rather than
		// adding to them.
		main.appState.pushPreference.savePurchasedCateId(102);
		openCollection();
		// The collection is not a category, so currentCateId becomes -1.
		assertEquals(-1, main.appState.currentCateId);
		// The title is followed by the entry count in parentheses; two entries give "(2)".
		assertEquals(main.getString(R.string.collection_title) + "(2)", main.headerTitleText.getText().toString());
		assertEquals("The Clockmaker's Secret", ((Cate_info) list.getAdapter().getItem(0)).getTitle());
		// Only the paid entries with a fee are saved, in place of the old ids.
		assertArrayEquals(new String[] {"300"}, main.appState.pushPreference.getPurchasedCateIds());

		// A failed refresh keeps the saved ids and the cached collection.
		server.stop();
		openCollection();
		assertArrayEquals(new String[] {"300"}, main.appState.pushPreference.getPurchasedCateIds());
		assertEquals(main.getString(R.string.collection_title) + "(2)", main.headerTitleText.getText().toString());
		assertEquals(2, list.getAdapter().getCount());
	}
}
