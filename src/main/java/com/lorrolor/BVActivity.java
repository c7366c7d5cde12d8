/*
 * Sets up the main screen: a ViewPager with two pages kept in step with two action bar tabs, plus
 * a mini player bar for the music service. The pager adapter records each instantiated fragment in
 * pages so that tab and page events can reach it. A swipe selects the matching tab, a tab selects
 * the matching page, and either path calls that page's onPageSelected. Reselecting a tab refreshes
 * the Links page or scrolls the More grid to its top. Defaults from the owner settings file are
 * applied before the layout is set.
 */
package com.lorrolor;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.lorrolor.music.MediaPlayerController;
import com.lorrolor.music.MediaPlayerService;

/**
 * The app's start: the Links and More pages as action bar tabs over a ViewPager.
 */
@SuppressWarnings("deprecation")
public class BVActivity extends AppCompatActivity implements ActionBar.TabListener {
	/**
	 * Filled in instantiateItem rather than getItem, so it also holds fragments that the fragment
	 * manager restored; an entry stays null until its page is instantiated.
	 */
	private final Fragment[] pages = new Fragment[2];
	private ViewPager mViewPager;
	/**
	 * Guards the one-time selection of the initial page in finishUpdate, because onPageSelected
	 * does not fire for the page that is shown at start.
	 */
	private boolean bFirstPageSelected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With false, defaults are written only if they were never applied before, so owner
		// settings that already exist are kept.
		PreferenceManager.setDefaultValues(this, R.xml.owner_settings, false);
		setContentView(R.layout.main);

		mViewPager = findViewById(R.id.pager);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public Fragment getItem(int position) {
				return position == 0 ? new LinksFragment() : new MoreGridFragment();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				pages[position] = (Fragment) super.instantiateItem(container, position);
				return pages[position];
			}

			@Override
			public void finishUpdate(ViewGroup container) {
				super.finishUpdate(container);
				// The first page is selected once its view exists; later pages by tab or swipe.
				Fragment current = pages[mViewPager.getCurrentItem()];
				if (!bFirstPageSelected && current != null && current.getView() != null) {
					bFirstPageSelected = true;
					selectPage(mViewPager.getCurrentItem());
				}
			}
		});
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Checks first so that a tab click, which has already moved the pager, does not
				// set the tab a second time.
				if (getSupportActionBar().getSelectedNavigationIndex() != position) {
					getSupportActionBar().setSelectedNavigationItem(position);
				}
				selectPage(position);
			}
		});

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.addTab(actionBar.newTab().setText(R.string.tab1).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(R.string.tabMore).setTabListener(this));
	}

	private void selectPage(int position) {
		if (pages[position] instanceof LinksFragment) {
			((LinksFragment) pages[position]).onPageSelected();
		} else if (pages[position] instanceof MoreGridFragment) {
			((MoreGridFragment) pages[position]).onPageSelected();
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The entry may still be null; then neither instanceof check matches and reselecting does
		// nothing.
		Fragment page = pages[tab.getPosition()];
		if (page instanceof LinksFragment) {
			((LinksFragment) page).refresh();
		} else if (page instanceof MoreGridFragment) {
			((MoreGridFragment) page).scrollToTop();
		}
	}

	/**
	 * Shows the mini player bar for the open player, naming what plays; hides it when asked to or
	 * when no player is open.
	 */
	public void loadMiniPlayer(boolean bExpanded, boolean bVisible) {
		TextView miniPlayer = findViewById(R.id.miniPlayer);
		MediaPlayerService service = MediaPlayerController.getInstance().getMediaPlayerService();
		if (!bVisible || service == null || !service.isPlayerOpen()) {
			miniPlayer.setVisibility(View.GONE);
			return;
		}
		miniPlayer.setSingleLine(!bExpanded);
		miniPlayer.setText(service.getTrackName());
		miniPlayer.setVisibility(View.VISIBLE);
	}
}
