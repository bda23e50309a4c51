/*
 * Base class for the Robolectric tests. Before each test it starts the stub host through
 * Start.host, creates Main with setup, and waits until the list has rows. After each test it
 * releases playback, stops the server and resets the static state that would otherwise carry into
 * the next test. Subclasses override startMain to prepare the device before Main exists, and JUnit
 * runs this @Before ahead of a subclass's own.
 */
package com.velrelor;

import android.widget.ListView;

import com.velrelor.billing.store.BillingStore;
import com.velrelor.stub.CatalogueServer;
import com.velrelor.util.DataCache;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the host (catalogue server, parallel tasks, the chapters' media) and Main, and waits until
 * the home categories are bound.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MainTestBase {
	protected CatalogueServer server;
	protected ActivityController<Main> controller;
	protected Main main;
	protected ListView list;

	@Before
	public void startMain() throws Exception {
		server = Start.host();
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		list = (ListView) main.findViewById(R.id.list_view);
		// The home categories load asynchronously, so a test may start only once rows are bound.
		Start.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
	}

	@After
	public void stopHost() {
		// A playback task runs until its player is released.
		if (main.appState != null)
			main.appState.release();
		server.stop();
		// The app's static state outlives the activity inside one Robolectric sandbox.
		DataCache.clear();
		Main.retryCount = 0;
		Main.isRootPage = true;
		BillingStore.setAnswerPaid(false);
	}

	/**
	 * Delegates to Start.waitUntil, so conditions written in subclasses wait the same way the
	 * static helpers do.
	 */
	protected void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		Start.waitUntil(condition);
	}
}
