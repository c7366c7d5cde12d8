/*
 * Fetches, on a background thread, the URL passed as the first execute argument and reads the
 * whole body as UTF-8 text. It then parses each item element into a map from child element names
 * to trimmed text, and only after that writes the raw text to the private cache file, so a feed
 * that fails to parse is never cached. Any exception while fetching, parsing or writing yields
 * null, which onPostExecute hands to the delegate on the main thread.
 */
package com.lorrolor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Downloads a feed, keeps a copy in the cache file when one is named, and hands its items to the
 * delegate: null when the download failed, an empty list when the feed held nothing.
 */
public class DownloadRSSTask extends AsyncTask<String, Void, List<Map<String, String>>> {
	public interface DownloadRSSTaskDelegate {
		void downloadRSSComplete(List<Map<String, String>> listLinks);
	}

	private final DownloadRSSTaskDelegate delegate;
	private final Context context;
	private final String cacheFilename;

	public DownloadRSSTask(DownloadRSSTaskDelegate delegate, Context context, String cacheFilename) {
		this.delegate = delegate;
		this.context = context;
		this.cacheFilename = cacheFilename;
	}

	@Override
	protected List<Map<String, String>> doInBackground(String... urls) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			String xml;
			try (InputStream in = connection.getInputStream()) {
				xml = LoadCachedFileTask.readText(in);
			} finally {
				// Disconnects even when reading throws; this finally block runs after the stream
				// has already been closed.
				connection.disconnect();
			}
			List<Map<String, String>> items = parseXML(xml);
			if (cacheFilename != null) {
				try (FileOutputStream out = context.openFileOutput(cacheFilename, Context.MODE_PRIVATE)) {
					out.write(xml.getBytes("UTF-8"));
				}
			}
			return items;
		} catch (Exception e) {
			Log.w(getClass().getSimpleName(), "Download failed: " + urls[0], e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(List<Map<String, String>> items) {
		delegate.downloadRSSComplete(items);
	}

	/** One map per item, each child element's name mapped to its text. */
	public List<Map<String, String>> parseXML(String xml) throws Exception {
		NodeList itemNodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getElementsByTagName("item");
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		for (int i = 0; i < itemNodes.getLength(); i++) {
			Map<String, String> item = new HashMap<String, String>();
			// Walks direct children only. Text and CDATA placed directly inside item are skipped,
			// a nested element contributes all of its text through getTextContent, and when a
			// child name repeats only the last value is kept.
			for (Node child = itemNodes.item(i).getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					item.put(child.getNodeName(), child.getTextContent().trim());
				}
			}
			items.add(item);
		}
		return items;
	}
}
