/*
 * Runs ImageFetcher against a local HttpServer that serves one 200x100 PNG for every path and
 * counts the requests, so each test can tell a network fetch from a cache read. The first test
 * calls getBitmapFromDiskCache on the test thread and on a worker thread. It checks that only the
 * worker's call downloads, that the stored copy is decoded smaller, and that clearCache empties
 * the cache. The second test loads into ImageViews through loadImage and checks that the second
 * view is filled from memory with no further request. Each test gets a fresh server, started in
 * serve and stopped in stop.
 */
package com.torrerio.android.commons.bitmapfun.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/** Pictures served on loopback, fetched once into the disk and memory caches. */
@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {

	HttpServer server;
	/**
	 * The number of requests served; the tests compare it to tell a download from a cache hit.
	 */
	AtomicInteger hits = new AtomicInteger();
	String root;

	@Before
	public void serve() throws IOException {
		// A blank 200x100 bitmap, whose PNG bytes are the body of every response.
		Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		// Port 0 lets the system pick a free port, which is read back when root is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				hits.incrementAndGet();
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		// Every URL under root returns the same picture, so the tests vary only the last segment
		// to get separate cache keys.
		root = "http://127.0.0.1:" + server.getAddress().getPort() + "/original_pic_url/";
	}

	@After
	public void stop() {
		// A delay of 0 stops the server at once and frees its port for the next test.
		server.stop(0);
	}

	/**
	 * Builds a fetcher with the given target size and attaches a cache named "thumbs".
	 */
	ImageFetcher fetcher(int size) {
		ImageFetcher f = new ImageFetcher(RuntimeEnvironment.getApplication(), size);
		f.addImageCache(RuntimeEnvironment.getApplication(),
				new ImageCache.ImageCacheParams(RuntimeEnvironment.getApplication(), "thumbs"));
		return f;
	}

	@Test
	public void galleryWarmsTheDiskCacheOffTheUiThreadAndReadsItOnIt() throws Exception {
		final ImageFetcher f = fetcher(40);
		final String url = root + "a1";
		// the adapter, on the UI thread, only reads the disk
		assertNull(f.getBitmapFromDiskCache(url));
		assertEquals(0, hits.get());
		// SmGalleryBrowser's worker fetches it
		Thread worker = new Thread() {
			public void run() {
				f.getBitmapFromDiskCache(url);
			}
		};
		worker.start();
		worker.join();
		// Exactly one request follows the worker's call.
		assertEquals(1, hits.get());
		// decoded down by halves while both sides stay >= 40: 200x100 -> 100x50
		Bitmap b = f.getBitmapFromDiskCache(url);
		assertEquals(100, b.getWidth());
		assertEquals(50, b.getHeight());
		// The count is unchanged, so this bitmap was read from disk and not downloaded.
		assertEquals(1, hits.get());

		// After clearCache, the same URL read on the test thread gives null again.
		f.clearCache();
		assertNull(f.getBitmapFromDiskCache(url));
	}

	@Test
	public void listRowsLoadInTheBackgroundThenFromMemory() throws Exception {
		ImageFetcher f = fetcher(0);
		String url = root + "b1";
		ImageView row = new ImageView(RuntimeEnvironment.getApplication());
		f.loadImage(url, row);
		// Polls up to 200 times, 10 ms apart (about 2 s), running the main looper each time so
		// that the result posted by the background load reaches the view.
		for (int i = 0; i < 200 && !(row.getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(200, ((BitmapDrawable) row.getDrawable()).getBitmap().getWidth());

		// another row asking for it gets it at once
		ImageView other = new ImageView(RuntimeEnvironment.getApplication());
		f.loadImage(url, other);
		// No idling is needed here: the bitmap is already in memory and is set at once.
		assertEquals(200, ((BitmapDrawable) other.getDrawable()).getBitmap().getWidth());
		assertEquals(1, hits.get());
	}
}
