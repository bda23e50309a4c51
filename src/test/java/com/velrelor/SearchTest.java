package com.velrelor;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.velrelor.entity.Cate_info;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Search: the search intent, the results page titled with the query, the empty toast, the search button. */
public class SearchTest extends MainTestBase {
	private void search(String query) throws InterruptedException {
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
		main.onNewIntent(intent);
		waitUntil(() -> main.appState.searchTask == null);
	}

	private static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		return ((TextView) toast.getView().findViewById(R.id.mtext)).getText().toString();
	}

	@Test
	public void theSearchIntentShowsTheResultsTitledWithTheQuery() throws Exception {
		search("garden");
		assertEquals(-2, main.appState.currentCateId);
		assertEquals(main.getString(R.string.search_title) + ": garden", main.headerTitleText.getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("The Quiet Garden", ((Cate_info) list.getAdapter().getItem(0)).getTitle());

		// Back goes home; the search button shows the last results again.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(4, list.getAdapter().getCount());
		main.searchButton.performClick();
		assertEquals(main.getString(R.string.search_title) + ": garden", main.headerTitleText.getText().toString());
		assertEquals("The Quiet Garden", ((Cate_info) list.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void noResultsShowTheEmptyToast() throws Exception {
		main.searchButton.performClick();
		assertEquals(main.getString(R.string.msg_search_not_available), toastText());

		search("zzz");
		assertEquals(main.getString(R.string.search_title) + ": zzz", main.headerTitleText.getText().toString());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(main.getString(R.string.search_query_label) + ": zzz\n" + main.getString(R.string.search_result_empty),
				toastText());
	}
}
