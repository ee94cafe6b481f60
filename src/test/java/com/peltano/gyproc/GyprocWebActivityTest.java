/*
 * Checks the web screen that loads the WEB_ADDRESS extra into a WebView: links on the site load
 * inside the WebView, mailto links go to a mail app, a shareable page offers a share button and
 * finishes once the user comes back, and back goes home or acts normally depending on FROM_MAIN.
 */
package com.peltano.gyproc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** The web screen. */
@RunWith(RobolectricTestRunner.class)
public class GyprocWebActivityTest {

	private static final String PAGE = "http://www.news-portal.example/";

	private static GyprocWebActivity open(boolean fromMain) {
		Intent intent = new Intent().putExtra(GyprocWebActivity.WEB_ADDRESS, PAGE);
		if (fromMain) {
			intent.putExtra(GyprocWebActivity.FROM_MAIN, true);
		}
		return Robolectric.buildActivity(GyprocWebActivity.class, intent).setup().get();
	}

	private static WebView webView(GyprocWebActivity screen) {
		// Content's first child is the layout root; the WebView is found by type among its direct
		// children, and null comes back if none is there.
		ViewGroup main = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < main.getChildCount(); i++) {
			if (main.getChildAt(i) instanceof WebView) {
				return (WebView) main.getChildAt(i);
			}
		}
		return null;
	}

	/** Counts the pages that the WebView starts to load from here on; idle the looper to read it. */
	private static int[] countLoads(WebView webView) {
		// A one-element array lets the anonymous client increment the count and the caller read
		// it.
		int[] loads = {0};
		// Makes the shadow run the client callbacks for page loads from here on, which the count
		// depends on.
		shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Only the progress value 10 is counted, not every progress update.
				if (progress == 10) {
					loads[0]++;
				}
			}
		});
		return loads;
	}

	@Test
	public void loadsTheAddressKeepsLinksInsideAndBackGoesHomeFromMain() {
		GyprocWebActivity screen = open(true);
		WebView webView = webView(screen);
		ShadowWebView shadow = shadowOf(webView);
		assertEquals(PAGE, shadow.getLastLoadedUrl());

		String link = PAGE + "news/1.html";
		int[] loads = countLoads(webView);
		// true means the activity's client handles the link itself; idling the looper lets the
		// posted load run before the last URL and the count are read.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, link));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(link, shadow.getLastLoadedUrl());
		assertEquals(1, loads[0]);
		// Site links load in place, so no other activity is started.
		assertNull(shadowOf(screen).getNextStartedActivity());

		screen.onBackPressed();
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Here the flags must equal CLEAR_TOP exactly, a stricter check than the masked one in
		// GyprocActivityTest.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
	}

	@Test
	public void mailtoGoesToAMailAppAndTheWebViewReturns() {
		GyprocWebActivity screen = open(true);
		WebView webView = webView(screen);
		ShadowWebView shadow = shadowOf(webView);

		// no history: the main address is loaded again, and the mailto is never loaded
		int[] loads = countLoads(webView);
		shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:info@news-portal.example");
		shadowOf(Looper.getMainLooper()).idle();
		// One load with the last URL still the main address shows the reload was of that address,
		// never of the mailto.
		assertEquals(1, loads[0]);
		Intent mail = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:info@news-portal.example", mail.getDataString());
		assertEquals(PAGE, shadow.getLastLoadedUrl());

		// with history: the WebView goes back
		shadow.setCanGoBack(true);
		shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:info@news-portal.example");
		// With history the client calls goBack once instead of reloading the main address.
		assertEquals(1, shadow.getGoBackInvocations());
	}

	@Test
	public void aShareablePageSharesItsAddressAndClosesWhenTheUserComesBack() {
		Intent intent = new Intent().putExtra(GyprocWebActivity.WEB_ADDRESS, PAGE)
				.putExtra(GyprocWebActivity.SHAREABLE, true);
		ActivityController<GyprocWebActivity> controller = Robolectric.buildActivity(GyprocWebActivity.class, intent).setup();
		GyprocWebActivity screen = controller.get();
		assertFalse(screen.isFinishing());

		// The share button is the first child of the header's right-hand button layout.
		Button share = (Button) ((ViewGroup) screen.findViewById(R.id.headerRightButtonsLayout)).getChildAt(0);
		assertEquals("Condividi", share.getText().toString());
		share.performClick();
		// The started intent is a chooser; the ACTION_SEND intent is the one inside its
		// EXTRA_INTENT.
		Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(PAGE, send.getStringExtra(Intent.EXTRA_TEXT));

		// Pausing and resuming stands for returning from the share target; the screen was checked
		// not finishing before the share, so this resume is what finishes it.
		controller.pause().resume();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backIsTheNormalBackWhenNotOpenedFromAMenu() {
		GyprocWebActivity screen = open(false);
		// Without FROM_MAIN back starts no activity and simply finishes the screen.
		screen.onBackPressed();
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(screen.isFinishing());
	}
}
