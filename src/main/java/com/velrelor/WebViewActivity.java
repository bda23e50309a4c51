/*
 * Hosts a WebView for one address taken from the starting intent's data, driven by an
 * ActionBarControl in web theme. onCreate counts the opening, gives the WebView a client, builds
 * the bar and then loads the address. The bar calls back into the Listener methods here, and key
 * presses go to the bar first. startAddress is kept so that home can load it again.
 */
package com.velrelor;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrelor.util.ActionBarControl;
import com.velrelor.util.ActionBarControl$Listener;
import com.velrelor.util.ActionBarControl$ThemeType;
import com.velrelor.util.Common;

/**
 * Shows the address in the intent's data with ActionBarControl's web bar: up closes the page,
 * home loads the first address again, back and forward move through the WebView's history. The
 * back key goes through the bar, so it closes the page like up.
 */
public class WebViewActivity extends Activity implements ActionBarControl$Listener {
	/**
	 * How many times the page was opened since the last getClearInvocationCnt.
	 */
	private static int invocationCnt = 0;

	private ActionBarControl actionBar = null;
	private WebView webView = null;
	private String startAddress = null;

	/**
	 * Returns the open count and sets it back to 0.
	 */
	public static int getClearInvocationCnt() {
		// Read, then reset: two calls in a row give the count and then 0.
		int cnt = invocationCnt;
		invocationCnt = 0;
		return cnt;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restart after a configuration change is not a new opening.
		if (savedInstanceState == null)
			invocationCnt++;

		setContentView(R.layout.web_view);
		webView = (WebView) findViewById(R.id.web_view);
		// With a client, links open in this WebView rather than in another app. The header shows
		// the page's title once loaded, else its address.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				String title = view.getTitle();
				// A null or empty title falls back to the page's address.
				actionBar.setHeadTitle(title != null && title.length() > 0 ? title : url);
			}
		});

		startAddress = getIntent().getDataString();
		Common.traceLog('d', "WebViewActivity", "address= " + startAddress);

		// The WebView is bound first: the bar asks isAtRoot when it becomes visible.
		actionBar = new ActionBarControl(this, this, (ViewGroup) findViewById(R.id.web_action_bar));
		actionBar.setThemeType(ActionBarControl$ThemeType.WEB_VIEW);
		actionBar.setHeadTitle(startAddress);

		// Loading starts after the bar exists, because onPageFinished writes the title through
		// actionBar.
		webView.loadUrl(startAddress);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The bar sees each key first; only keys it does not take reach the default handling.
		if (actionBar.onExternalKeyPressed(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onUpClicked(ActionBarControl bar) {
		finish();
	}

	@Override
	public void onWebBackClicked(ActionBarControl bar) {
		webView.goBack();
	}

	@Override
	public void onWebFwdClicked(ActionBarControl bar) {
		webView.goForward();
	}

	@Override
	public void onWebHomeClicked(ActionBarControl bar) {
		// Home loads the first address again, and this load adds to the WebView's history.
		webView.loadUrl(startAddress);
	}

	@Override
	public boolean isAtRoot(ActionBarControl bar) {
		// The bar treats the page as its root when the WebView has no earlier page to go back to.
		return !webView.canGoBack();
	}
}
