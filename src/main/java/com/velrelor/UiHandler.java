/*
 * Dispatches Main's UI messages by their what code on the main looper; any other code goes to
 * Handler's default handling.
 */
package com.velrelor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velrelor.util.Common;

/**
 * Main's messages on the UI thread: 1002 from util.ImageCache when an image has arrived, and
 * SelectDialog's buttons (1001 collection, 1003 version info, 1004 exit).
 */
public class UiHandler extends Handler {
	private final Main main;

	public UiHandler(Main main) {
		// Because the handler is bound to the main looper, any thread can post to it and the work
		// still runs on the UI thread.
		super(Looper.getMainLooper());
		this.main = main;
	}

	@Override
	public void handleMessage(Message msg) {
		Common.traceLog('v', "UiHandler", "msg.what= " + msg.what);
		switch (msg.what) {
		case 1001:
			main.goToCollectionPage();
			break;
		case 1002:
			// A download can finish after Main has finished and dropped its AppState; the
			// views are not refreshed then.
			if (!main.isFinishing())
				main.refreshViewsByNewData();
			break;
		case 1003:
			main.showDialog(Main.VERSION_INFO_DIALOG);
			break;
		case 1004:
			main.showDialog(Main.EXIT_CONFIRM_DIALOG);
			break;
		default:
			// Unknown codes are passed to Handler's own handling.
			super.handleMessage(msg);
			break;
		}
	}
}
