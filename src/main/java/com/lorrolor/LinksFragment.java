/*
 * Shows an HTML page of links in a WebView, first from a cached XML feed file and then from a
 * fresh download. On the first selection, onPageSelected starts LoadCachedFileTask. Its callback,
 * loadCachedFileComplete, parses the cache, shows it, records the feed's last-modified stamp and
 * label, and then calls refresh, which starts DownloadRSSTask. downloadRSSComplete compares the
 * stamps and redraws the page when needed. The fields bLoadedCache, sCurMod and bRefreshing carry
 * state between these callbacks, and onCreateView must run first because it sets the view, feed
 * URL and tracker that the other methods use.
 */
package com.lorrolor;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LinksFragment extends Fragment implements
		LoadCachedFileTask.LoadCachedFilesTaskDelegate,
		DownloadRSSTask.DownloadRSSTaskDelegate {
	/**
	 * Passed as the cache file name to both the cache-loading task and the download task, so the
	 * download refreshes the file that the cache step reads.
	 */
	public static final String cacheFilename = "links.xml";
	private ProgressBar loadingBar;
	private String mURL_XML_Links;
	private WebView mWebView;
	private Tracker myTracker;
	private LoadBannerTask bannerAd;
	/**
	 * Last-modified stamp of the page on screen, taken from the cached feed and compared with each
	 * download's stamp.
	 */
	private String sCurMod;
	private boolean bLoadedCache = false;
	private String sOwnerLinksLabel;
	/**
	 * True from refresh until downloadRSSComplete finishes; it decides how a download with an
	 * unchanged stamp is handled.
	 */
	private boolean bRefreshing = false;
	/**
	 * Makes the first onPageSelected load the cache and banner; later calls only restore the
	 * action bar title.
	 */
	private boolean bFirstLoad = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.links, container, false);
		if (getActivity() == null) {
			return rootView;
		}
		
		loadingBar = rootView.findViewById(R.id.listProgressBar);
		
		mWebView = rootView.findViewById(R.id.webView);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		
		// Load settings from resources
		mURL_XML_Links = getResources().getString(R.string.url_getLinks);
		// The URL template from resources holds USERID and USERNAME placeholders, and replace
		// swaps every occurrence for the matching resource string.
		mURL_XML_Links = mURL_XML_Links.replace("USERID", getResources().getString(R.string.userid));
		mURL_XML_Links = mURL_XML_Links.replace("USERNAME", getResources().getString(R.string.username));
		Log.v(getClass().getSimpleName(), "Links RSS URL:" + mURL_XML_Links);
		
		// Get Google Analytics Tracker
		myTracker = ((AnalyticsApplication) getActivity().getApplication())
						.getDefaultTracker();
		return rootView;
	}

	/**
	 * The analytics event is sent on every call with the current label, which stays null until a
	 * feed has been parsed.
	 */
	public void onPageSelected() {
		if (bFirstLoad) {
			new LoadCachedFileTask(this, this.getActivity(), cacheFilename).execute();
			bannerAd = new LoadBannerTask(this.getActivity());
			bannerAd.execute();
			bFirstLoad = false;
		} else {
			AppCompatActivity parentActivity = (AppCompatActivity) getActivity();
			if (parentActivity != null && parentActivity.getSupportActionBar() != null) {
				parentActivity.getSupportActionBar().setTitle(sOwnerLinksLabel);
			}
		}
	
		// Analytics event
		myTracker.send(new HitBuilders.EventBuilder()
				.setCategory(getResources().getString(R.string.app_name))
				.setAction(sOwnerLinksLabel).setLabel(null).build());
		
	}
	
	/**
	 * Wraps an HTML fragment in a full document and colours links from the OWNER_SECCOLOR
	 * preference: a value of 336699 gives <body link="#336699">, and an empty value gives a bare
	 * <body >.
	 */
	private void setPageContent(String body) {
		if (getActivity() == null) {
			return;
		}
		String contentStart = "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\"><html><head><title></title></head>";
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String sOwnerSecColor = settings.getString("OWNER_SECCOLOR", "");
		
		String contentStartBody = "<body ";
		if (!sOwnerSecColor.equalsIgnoreCase("")) {
			contentStartBody = contentStartBody + "link=\"#" + sOwnerSecColor + "\"";
		}
		contentStartBody = contentStartBody + ">";
		contentStart = contentStart + contentStartBody;
			
		String contentEnd = "</body></html>";
		body = contentStart + body + contentEnd;
		
		// The content is passed as a string with empty base and history URLs instead of being
		// fetched by the WebView.
		mWebView.loadDataWithBaseURL("", body, "text/html", "UTF-8", "");

		// Hide the progress bar after 2 seconds
		final Handler handler = new Handler(Looper.getMainLooper());
		// The bar hides 2000 ms after the content is handed to the WebView, not when rendering
		// ends.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadingBar.setVisibility(View.INVISIBLE);
			}
		}, 2000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (bannerAd != null) {
			bannerAd.onDestroy();
			bannerAd = null;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if (bannerAd != null) {
			bannerAd.onResume();
		}
	}
	@Override
	public void loadCachedFileComplete(String xml) {
		// A null result means no cached file was read; in that case only the download step runs.
		if (xml != null) {
			try {
				// A DownloadRSSTask with no delegate is built only to reuse parseXML. Only the
				// first entry is used, and an empty list makes get(0) throw, which the catch below
				// logs.
				List<Map<String, String>> listLinks = new DownloadRSSTask(null, getActivity(), null).parseXML(xml);
				Map<String, String> listLink = listLinks.get(0);
				if (listLink != null) {
					setPageContent(listLink.get("links"));
					// Counts as loaded only once a cached page was shown, so a later download
					// failure shows no network dialog.
					bLoadedCache = true;
					sCurMod = listLink.get("lastmod");
					sOwnerLinksLabel = listLink.get("linkslabel");
					AppCompatActivity parentActivity = (AppCompatActivity) getActivity();
					if (parentActivity != null && parentActivity.getSupportActionBar() != null) {
						parentActivity.getSupportActionBar().setTitle(sOwnerLinksLabel);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The download starts after the cache step whether or not a cached page was shown.
		refresh();
	}
	
	/**
	 * Shows the progress bar and starts the feed download; downloadRSSComplete clears bRefreshing
	 * when the download ends.
	 */
	public void refresh() {
		loadingBar.setVisibility(View.VISIBLE);
		bRefreshing = true;
		new DownloadRSSTask(this, this.getActivity(), cacheFilename).execute(mURL_XML_Links);
	}
	
	@Override
	public void downloadRSSComplete(List<Map<String, String>> listLinks) {
		// A null list signals a failed download. The error dialog appears only when no cached page
		// is on screen.
		if (listLinks == null) {
			loadingBar.setVisibility(View.INVISIBLE);
			
			// A download that ends after the screen was closed has no activity to show a dialog.
			if (!bLoadedCache && getActivity() != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Network Error");
				builder.setMessage("Failed to connect to network. Please try again later.");
			    builder.setPositiveButton("OK", null);
			    builder.show();
			}
			return;
		} 
		
		try {
			int listSize = listLinks.size();
			boolean bUpdate = true;
			if (listSize > 0) {
				// Abort if same mod date
				Map<String, String> listLink = listLinks.get(0);
				String html = listLink.get("links"); 
				String sNewMod = listLink.get("lastmod");
				sOwnerLinksLabel = listLink.get("linkslabel");
				// Without a previous stamp, bUpdate stays true and the downloaded page is drawn.
				if (sCurMod != null && !sCurMod.equalsIgnoreCase("")) {
					// Non-lenient parsing rejects out-of-range fields instead of rolling them over
					// into the next unit.
					SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
					dateFormat.setLenient(false);
					try {
						// When the new stamp is not later than the current one, the page is
						// redrawn only if no refresh is in progress. A parse failure or a missing
						// stamp leaves bUpdate true.
						if (!dateFormat.parse(sNewMod).after(dateFormat.parse(sCurMod))) {
							bUpdate = !bRefreshing;
						}
					} catch (ParseException | NullPointerException e) {
						e.printStackTrace();
					}
				}
				
				if (bUpdate) {
					if (bRefreshing) {
						loadingBar.setVisibility(View.VISIBLE);
						AppCompatActivity parentActivity = (AppCompatActivity) getActivity();
						if (parentActivity != null && parentActivity.getSupportActionBar() != null) {
							parentActivity.getSupportActionBar().setTitle(sOwnerLinksLabel);
						}
					}
					setPageContent(html);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reset even when parsing threw, so the next download starts with the flag cleared.
		bRefreshing = false;
		if (loadingBar != null) {
			loadingBar.setVisibility(View.INVISIBLE);
		}
	}
}
