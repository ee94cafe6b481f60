/*
 * Checks the news list read from the site and the detail screen of one item: rows appear
 * asynchronously, the header's first button clears and reloads them, tapping a row starts the
 * detail screen, and its read-more link starts the web screen with a tpl=notpl query parameter
 * added to the item's link.
 */
package com.peltano.gyproc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltano.gyproc.lib.GyprocNews;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The news list read from the stub site, and a news item's detail. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

	/**
	 * Reads the text of the TextView with this id inside the given row or screen.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheSitesNewsReloadsOnRefreshAndOpensATappedItem() {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		LinearLayout list = (LinearLayout) news.findViewById(R.id.newsList);
		// Rows arrive after the page is read off the main thread, so the test waits until all four
		// are in.
		Wait.until(() -> list.getChildCount() == 4);
		// The leading and trailing spaces are part of the shown text and must match exactly.
		assertEquals("10/12/2026 ", text(list.getChildAt(0), R.id.dateTextView));
		assertEquals(" Nuovo sistema di pareti ad alto isolamento", text(list.getChildAt(0), R.id.titleTextView));
		assertEquals(" Controsoffitti antisfondellamento nelle scuole", text(list.getChildAt(3), R.id.titleTextView));

		ViewGroup headerButtons = (ViewGroup) news.findViewById(R.id.headerRightButtonsLayout);
		// The first header button refreshes: the list is emptied at once, checked with no wait,
		// then refilled with the same four rows.
		headerButtons.getChildAt(0).performClick();
		assertEquals(0, list.getChildCount());
		Wait.until(() -> list.getChildCount() == 4);

		// Row 1 is the second item; its click starts the detail screen carrying that item.
		list.getChildAt(1).performClick();
		Intent detail = shadowOf(news).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());

		// the detail of the tapped item, and its "read more"
		Intent web = readMore(detail, "02/12/2026 ", " Corso di posa a Milano",
				"Una giornata di formazione sulla posa dei controsoffitti continui.");
		// This item's link already has the query id=2, so tpl=notpl is appended after it with an
		// ampersand.
		assertEquals("http://www.news-portal.example/news/2.html?id=2&tpl=notpl", web.getStringExtra(GyprocWebActivity.WEB_ADDRESS));
	}

	@Test
	public void offlineShowsTheErrorAndListsNothing() {
		Offline.goOffline();
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();

		// Offline, an error alert replaces the list, which stays empty.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Errore", shadowOf(alert).getTitle().toString());
		assertEquals("Rete non disponibile", shadowOf(alert).getMessage().toString());
		assertEquals(0, ((LinearLayout) news.findViewById(R.id.newsList)).getChildCount());
	}

	/**
	 * Builds the detail screen from the intent, checks date, title and a visible description,
	 * clicks read more and returns the intent it started.
	 */
	private static Intent readMore(Intent detailIntent, String date, String title, String text) {
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, detailIntent).setup().get();
		View screen = detail.findViewById(R.id.news_detail_layout);
		assertEquals(date, text(screen, R.id.dateTextView));
		assertEquals(title, text(screen, R.id.titleTextView));
		assertEquals(text, text(screen, R.id.descTextView));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.descTextView).getVisibility());
		screen.findViewById(R.id.readMoreTextView).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(GyprocWebActivity.class.getName(), web.getComponent().getClassName());
		return web;
	}

	@Test
	public void readMoreAddsTheNoTemplateParameterAsTheFirstOne() throws Exception {
		// An item built directly, whose link has no query, passed under NewsActivity.GYPROC_NEWS
		// as the detail screen reads it.
		GyprocNews item = new GyprocNews(new URL("http://www.news-portal.example/images/news.png"),
				new URL("http://www.news-portal.example/news/1.html"), " Titolo", "Testo", "01/12/2026 ");
		Intent web = readMore(new Intent().putExtra(NewsActivity.GYPROC_NEWS, item), "01/12/2026 ", " Titolo", "Testo");
		// With no query in the link, tpl=notpl becomes the first parameter and is joined with a
		// question mark.
		assertEquals("http://www.news-portal.example/news/1.html?tpl=notpl", web.getStringExtra(GyprocWebActivity.WEB_ADDRESS));
	}
}
