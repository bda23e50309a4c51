/*
 * Makes one blocking HTTP GET each time it runs, and the caller chooses the thread. The response
 * body is never read; only the status code is logged.
 */
package com.velrelor;

import com.velrelor.net.Client;
import com.velrelor.util.Common;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reports a playback to the server: GET {server}/play?device=<deviceId>&list=<playListId>.
 * A failure is only logged.
 */
public class UserActivityReportRunnable implements Runnable {
	private final Main main;
	private final int playListId;
	private final String deviceId;

	public UserActivityReportRunnable(Main main, int playListId, String deviceId) {
		this.main = main;
		this.playListId = playListId;
		this.deviceId = deviceId;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			// deviceId is URL-encoded as UTF-8; the list id is a plain int and needs no encoding.
			URL url = new URL(Client.getServerAddress() + "/play?device=" + URLEncoder.encode(deviceId, "UTF-8")
					+ "&list=" + playListId);
			conn = (HttpURLConnection) url.openConnection();
			// Ten seconds each for connecting and reading, so a stalled server ends the report
			// rather than holding the thread.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// getResponseCode sends the request and waits for the status line.
			int code = conn.getResponseCode();
			Common.traceLog('d', "Main", main + " play report list= " + playListId + " code= " + code);
		} catch (Exception e) {
			Common.traceLog('w', "Main", "play report failed: " + e.toString());
		} finally {
			// disconnect runs on success and failure alike; conn stays null if the URL could not
			// be built.
			if (conn != null)
				conn.disconnect();
		}
	}
}
