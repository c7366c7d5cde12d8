/*
 * Loads the YouTube playlist whose id is stored under OWNER_PLAYLISTID in the default preferences,
 * or the bundled id when none is stored, in a full-screen WebView that keeps navigation inside the
 * app; a stored empty id is used as it is.
 */
package com.lorrolor.video;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrolor.R;

/**
 * Shows the owner's YouTube playlist.
 */
public class YoutubeListActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String sPlaylist = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("OWNER_PLAYLISTID", getString(R.string.playlistid));
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl("https://www.youtube.com/playlist?list=" + sPlaylist);
	}
}
