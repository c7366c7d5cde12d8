/*
 * Builds a grid of extra options for a "More" tab and runs the matching action when one is tapped.
 * onCreateView splits a comma-separated resource list into option ids. addItem drops ids already
 * shown as main tabs or whose owner setting is empty, and stores each kept id with a drawable name
 * in the shared items list. setPageContent binds a RowAdapter over that list, and onItemClick maps
 * the tapped id to an activity, browser, dialer, SMS or email intent, logging most of these
 * actions to the analytics tracker. onPageSelected sets the title, rebuilds the adapter, and
 * creates the banner or shows it again.
 */
package com.lorrolor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lorrolor.music.MediaPlayerController;
import com.lorrolor.photo.PhotoGalleryActivity;
import com.lorrolor.twitter.TwitterActivity;
import com.lorrolor.video.YoutubeListActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreGridFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	/**
	 * Also read by RowAdapter to size each cell's image from the grid's width.
	 */
	private GridView itemsGridView;
	/**
	 * Inflater of this fragment's activity, created by the first adapter.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Each entry holds itemId and itemPic. The list is built in onCreateView and read by position
	 * in both the adapter and onItemClick, so grid positions and list indexes match.
	 */
	private List<Map<String, String>> items; // list of Map
	private Tracker myTracker;
	private LoadBannerTask bannerAd;
	/**
	 * Filled from preferences only when the call or text option is tapped.
	 */
	private String sOwnerPhone = null;
	private String sOwnerText = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.more_grid, container, false);
		// The host is cast to BVActivity. With no activity, the bare view is returned with no
		// items list and no adapter.
		BVActivity activity = (BVActivity)this.getActivity();
		if (activity == null) {
			return rootView;
		}
		
		itemsGridView = rootView.findViewById(R.id.gridView);
		
		// Get Google Analytics Tracker
		myTracker = ((AnalyticsApplication) this.getActivity().getApplication()).getDefaultTracker();

		items = new ArrayList<Map<String, String>>();
		
		// Build items (More options)
		String[] saMoreOptions = activity.getResources().getString(R.string.more_grid_options).split(",");
		for(int i=0;i < saMoreOptions.length; i++) {
			addItem(saMoreOptions[i], "more_option_" + saMoreOptions[i]);
		}
		setPageContent();
		
		return rootView;
	}
	
	/**
	 * Skips ids that are main tabs. With an activity present, it also skips about when bShowAbout
	 * is N and skips twitter, facebook, instagram, videos, call or text when the matching owner
	 * setting is empty. For the first four, the default comes from resources, so an option is
	 * hidden when the preference is stored empty, or when it is absent and the resource is empty.
	 */
	private void addItem(String itemId, String sPicture) {
		if (isMainTab(itemId)) {
			return;
		}
		
		BVActivity activity = (BVActivity)this.getActivity();
		if (activity != null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
			String sOWNER_TWITTER = settings.getString("OWNER_TWITTER", activity.getResources().getString(R.string.twitter));
			String sOWNER_FACEBOOK = settings.getString("OWNER_FACEBOOK", activity.getResources().getString(R.string.facebook));
			String sOWNER_INSTAGRAM = settings.getString("OWNER_INSTAGRAM", activity.getResources().getString(R.string.instagram));
			String sOWNER_PLAYLIST = settings.getString("OWNER_PLAYLISTID", activity.getResources().getString(R.string.playlistid));
			String sOWNER_PHONE = settings.getString("OWNER_PHONE", "");
			String sOWNER_TEXT = settings.getString("OWNER_TEXT", "");
			
			if (itemId.equalsIgnoreCase("about") && activity.getString(R.string.bShowAbout).equalsIgnoreCase("N")) {
				return;
			} else if (itemId.equalsIgnoreCase("twitter") && sOWNER_TWITTER.equalsIgnoreCase("")) {
				return;
			} else if (itemId.equalsIgnoreCase("facebook") && sOWNER_FACEBOOK.equalsIgnoreCase("")) {
				return;
			} else if (itemId.equalsIgnoreCase("instagram") && sOWNER_INSTAGRAM.equalsIgnoreCase("")) {
				return;
			} else if (itemId.equalsIgnoreCase("videos") && sOWNER_PLAYLIST.equalsIgnoreCase("")) {
				return;
			} else if (itemId.equalsIgnoreCase("call") && sOWNER_PHONE.equalsIgnoreCase("")) {
				return;
			} else if (itemId.equalsIgnoreCase("text") && sOWNER_TEXT.equalsIgnoreCase("")) {
				return;
			}
		}

		// Without an activity the checks above are skipped and the item is always added.
		Map<String, String> item = new HashMap<String, String>();
		item.put("itemId", itemId);
		item.put("itemPic", sPicture);
		items.add(item);
	}
	@Override
	public void onPause() {
		if (bannerAd != null) {
			bannerAd.onPause();
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if (bannerAd != null) {
			bannerAd.onDestroy();
			bannerAd = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		if (bannerAd != null) {
			bannerAd.onResume();
		}
		super.onResume();
		
		// The mini player loads only when the bMiniPlayer resource or the OWNER_MINI_PLAYER
		// preference is Y, and the media player service exists with its player open.
		boolean bShowMiniPlayer = false;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
		String owner_minplayer = settings.getString("OWNER_MINI_PLAYER", "");
		// A null preference becomes empty so that equalsIgnoreCase below has a string to call on.
		if (owner_minplayer == null || owner_minplayer.equalsIgnoreCase("")) {
			owner_minplayer = "";
		}

		// Show mini player if mp is started
		if (this.getActivity() != null && 
				(this.getResources().getString(R.string.bMiniPlayer).equalsIgnoreCase("Y") || owner_minplayer.equalsIgnoreCase("Y"))) {
			boolean bMPS = MediaPlayerController.getInstance().getMediaPlayerService() != null;
			if (bMPS && MediaPlayerController.getInstance().getMediaPlayerService().isPlayerOpen()) {
				bShowMiniPlayer = true;
			}
		}
		
		if (bShowMiniPlayer) {
			((BVActivity) this.getActivity()).loadMiniPlayer(false, true);
		}
	}
	
	/**
	 * The title comes from TAB_MORE, with the tabMore resource as the default. The adapter is
	 * rebuilt on every call, while the banner task is created once and later calls only make it
	 * visible again.
	 */
	public void onPageSelected() {
		Log.i(this.getClass().getSimpleName(), "onPageSelected: " + this.getClass().getCanonicalName());
		
		AppCompatActivity parentActivity = (AppCompatActivity) this.getActivity();
		if (parentActivity != null && parentActivity.getSupportActionBar() != null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
			String sMoreSelected = settings.getString("TAB_MORE", this.getString(R.string.tabMore));
			parentActivity.getSupportActionBar().setTitle(sMoreSelected);
		}
		
		setPageContent();
		
		if (bannerAd == null) {
			bannerAd = new LoadBannerTask(this.getActivity(), this);
			bannerAd.execute();
		} else {
			bannerAd.makeSureAdViewIsVisible();
		}
		
		// Analytics screen view and event
		myTracker.setScreenName(this.getActivity().getResources().getString(R.string.app_name));
		myTracker.send(new HitBuilders.ScreenViewBuilder().build());
		myTracker.send(new HitBuilders.EventBuilder()
        .setCategory(this.getActivity().getResources().getString(R.string.app_name))
        .setAction("More")
        .setLabel(null)
        .build());
	}
	
	/**
	 * Binds a fresh RowAdapter over the current items and registers this fragment as the click
	 * listener. The dark background applies only when bDarkTheme is exactly "Y", because this
	 * check is case-sensitive, unlike the other flags.
	 */
	private void setPageContent() {
		BVActivity activity = (BVActivity)this.getActivity();
		if (activity == null) {
			return;
		}
		
		// Set Dark Theme?
		if (activity.getResources().getString(R.string.bDarkTheme).equals("Y")) {
			Log.v(getClass().getSimpleName(), "Set Dark Theme");
			itemsGridView.setBackgroundColor(Color.BLACK);
		}
		
		RowAdapter adapter = new RowAdapter(activity);
		itemsGridView.setAdapter(adapter);
		itemsGridView.setOnItemClickListener(this);
	}

	/**
	 * Reads the fragment's items list directly and uses the position as the item id.
	 */
	public class RowAdapter extends BaseAdapter {
		private BVActivity activity;
		
		public RowAdapter(BVActivity a) {
			activity = a;
			// The inflater lives on the fragment, so only the first adapter creates it and later
			// adapters reuse it.
			if (inflater == null) {
				inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
		}
		
		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each call inflates a new cell without reusing convertView and returns null when parent
		 * is null. The drawable is looked up by name at runtime, and getIdentifier returns 0 when
		 * no drawable has that name.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = null;
			if (parent != null) {
				try {
					vi = inflater.inflate(R.layout.more_grid_options, parent,
							false);
					
					// Get item
					Map<String, String> item = items.get(position);
					
					// Set image
					String sPicture = item.get("itemPic");
					int nResourceId = activity
							.getResources()
							.getIdentifier(sPicture, "drawable", activity.getPackageName());
					
					ImageView img = vi.findViewById(R.id.thumbImageView);
					img.setImageResource(nResourceId);
					
					// Dynamically set height of view
					if (itemsGridView != null) {
						// The image height is half the grid's current width, so 720 px gives 360
						// px; before layout, the width reads 0.
						int gridViewWidth = itemsGridView.getWidth();
						img.getLayoutParams().height = (gridViewWidth / 2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return vi;
		}
	}

	/**
	 * The position indexes items in the adapter's order. Ids compare case-insensitively, and an id
	 * that matches no branch does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		if (this.getActivity() == null) {
			return;
		}
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
		Map<String, String> map = items.get(position);
		String sItemId = map.get("itemId");
		Log.v(this.getClass().getSimpleName(), "Options Selected: " + sItemId);
		
		if (sItemId == null) {
			return;
		}
		
		if (sItemId.equalsIgnoreCase("about")) {
			startActivity(new Intent(this.getActivity(), AboutActivity.class));
		} else if (sItemId.equalsIgnoreCase("contact")) {
			// Send email
			// Get app version
			PackageInfo pInfo = null;
			// The version stays empty if the package lookup fails.
			String version = "";
			try {
				pInfo = this.getActivity().getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0);
				version = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			String sOwnerEmail = settings.getString("OWNER_EMAIL", this.getActivity().getResources().getString(R.string.email));
			// An empty owner email falls back to a fixed support address.
			if (sOwnerEmail.equalsIgnoreCase("")) {
				sOwnerEmail = "support@vendor.example";
			}
			// The body carries the manufacturer, model, OS release and app version, followed by a
			// divider, with space left below it for the user's message.
			String emailBody = "Model: " + Build.MANUFACTURER + " " + Build.MODEL + "\n" + 
					"OS: " + Build.VERSION.RELEASE + "\n" +
					"Version: " + version +
					"\n-----\n\n";
			sendEmail(sOwnerEmail, ">>> " + this.getActivity().getResources().getString(R.string.app_name), emailBody);
			myTracker.send(new HitBuilders.EventBuilder()
            .setCategory(this.getActivity().getResources().getString(R.string.app_name))
            .setAction("Email")
            .setLabel(sOwnerEmail)
            .build());	
		} else if (sItemId.equalsIgnoreCase("site")) {
			// Launch browser
			
			// Load from prefs
			String sOwnerSite = settings.getString("OWNER_SITE", this.getActivity().getResources().getString(R.string.site));
			// The site URL comes from the OWNER_SITE preference, or from the site resource when
			// that preference is stored empty. A non-empty more_row_site_link resource overrides
			// both.
			if (sOwnerSite.equalsIgnoreCase("")) {
				sOwnerSite = this.getActivity().getResources().getString(R.string.site);
			}
            
			// Override via resource file
			if (!this.getActivity().getResources().getString(R.string.more_row_site_link).equalsIgnoreCase("")) {
				sOwnerSite = this.getActivity().getResources().getString(R.string.more_row_site_link);
			}
			
			Log.i(this.getClass().getSimpleName(), "sOwnerSite=" + sOwnerSite);
			
			Intent intent = new Intent(Intent.ACTION_VIEW); 
			intent.setData(Uri.parse(sOwnerSite)); 
            startActivity(intent);
            
            myTracker.send(new HitBuilders.EventBuilder()
            .setCategory(this.getActivity().getResources().getString(R.string.app_name))
            .setAction("Launch Site")
            .setLabel(sOwnerSite)
            .build());
		} else if (sItemId.equalsIgnoreCase("videos")) {
			startActivity(new Intent(this.getActivity(), YoutubeListActivity.class));
		} else if (sItemId.equalsIgnoreCase("photos")) {
			startActivity(new Intent(this.getActivity(), PhotoGalleryActivity.class));
		} else if (sItemId.equalsIgnoreCase("twitter")) {
			startActivity(new Intent(this.getActivity(), TwitterActivity.class));
		} else if (sItemId.equalsIgnoreCase("facebook")) {
			String sOWNER_FACEBOOK = settings.getString("OWNER_FACEBOOK", this.getActivity().getResources().getString(R.string.facebook));
			// The stored handle is appended to the page's base URL; no check for an empty handle
			// is made here.
			String FACEBOOK_PAGE_URL = "https://www.facebook.com/" + sOWNER_FACEBOOK;
			Intent intent = new Intent(Intent.ACTION_VIEW); 
			intent.setData(Uri.parse(FACEBOOK_PAGE_URL)); 
            startActivity(intent);
            
            myTracker.send(new HitBuilders.EventBuilder()
            .setCategory(this.getActivity().getResources().getString(R.string.app_name))
            .setAction("Launch Facebook")
            .setLabel(sOWNER_FACEBOOK)
            .build());
		} else if (sItemId.equalsIgnoreCase("instagram")) {
			String sOWNER_INSTAGRAM = settings.getString("OWNER_INSTAGRAM", this.getActivity().getResources().getString(R.string.instagram));
			String sINST_URL = "https://www.instagram.com/" + sOWNER_INSTAGRAM;
			
			Intent intent = new Intent(Intent.ACTION_VIEW); 
			intent.setData(Uri.parse(sINST_URL)); 
		    startActivity(intent);
            
            myTracker.send(new HitBuilders.EventBuilder()
            .setCategory(this.getActivity().getResources().getString(R.string.app_name))
            .setAction("Launch Instagram")
            .setLabel(sOWNER_INSTAGRAM)
            .build());
		} else if (sItemId.equalsIgnoreCase("call")) {
			// Open phone number with call keypad
			sOwnerPhone = settings.getString("OWNER_PHONE", "");
			try {
				// ACTION_DIAL opens the keypad with the number filled in and places no call. If no
				// app handles the intent, startActivity throws and the dialog below is shown.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sOwnerPhone)));
				  myTracker.send(new HitBuilders.EventBuilder()
		            .setCategory(this.getActivity().getResources().getString(R.string.app_name))
		            .setAction("Call")
		            .setLabel(sOwnerPhone)
		            .build());
			} catch (Exception e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
				builder.setTitle("Not supported on this Device");
				builder.setMessage("Unable to call this number from this device.");
			    builder.setPositiveButton("OK", null);
			    builder.show();
			}
		} else if (sItemId.equalsIgnoreCase("text")) {
			// Open text keypad
			sOwnerText = settings.getString("OWNER_TEXT", "");
			try {
				// ACTION_SENDTO with an sms: URI opens a messaging app addressed to the stored
				// number; a failure shows the dialog below.
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + sOwnerText)));
				  myTracker.send(new HitBuilders.EventBuilder()
		            .setCategory(this.getActivity().getResources().getString(R.string.app_name))
		            .setAction("Text")
		            .setLabel(sOwnerText)
		            .build());
			} catch (Exception e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
				builder.setTitle("Not supported on this Device");
				builder.setMessage("Unable to send text messages from this device.");
			    builder.setPositiveButton("OK", null);
			    builder.show();
			}
		}
	}
	/**
	 * Does nothing until onCreateView has set the grid view.
	 */
	public void scrollToTop() {
		if (itemsGridView == null) {
			return;
		}
		itemsGridView.smoothScrollToPosition(0);
	}
	
	/**
	 * The chooser lets the user pick an app for a message/rfc822 send. With an empty address,
	 * EXTRA_EMAIL is set to an empty string rather than an array.
	 */
	private void sendEmail(String to_addresses, String subject,
			String emailBody) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (!to_addresses.equals("")) {
			intent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { to_addresses });
		} else {
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
		}
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
		intent.setType("message/rfc822");
		startActivity(Intent.createChooser(intent, "Send email..."));
	}
	/**
	 * Compares the label case-insensitively with the TAB1 to TAB4 preferences. For each tab
	 * preference that is stored empty or absent, the matching tab resource is checked instead. For
	 * example, if TAB2 is absent and the tab2 resource is "photos", then "photos" counts as a main
	 * tab and is kept out of the grid. With no activity the method returns false, so nothing is
	 * filtered.
	 */
	private boolean isMainTab(String sLabel) {
		if (this.getActivity() == null) {
			return false;
		}
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
		String tab1 = settings.getString("TAB1", "");
		String tab2 = settings.getString("TAB2", "");
		String tab3 = settings.getString("TAB3", "");
		String tab4 = settings.getString("TAB4", "");

		if (tab1 != null && tab1.equalsIgnoreCase(sLabel)) {
			return true;
		} else if (tab2 != null && tab2.equalsIgnoreCase(sLabel)) {
			return true;
		} else if (tab3 != null && tab3.equalsIgnoreCase(sLabel)) {
			return true;
		} else if (tab4 != null && tab4.equalsIgnoreCase(sLabel)) {
			return true;
		}

		// Check defaults
		if (tab1 != null && tab1.equalsIgnoreCase("")) {
			if (this.getActivity().getResources().getString(R.string.tab1).equalsIgnoreCase(sLabel)) {
				return true;
			}
		}
		if (tab2 != null && tab2.equalsIgnoreCase("")) {
			if (this.getActivity().getResources().getString(R.string.tab2).equalsIgnoreCase(sLabel)) {
				return true;
			}
		}
		if (tab3 != null && tab3.equalsIgnoreCase("")) {
			if (this.getActivity().getResources().getString(R.string.tab3).equalsIgnoreCase(sLabel)) {
				return true;
			}
		}
		if (tab4 != null && tab4.equalsIgnoreCase("")) {
			if (this.getActivity().getResources().getString(R.string.tab4).equalsIgnoreCase(sLabel)) {
				return true;
			}
		}
		
		return false;
	}
}
