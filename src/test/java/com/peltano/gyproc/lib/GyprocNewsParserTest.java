/*
 * Checks GyprocNewsParser.parse against three pages: a full page, a classpath page with only two
 * news tables, and an address that cannot be read. Items are copied into a list so they can be
 * read by position.
 */
package com.peltano.gyproc.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules GyprocNewsParser.parse rests on. */
@RunWith(RobolectricTestRunner.class)
public class GyprocNewsParserTest {

	@Test
	public void relativeLinksGetTheSiteBaseAndAbsoluteOnesStay() throws Exception {
		List<GyprocNews> news = new ArrayList<GyprocNews>(
				GyprocNewsParser.parse(new URL("http://www.news-portal.example/news.html")));
		// A full page yields NUM_NEWS items; a relative link gains the site base and an absolute
		// one keeps its query string.
		assertEquals(GyprocNewsParser.NUM_NEWS, news.size());
		assertEquals("http://www.news-portal.example/news/1.html", news.get(0).getLink().toString());
		assertEquals("http://www.news-portal.example/news/2.html?id=2", news.get(1).getLink().toString());
		assertEquals("Una giornata di formazione sulla posa dei controsoffitti continui.", news.get(1).getDescription());
	}

	@Test
	public void aPageWithFewerTablesKeepsTheItemsBeforeTheMissingOne() {
		List<GyprocNews> news = new ArrayList<GyprocNews>(
				GyprocNewsParser.parse(getClass().getResource("/news_two.html")));
		assertEquals(2, news.size());
		// The title keeps its leading space, so parse does not trim titles.
		assertEquals(" Seconda", news.get(1).getTitle());
	}

	@Test
	public void aPageThatCannotBeReadGivesNoItems() throws Exception {
		// A page that cannot be read gives an empty collection instead of an exception.
		assertTrue(GyprocNewsParser.parse(new URL("http://www.news-portal.example/missing.html")).isEmpty());
	}
}
