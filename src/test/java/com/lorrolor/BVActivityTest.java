package com.lorrolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BVActivityTest {
	/** Runs the main looper until the condition holds, for work handed to background tasks. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The 10-second limit makes a condition that never holds fail the test instead of hanging
		// it.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs what background tasks posted back, such as onPostExecute; the short
			// sleep gives those tasks time to run.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	@Test
	public void startsWithBothPagesAndSelectsThemBySwipe() {
		BVActivity activity = Robolectric.buildActivity(BVActivity.class).setup().get();
		ViewPager pager = activity.findViewById(R.id.pager);

		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, activity.getSupportActionBar().getTabCount());
		assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals(0, pager.getCurrentItem());
		assertTrue(activity.findViewById(R.id.webView) != null && activity.findViewById(R.id.gridView) != null);
		// Selecting the Links page loaded its banner.
		ViewGroup banners = activity.findViewById(R.id.adContainer);
		assertEquals(1, banners.getChildCount());

		// A swipe selects the More page and its tab; its banner takes the place of the first.
		pager.setCurrentItem(1);
		assertEquals(1, activity.getSupportActionBar().getSelectedNavigationIndex());
		// The action bar title follows the selected page.
		assertEquals("More", activity.getSupportActionBar().getTitle());
		assertEquals(1, banners.getChildCount());
	}
}
