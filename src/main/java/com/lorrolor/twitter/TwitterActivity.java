/*
 * Loads the Twitter page for the handle stored under OWNER_TWITTER in the default preferences, or
 * the bundled handle when none is stored, in a full-screen WebView that keeps navigation inside
 * the app.
 */
package com.lorrolor.twitter;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrolor.R;

/**
 * Shows the owner's Twitter page.
 */
public class TwitterActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String sTwitter = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("OWNER_TWITTER", getString(R.string.twitter));
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl("https://twitter.com/" + sTwitter);
	}
}
