/*
 * Checks the shared header and bottom menu of the content screens: from the contacts screen each
 * menu button, the home button and back start the expected activity, and on each of six screens
 * only that screen's own menu button is in the pressed state.
 */
package com.peltano.gyproc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The header and the bottom menu of the content screens. */
@RunWith(RobolectricTestRunner.class)
public class GyprocActivityTest {

	/**
	 * Returns the intent the click started, or null if it started nothing.
	 */
	private static Intent clicked(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void menuAndHomeButtonsOpenTheirScreensAndBackGoesHome() {
		Activity screen = Robolectric.buildActivity(ContactsActivity.class).setup().get();

		assertEquals(SolutionActivity.class.getName(), clicked(screen, R.id.solution_menu_button).getComponent().getClassName());
		assertEquals(DocsActivity.class.getName(), clicked(screen, R.id.docs_menu_button).getComponent().getClassName());
		// The contacts screen's own button still starts the contacts screen rather than doing
		// nothing.
		assertEquals(ContactsActivity.class.getName(), clicked(screen, R.id.contacts_menu_button).getComponent().getClassName());
		assertEquals(CreditsActivity.class.getName(), clicked(screen, R.id.credits_menu_button).getComponent().getClassName());
		assertEquals(NewsActivity.class.getName(), clicked(screen, R.id.news_menu_button).getComponent().getClassName());
		Intent web = clicked(screen, R.id.web_menu_button);
		assertEquals(GyprocWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.news-portal.example/", web.getStringExtra(GyprocWebActivity.WEB_ADDRESS));
		// FROM_MAIN is what makes back on the web screen go home, as GyprocWebActivityTest checks.
		assertTrue(web.getBooleanExtra(GyprocWebActivity.FROM_MAIN, false));

		Intent home = clicked(screen, R.id.homeButton);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Masking keeps only the CLEAR_TOP bit, so other flags on the intent do not fail the
		// check.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		screen.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onlyTheCurrentScreensMenuButtonIsPressed() {
		// index is the screen's button position among bottom_menu's six children: 0 solution, 1
		// docs, 2 news, 3 contacts, 4 web, 5 credits.
		assertPressed(Robolectric.buildActivity(SolutionActivity.class).setup().get(), 0);
		assertPressed(Robolectric.buildActivity(DocsActivity.class).setup().get(), 1);
		assertPressed(Robolectric.buildActivity(NewsActivity.class).setup().get(), 2);
		assertPressed(Robolectric.buildActivity(ContactsActivity.class).setup().get(), 3);
		Intent web = new Intent().putExtra(GyprocWebActivity.WEB_ADDRESS, "http://www.news-portal.example/");
		// The web screen needs WEB_ADDRESS in its starting intent; the other screens are built
		// without extras.
		assertPressed(Robolectric.buildActivity(GyprocWebActivity.class, web).setup().get(), 4);
		assertPressed(Robolectric.buildActivity(CreditsActivity.class).setup().get(), 5);
	}

	private static void assertPressed(Activity screen, int index) {
		LinearLayout menu = (LinearLayout) screen.findViewById(R.id.bottom_menu);
		assertEquals(6, menu.getChildCount());
		for (int i = 0; i < menu.getChildCount(); i++) {
			View button = menu.getChildAt(i);
			// The message names the screen and button index, so a failure points at the wrong
			// button; only the button at index must be pressed.
			assertEquals(screen.getClass().getSimpleName() + " button " + i, i == index, button.isPressed());
		}
	}
}
