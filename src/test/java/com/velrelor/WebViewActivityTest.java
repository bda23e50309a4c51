package com.velrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The web page: Main's menu opens WebViewActivity on its address, shown with the web bar.
 */
public class WebViewActivityTest extends MainTestBase {
	private static final String ADDRESS = "http://books.example/mobile";

	@Test
	public void webPageItemShowsTheAddressWithTheWebBar() {
		WebViewActivity.getClearInvocationCnt();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_web_page));
		Intent intent = ScreensTest.started(main);
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(ADDRESS, intent.getDataString());

		ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
		TextView head = (TextView) page.get().findViewById(R.id.actionbar_tv_headtap);
		assertEquals(View.VISIBLE, head.getVisibility());
		assertEquals(ADDRESS, head.getText().toString());

		WebView web = (WebView) page.get().findViewById(R.id.web_view);
		web.loadUrl("http://books.example/other");
		page.get().findViewById(R.id.actionbar_ib_webview_go_home).performClick();
		assertEquals(ADDRESS, shadowOf(web).getLastLoadedUrl());

		page.get().findViewById(R.id.actionbar_ib_up_button).performClick();
		assertTrue(page.get().isFinishing());
	}

	@Test
	public void backKeyClosesThePageAndOnlyOpeningsAreCounted() {
		WebViewActivity.getClearInvocationCnt();
		Intent intent = new Intent(main, WebViewActivity.class).setData(android.net.Uri.parse(ADDRESS));
		ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
		// A configuration restart is not a new opening.
		page.recreate();
		WebViewActivity second = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals(2, WebViewActivity.getClearInvocationCnt());
		assertEquals(0, WebViewActivity.getClearInvocationCnt());

		assertTrue(second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(second.isFinishing());
	}
}
