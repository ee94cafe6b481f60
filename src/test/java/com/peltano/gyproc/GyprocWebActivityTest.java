package com.peltano.gyproc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Job 7: the web screen. */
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
		ViewGroup main = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < main.getChildCount(); i++) {
			if (main.getChildAt(i) instanceof WebView) {
				return (WebView) main.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void loadsTheAddressKeepsLinksInsideAndBackGoesHomeFromMain() {
		GyprocWebActivity screen = open(true);
		WebView webView = webView(screen);
		ShadowWebView shadow = shadowOf(webView);
		assertEquals(PAGE, shadow.getLastLoadedUrl());

		String link = PAGE + "news/1.html";
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, link));
		assertEquals(link, shadow.getLastLoadedUrl());
		assertNull(shadowOf(screen).getNextStartedActivity());

		screen.onBackPressed();
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
	}

	@Test
	public void mailtoGoesToAMailAppAndTheWebViewReturns() {
		GyprocWebActivity screen = open(true);
		WebView webView = webView(screen);
		ShadowWebView shadow = shadowOf(webView);

		// no history: the main address is loaded again
		shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:info@news-portal.example");
		Intent mail = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:info@news-portal.example", mail.getDataString());
		assertEquals(PAGE, shadow.getLastLoadedUrl());

		// with history: the WebView goes back
		shadow.setCanGoBack(true);
		shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:info@news-portal.example");
		assertEquals(1, shadow.getGoBackInvocations());
	}

	@Test
	public void backIsTheNormalBackWhenNotOpenedFromAMenu() {
		GyprocWebActivity screen = open(false);
		screen.onBackPressed();
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(screen.isFinishing());
	}
}
