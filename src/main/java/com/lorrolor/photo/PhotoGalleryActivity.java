/*
 * Fills the user id and user name into the photos URL template by plain text replacement and loads
 * the result in a full-screen WebView; the default WebViewClient keeps link clicks inside that
 * view instead of handing them to a browser.
 */
package com.lorrolor.photo;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrolor.R;

/**
 * Shows the owner's photos page.
 */
public class PhotoGalleryActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String sURL = getString(R.string.url_getPhotos)
				.replace("USERID", getString(R.string.userid))
				.replace("USERNAME", getString(R.string.username));
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(sURL);
	}
}
