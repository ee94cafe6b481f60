/*
 * Clicks each logo on the credits screen and checks the view intent it starts, then checks that
 * back leads to the home screen.
 */
package com.peltano.gyproc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each logo opens its site. */
@RunWith(RobolectricTestRunner.class)
public class CreditsActivityTest {

	@Test
	public void eachLogoViewsItsUrl() {
		CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class).setup().get();
		// logos and urls are parallel arrays: index i pairs a logo id with the address it must
		// open, so both must keep the same order and length.
		int[] logos = { R.id.gyprocImageView, R.id.jopImageView, R.id.peltanoImageView };
		String[] urls = { "http://www.news-portal.example/", "http://www.jop.example/", "http://www.peltano.example/" };
		for (int i = 0; i < logos.length; i++) {
			credits.findViewById(logos[i]).performClick();
			Intent view = shadowOf(credits).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(urls[i], view.getDataString());
		}
		credits.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(credits).getNextStartedActivity().getComponent().getClassName());
	}
}
