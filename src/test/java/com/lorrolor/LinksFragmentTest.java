/*
 * Drives the Links page through the main activity, using the fragment's cache file and a local
 * HTTP server bound to the port of the links URL resource. The first test shows the cached page,
 * then holds the server response on a latch so that the fresher feed arrives later and must
 * replace the page, the title and the cache. Other tests check when the network error dialog may
 * appear and call parseXML directly.
 */
package com.lorrolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lorrolor.BVActivityTest.waitFor;

import android.app.Application;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LinksFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;

	/**
	 * Builds a one-item feed; the links HTML is wrapped in CDATA so that it reaches the page as
	 * markup rather than as escaped text.
	 */
	private static String feed(String lastmod, String label, String links) {
		return "<rss><channel><item><linkslabel>" + label + "</linkslabel><lastmod>" + lastmod
				+ "</lastmod><links><![CDATA[" + links + "]]></links></item></channel></rss>";
	}

	private void writeCache(String xml) throws Exception {
		try (FileOutputStream out = app.openFileOutput(LinksFragment.cacheFilename, 0)) {
			out.write(xml.getBytes("UTF-8"));
		}
	}

	/** What the Links page's WebView was last handed, or "" before anything. */
	private static String shownHtml(BVActivity activity) {
		WebView webView = activity.findViewById(R.id.webView);
		return shadowOf(webView).getLastLoadDataWithBaseURL() == null ? ""
				: shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void cachedPageShowsThenNewerFeedsReplaceItAndAreCached() throws Exception {
		// Seeds the cache before the activity starts so the cached page can be checked while the
		// download is still being held back.
		writeCache(feed("Fri, 11 Dec 2026 10:00:00 GMT", "Cached label", "<p>cached</p>"));
		String fresh = feed("Sat, 12 Dec 2026 10:00:00 GMT", "Fresh label", "<p>fresh</p>");
		AtomicReference<String> served = new AtomicReference<String>(fresh);
		// The handler blocks on this latch, so the download cannot finish until the cached page
		// has been checked.
		CountDownLatch release = new CountDownLatch(1);
		server = HttpServer.create(new InetSocketAddress("localhost",
				new URL(app.getString(R.string.url_getLinks)).getPort()), 0);
		server.createContext("/", exchange -> {
			try {
				release.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// Reads served on every request, so changing it later changes what the next refresh
			// downloads.
			byte[] body = served.get().getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();

		BVActivity activity = Robolectric.buildActivity(BVActivity.class).setup().get();
		waitFor(() -> shownHtml(activity).contains("<p>cached</p>"));
		assertEquals("Cached label", activity.getSupportActionBar().getTitle());

		release.countDown();
		waitFor(() -> shownHtml(activity).contains("<p>fresh</p>"));
		// The shown page must wrap the feed's links in a body element that carries this link
		// color.
		assertTrue(shownHtml(activity).contains("<body link=\"#AA3300\">"));
		assertEquals("Fresh label", activity.getSupportActionBar().getTitle());
		try (FileInputStream in = app.openFileInput(LinksFragment.cacheFilename)) {
			assertEquals(fresh, LoadCachedFileTask.readText(in));
		}

		// Re-selecting the tab refreshes; a feed without lastmod is still shown.
		served.set("<rss><channel><item><links>&lt;p&gt;again&lt;/p&gt;</links></item></channel></rss>");
		// Selecting the tab that is already selected counts as a reselection, which refreshes the
		// Links page; the new feed escapes its markup instead of using CDATA, and the parser
		// unescapes it.
		activity.getSupportActionBar().getTabAt(0).select();
		waitFor(() -> shownHtml(activity).contains("<p>again</p>"));
	}

	@Test
	public void failedDownloadShowsNetworkErrorOnlyWithoutCache() throws Exception {
		// No server is started and no cache is written in this test, so the download fails and the
		// error dialog must appear.
		Robolectric.buildActivity(BVActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Network Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// A download that fails after its screen was closed shows nothing and does not crash.
		ActivityController<BVActivity> closed = Robolectric.buildActivity(BVActivity.class).setup();
		// Keeps the Links fragment so that its delegate callback can be called by hand after the
		// activity is destroyed.
		LinksFragment links = (LinksFragment) closed.get().getSupportFragmentManager().getFragments().get(0);
		closed.destroy();
		// Clears the dialog recorded from the first activity, so the assertNull below sees only
		// what the late callback shows.
		ShadowAlertDialog.reset();
		links.downloadRSSComplete(null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Seeds the cache for the third activity; its download fails too, but no dialog may appear
		// because cached content is available.
		writeCache(feed("Fri, 11 Dec 2026 10:00:00 GMT", "Cached label", "<p>cached</p>"));
		BVActivity activity = Robolectric.buildActivity(BVActivity.class).setup().get();
		waitFor(() -> shownHtml(activity).contains("<p>cached</p>")
				&& activity.findViewById(R.id.listProgressBar).getVisibility() == View.INVISIBLE);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void parseXMLGivesOneMapPerItem() throws Exception {
		// A null delegate and a null cache name are accepted here because parseXML uses neither of
		// them.
		List<Map<String, String>> items = new DownloadRSSTask(null, app, null).parseXML(
				"<rss><channel><item><lastmod>A</lastmod><links><![CDATA[<b>one</b>]]></links></item>"
						+ "<item><linkslabel>Two</linkslabel></item></channel></rss>");

		assertEquals(2, items.size());
		assertEquals("A", items.get(0).get("lastmod"));
		assertEquals("<b>one</b>", items.get(0).get("links"));
		assertEquals("Two", items.get(1).get("linkslabel"));
	}
}
