/*
 * Builds the main activity under Robolectric and waits until the Links page's progress bar is
 * hidden. It then prints the action bar title, the HTML last handed to the Links WebView and each
 * option in the More grid. It asserts nothing and only reports what the app shows.
 */
package com.lorrolor;

import static com.lorrolor.BVActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host would, outside the default test run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		BVActivity activity = Robolectric.buildActivity(BVActivity.class).setup().get();
		WebView webView = activity.findViewById(R.id.webView);
		// waitFor keeps idling the main looper so that background tasks can post their results,
		// and fails after ten seconds.
		waitFor(() -> activity.findViewById(R.id.listProgressBar).getVisibility() == View.INVISIBLE);

		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		System.out.println("Links page: " + (shadowOf(webView).getLastLoadDataWithBaseURL() == null ? "(none)"
				: shadowOf(webView).getLastLoadDataWithBaseURL().data));
		GridView grid = activity.findViewById(R.id.gridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			System.out.println("More option: " + grid.getAdapter().getItem(i));
		}
	}
}
