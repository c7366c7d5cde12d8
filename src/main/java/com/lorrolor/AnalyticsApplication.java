/*
 * Creates the analytics tracker on the first request and returns that same instance on every later
 * call; the method is synchronized so that two concurrent first calls still create only one
 * tracker.
 */
package com.lorrolor;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Application that hands its pages one shared analytics tracker.
 */
public class AnalyticsApplication extends Application {
	private Tracker mTracker;

	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
		}
		return mTracker;
	}
}
