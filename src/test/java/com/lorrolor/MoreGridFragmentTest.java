/*
 * Checks the More page's grid through the main activity: which options it lists for given owner
 * preferences, what tapping them starts, that cells use the recreated activity, the dialog shown
 * when no dialer exists, and the mini player bar. tap finds an option by its itemId, clicks it,
 * and returns the next activity that was started.
 */
package com.lorrolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorrolor.music.MediaPlayerService;
import com.lorrolor.video.YoutubeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"deprecation", "unchecked"})
public class MoreGridFragmentTest {
	private static List<String> options(BVActivity activity) {
		ListAdapter adapter = ((GridView) activity.findViewById(R.id.gridView)).getAdapter();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(((Map<String, String>) adapter.getItem(i)).get("itemId"));
		}
		return ids;
	}

	private static Intent tap(BVActivity activity, String itemId) {
		// The position doubles as the row id; the view argument is null, so the click listener
		// receives no cell view.
		int position = options(activity).indexOf(itemId);
		((GridView) activity.findViewById(R.id.gridView)).performItemClick(null, position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void gridLeavesOutMainTabsAndEmptyOwnerValues() {
		// With photos made a main tab and the Twitter handle set to empty, neither may appear
		// among the options.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("TAB3", "photos").putString("OWNER_TWITTER", "").commit();
		BVActivity activity = Robolectric.buildActivity(BVActivity.class).setup().get();

		assertEquals(List.of("about", "contact", "site", "videos", "facebook", "instagram", "call", "text"),
				options(activity));
	}

	@Test
	public void tapsOpenEmailSiteAndVideos() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("OWNER_SITE", "https://owner.example").commit();
		BVActivity activity = Robolectric.buildActivity(BVActivity.class).setup().get();

		// The started intent wraps the email intent in EXTRA_INTENT, the way a chooser does.
		Intent email = tap(activity, "contact").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("owner@lorrolor.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Version: 1.0\n"));

		assertEquals(Uri.parse("https://lorrolor.example/links"), tap(activity, "site").getData());

		// Starts a real YoutubeListActivity from the tap's intent and reads its WebView as the
		// first child of the content view.
		YoutubeListActivity videos = Robolectric.buildActivity(YoutubeListActivity.class,
				tap(activity, "videos")).setup().get();
		WebView webView = (WebView) ((ViewGroup) videos.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://www.youtube.com/playlist?list=PLlorrolor", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void cellsAfterRecreationUseTheNewActivity() {
		// recreate destroys the activity and builds it again; a cell created afterwards must use
		// the new activity as its context, not the destroyed one.
		BVActivity activity = Robolectric.buildActivity(BVActivity.class).setup().recreate().get();
		GridView grid = activity.findViewById(R.id.gridView);

		assertTrue(grid.getAdapter().getView(0, null, grid).getContext() == activity);
	}

	@Test
	public void callWithoutDialerShowsDialog() {
		// Makes Robolectric refuse to start activities that no component handles, so the call
		// intent fails as it would on a device without a dialer.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		BVActivity activity = Robolectric.buildActivity(BVActivity.class).setup().get();

		tap(activity, "call");
		assertEquals("Not supported on this Device", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void miniPlayerShowsOnlyWhileAPlayerIsOpen() {
		ActivityController<BVActivity> controller = Robolectric.buildActivity(BVActivity.class).setup();
		View miniPlayer = controller.get().findViewById(R.id.miniPlayer);
		assertEquals(View.GONE, miniPlayer.getVisibility());

		Uri track = Uri.parse("http://localhost/song.mp3");
		// Registers a one-second track with the media player shadow so that setDataSource and
		// preparation succeed for this URI.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), track),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Creating and starting the service registers it with the controller and opens a player
		// for the track URI.
		ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class,
				new Intent(null, track)).create().startCommand(0, 1);
		// Cycles the activity so it reads the player state again; the bar then names the track by
		// the last path segment of its URI.
		controller.pause().resume();
		assertEquals(View.VISIBLE, miniPlayer.getVisibility());
		assertEquals("song.mp3", ((TextView) miniPlayer).getText().toString());
		// Destroying the service unregisters it from the static controller, so later tests do not
		// see an open player.
		service.destroy();
	}
}
