/*
 * Starts the home screen with the intent the package manager builds from the launcher entry and
 * checks that its solution, documents and news buttons start the expected screens, the news button
 * opening the web screen with a news address and FROM_MAIN set.
 */
package com.peltano.gyproc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen's three buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void homeButtonsOpenFinderDocumentsAndNews() {
		// started as the launcher starts it, from the manifest's MAIN/LAUNCHER entry
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.peltano.gyproc");
		// Confirms the launcher entry names MainActivity before the activity is built from that
		// intent.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		home.findViewById(R.id.solutionButton).performClick();
		assertEquals(SolutionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.docButton).performClick();
		assertEquals(DocsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home.findViewById(R.id.newsButton).performClick();
		Intent news = shadowOf(home).getNextStartedActivity();
		// The news button opens the web screen, not the NewsActivity list.
		assertEquals(GyprocWebActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("http://www.news-portal.example/news.html", news.getStringExtra(GyprocWebActivity.WEB_ADDRESS));
		// FROM_MAIN set here is what sends back from the web screen to the home screen.
		assertTrue(news.getBooleanExtra(GyprocWebActivity.FROM_MAIN, false));
	}
}
