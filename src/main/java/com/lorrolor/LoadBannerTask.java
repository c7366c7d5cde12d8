package com.lorrolor;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Loads a banner into the main screen's ad container. The container holds one banner at a time,
 * so the page that loaded its banner last is the one whose banner shows.
 */
public class LoadBannerTask {
	private final Activity activity;
	private AdView adView;

	public LoadBannerTask(Activity activity) {
		this.activity = activity;
	}

	/** The fragment only says which page the banner is for; the banner lives in the activity. */
	public LoadBannerTask(Activity activity, Fragment fragment) {
		this(activity);
	}

	public void execute() {
		if (activity == null) {
			return;
		}
		adView = new AdView(activity);
		adView.loadAd(new AdRequest.Builder().build());
		makeSureAdViewIsVisible();
	}

	/** Puts this task's banner back in the container when another page's banner replaced it. */
	public void makeSureAdViewIsVisible() {
		ViewGroup container = activity.findViewById(R.id.adContainer);
		// Also returns when the banner already sits in the container, so repeated calls leave it
		// in place.
		if (adView == null || container == null || adView.getParent() == container) {
			return;
		}
		// The other page's banner is cleared first, so only one shows.
		container.removeAllViews();
		container.addView(adView);
	}

	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
	}

	public void onResume() {
		if (adView != null) {
			adView.resume();
		}
	}

	public void onDestroy() {
		if (adView != null) {
			// Detached before destroy so the container keeps no destroyed banner; nulled so later
			// calls do nothing.
			if (adView.getParent() != null) {
				((ViewGroup) adView.getParent()).removeView(adView);
			}
			adView.destroy();
			adView = null;
		}
	}
}
