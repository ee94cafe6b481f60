/*
 * Exercises document downloads from the documents screen: a grid row's download button, or a
 * DocumentDownloader built directly, fetches a document into the activity's files directory, and
 * the tests check the file left there, the progress dialog, toasts and the view intent that opens
 * the PDF. A resolve entry added to the package manager makes a PDF viewer available. Tests that
 * need unusual server behaviour run a small HTTP server on a local port in a background thread,
 * kept in step with the test thread by latches.
 */
package com.peltano.gyproc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.GridView;

import com.peltano.gyproc.lib.DocumentDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Downloading a document from the stub site and opening it. */
@RunWith(RobolectricTestRunner.class)
public class DocumentDownloaderTest {

	private DocsActivity docs;
	/**
	 * The local file the first grid entry is stored in; getFileStreamPath resolves the name under
	 * the activity's files directory.
	 */
	private File catalogue;

	@Before
	public void setUp() {
		docs = Robolectric.buildActivity(DocsActivity.class).setup().get();
		catalogue = docs.getFileStreamPath("catalogo.pdf");
	}

	/**
	 * Registers a handler for ACTION_VIEW on application/pdf so a viewer resolves; without it the
	 * tap takes the no-viewer path checked in withoutAPdfViewerOffersToInstallOne.
	 */
	private void installPdfViewer() {
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "org.example.pdf";
		viewer.activityInfo.name = "org.example.pdf.Viewer";
		shadowOf(docs.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW).setType("application/pdf"), viewer);
	}

	private void tapDownload(int position) {
		GridView grid = (GridView) docs.findViewById(R.id.documentsGridView);
		// The row is built fresh and never attached to the grid, so only the click listener the
		// adapter set on its button matters.
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.downloadButton).performClick();
	}

	private void assertOpened(File file) {
		Intent view = shadowOf(docs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The data must be a file URI made from the absolute path of the local file.
		assertEquals("file://" + file.getAbsolutePath(), view.getDataString());
	}

	@Test
	public void downloadsTheDocumentFromTheSiteAndOpensIt() throws Exception {
		installPdfViewer();
		tapDownload(0);
		// The dialog is taken right after the tap, while it is still the latest one, so its final
		// message and dismissed state can be read once the download ends.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		Wait.until(() -> shadowOf(docs).peekNextStartedActivity() != null);

		assertOpened(catalogue);
		// The stored bytes must equal the source document read from the project's working
		// directory, byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/site/docs/catalogo.pdf").toPath()),
				Files.readAllBytes(catalogue.toPath()));
		assertEquals("Download in corso: 100%", shadowOf(progress).getMessage().toString());
		assertFalse(progress.isShowing());
	}

	@Test
	public void aCopyNewerThanTheSitesIsNotDownloadedAgain() throws Exception {
		installPdfViewer();
		// A local copy written before the tap; the check below that it still reads "cached" shows
		// the tap opened it without downloading over it.
		Files.write(catalogue.toPath(), "cached".getBytes(StandardCharsets.UTF_8));
		tapDownload(0);
		Wait.until(() -> shadowOf(docs).peekNextStartedActivity() != null);

		assertOpened(catalogue);
		assertEquals("cached", new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void offlineOpensACachedCopyElseSaysTheNetworkIsMissing() throws Exception {
		installPdfViewer();
		Offline.goOffline();
		tapDownload(0);
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Rete non disponibile", ShadowToast.getTextOfLatestToast());
		// With no network and no local copy, only the toast appears and nothing is started.
		assertNull(shadowOf(docs).getNextStartedActivity());

		Files.write(catalogue.toPath(), "cached".getBytes(StandardCharsets.UTF_8));
		tapDownload(0);
		// No wait follows this tap, so with a local copy present the offline path opens the file
		// during the click itself.
		assertOpened(catalogue);
	}

	@Test
	public void withoutAPdfViewerOffersToInstallOne() {
		// No viewer is installed here, so the tap shows a question instead of downloading; exactly
		// one shown dialog means no progress dialog opened as well.
		tapDownload(0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Nessun lettore PDF", shadowOf(ask).getTitle().toString());
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the positive button posted before the
		// started-activity queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(docs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.adobe.reader", market.getDataString());
	}

	@Test
	public void aFailedDownloadShowsAToast() throws Exception {
		installPdfViewer();
		// Built directly rather than from the grid, with a document name the site is expected not
		// to serve, so the download fails.
		new DocumentDownloader(docs, new URL("http://www.news-portal.example/docs/missing.pdf")).execute();
		Wait.until(() -> "Download non riuscito".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(docs).getNextStartedActivity());
	}

	/** Answers one request on a small local site: the request line, then the client's socket. */
	private interface Answer {
		void send(String request, Socket client) throws Exception;
	}

	/** A site on a free local port that answers the given number of requests, then stops. */
	private static ServerSocket site(int requests, Answer answer) throws Exception {
		// Port 0 lets the system pick a free port; binding to the loopback address keeps the
		// server reachable only from this machine, with a backlog of 2 pending connections.
		ServerSocket site = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
		// Accepting runs on its own thread so the test thread stays free to drive the activity;
		// any exception, including the one raised when the test's try-with-resources closes the
		// server, ends the thread.
		new Thread(() -> {
			for (int n = 0; n < requests; n++) {
				try (Socket s = site.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					String request = in.readLine();
					// Discards header lines up to the blank line that ends the request head;
					// request bodies are never read.
					while (!in.readLine().isEmpty()) {
					}
					answer.send(request, s);
				} catch (Exception e) {
					return;
				}
			}
		}).start();
		return site;
	}

	private static URL document(ServerSocket site, String name) throws Exception {
		// The last path segment is the name the downloader stores the file under, which the tests
		// then look up with getFileStreamPath.
		return new URL("http://www.news-portal.example:" + site.getLocalPort() + "/docs/" + name);
	}

	/** Sends a 200 status line, the given header lines and a length of 4096 bytes. */
	private static void respondHeaders(Socket client, String headers) throws Exception {
		// Declares 4096 bytes while the handlers send at most 2048, so each body stays short of
		// its length; Connection: close gives every request its own socket.
		client.getOutputStream().write(("HTTP/1.1 200 OK\r\n" + headers
				+ "Content-Length: 4096\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
	}

	@Test
	public void cancellingDuringTheDownloadDeletesThePartialFile() throws Exception {
		installPdfViewer();
		CountDownLatch bodyStarted = new CountDownLatch(1);
		CountDownLatch cancelled = new CountDownLatch(1);
		// a site that sends the first half of the file, then waits until the test cancels
		try (ServerSocket site = site(2, (request, client) -> {
			// The HEAD and the GET get the same headers; only a request line starting with GET
			// gets body bytes.
			respondHeaders(client, "Last-Modified: Wed, 16 Dec 2026 10:00:00 GMT\r\n");
			if (request.startsWith("GET")) {
				OutputStream out = client.getOutputStream();
				// Sends and flushes the first 1024 of 4096 bytes, signals the test, then holds up
				// to 10 seconds for the cancel before sending 1024 more.
				out.write(new byte[1024]);
				out.flush();
				bodyStarted.countDown();
				cancelled.await(10, TimeUnit.SECONDS);
				out.write(new byte[1024]);
				out.flush();
			}
		})) {
			DocumentDownloader download = new DocumentDownloader(docs, document(site, "slow.pdf"));
			download.execute();
			File partial = docs.getFileStreamPath("slow.pdf");
			assertTrue(bodyStarted.await(10, TimeUnit.SECONDS));
			// A non-empty file proves the downloader has written part of the body, so there is a
			// partial file to remove.
			Wait.until(() -> partial.length() > 0);

			((ProgressDialog) ShadowDialog.getLatestDialog()).cancel();
			Wait.until(download::isCancelled);
			// The server is released only after the task reports cancelled, so the remaining bytes
			// arrive late and the partial file must still be deleted.
			cancelled.countDown();
			Wait.until(() -> !partial.exists());
			assertNull(shadowOf(docs).getNextStartedActivity());
		}
	}

	@Test
	public void aDownloadThatBreaksOffLeavesNoPartialFile() throws Exception {
		installPdfViewer();
		CountDownLatch stored = new CountDownLatch(1);
		// a site that sends the first quarter of the file, then resets the connection
		try (ServerSocket site = site(2, (request, client) -> {
			respondHeaders(client, "Last-Modified: Wed, 16 Dec 2026 10:00:00 GMT\r\n");
			if (request.startsWith("GET")) {
				client.getOutputStream().write(new byte[1024]);
				stored.await(10, TimeUnit.SECONDS);
				// Lingering on with a zero timeout makes the close at the end of the handler send
				// a reset, so the client's read fails after 1024 of 4096 bytes.
				client.setSoLinger(true, 0);
			}
		})) {
			new DocumentDownloader(docs, document(site, "broken.pdf")).execute();
			File partial = docs.getFileStreamPath("broken.pdf");
			Wait.until(() -> partial.length() > 0);
			// Released only once bytes are on disk, so the reset arrives after a partial file
			// exists.
			stored.countDown();
			Wait.until(() -> "Download non riuscito".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(partial.exists());
			assertNull(shadowOf(docs).getNextStartedActivity());
		}
	}

	@Test
	public void aCachedCopyOpensWhenTheSiteGivesNoReadableDate() throws Exception {
		installPdfViewer();
		File cached = docs.getFileStreamPath("undated.pdf");
		Files.write(cached.toPath(), "cached".getBytes(StandardCharsets.UTF_8));
		// the HEAD answer has no date, then a date that cannot be read
		for (String date : new String[] {"", "Last-Modified: soon\r\n"}) {
			// Each round gets its own two-request server, closed when the round ends.
			try (ServerSocket site = site(2, (request, client) -> respondHeaders(client,
					request.startsWith("HEAD") ? date : "Last-Modified: Wed, 16 Dec 2026 10:00:00 GMT\r\n"))) {
				new DocumentDownloader(docs, document(site, "undated.pdf")).execute();
				Wait.until(() -> shadowOf(docs).peekNextStartedActivity() != null);
				assertOpened(cached);
			}
		}
		// The file still reads "cached", so neither round replaced it.
		assertEquals("cached", new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));
	}
}
