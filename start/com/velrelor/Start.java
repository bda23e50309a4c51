package com.velrelor;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velrelor.entity.Cate_info;
import com.velrelor.stub.CatalogueServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Main under Robolectric, this machine's Android host, with the catalogue server from
 * stubs/ running and the chapters' media registered. It prints what the first screen lists and
 * writes the screen to target/start-screen.png.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/** Length of every chapter the device plays, in ms. */
	public static final int CHAPTER_DURATION = 3000;

	/**
	 * The host's part: the catalogue server, AsyncTasks run in parallel as Android runs them for
	 * an app that targets SDK 12 or lower, and the device's media player knows each chapter that
	 * the server serves.
	 */
	public static CatalogueServer host() throws Exception {
		AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		CatalogueServer server = CatalogueServer.start();
		for (String url : server.audioUrls())
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
					new ShadowMediaPlayer.MediaInfo(CHAPTER_DURATION, 0));
		return server;
	}

	/**
	 * Runs the main looper until the condition holds; fails after ten seconds.
	 */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(10);
		}
	}

	@Test
	public void start() throws Exception {
		CatalogueServer server = host();
		try {
			Main main = Robolectric.buildActivity(Main.class).setup().get();
			ListView list = (ListView) main.findViewById(R.id.list_view);
			waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

			System.out.println("== " + main.headerTitleText.getText() + " ==");
			ListAdapter adapter = list.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				Cate_info cate = (Cate_info) adapter.getItem(i);
				System.out.println((i + 1) + ". " + cate.getTitle()
						+ (cate.isUrl() ? "  -> " + cate.getUrl() : "  " + cate.getPriceString(main.getString(R.string.currency_word))));
			}

			View screen = main.getWindow().getDecorView();
			screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			screen.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			screen.draw(new android.graphics.Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen written to target/start-screen.png");
		} finally {
			server.stop();
		}
	}
}
