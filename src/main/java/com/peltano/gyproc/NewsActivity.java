/*
 * Shows a list of news entries downloaded from a feed URL held in string resources, and adds a
 * refresh button to the shared header. Creating the activity triggers refresh, which clears the
 * list and runs an RSSDownloader. The downloader parses the feed in the background, then builds
 * one row per entry on the UI thread through populateRSSEntryList. Each row is tagged with its
 * entry, so a single click listener can tell the untagged refresh button from rows and opens
 * NewsDetailActivity with the tapped entry. The downloader field gets a new instance after every
 * finish or cancel, because an AsyncTask can only be executed once.
 */
package com.peltano.gyproc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltano.gyproc.lib.GyprocNews;
import com.peltano.gyproc.lib.GyprocNewsParser;
import com.peltano.gyproc.lib.Network;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends GyprocActivity {
	/**
	 * Extras key under which a clicked entry is passed to NewsDetailActivity, which reads it back
	 * with the same constant.
	 */
	public static final String GYPROC_NEWS = "GyprocNews";
	private static final String TAG = "NewsActivity";
	private View newsView;
	/**
	 * Entries currently shown; null while a download is pending, set whenever a list is populated.
	 */
	private List<GyprocNews> news = null;
	private LinearLayout newsList;
	private LinearLayout headerRightButtonsLayout;
	private Button refreshButton;

	private View.OnClickListener newsActivityClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The refresh button carries no tag, while every row carries its GyprocNews, so the
			// tag alone picks the action.
			Object tag = v.getTag();
			if (tag == null) {
				refresh();
			} else if (tag instanceof GyprocNews) {
				Intent newsDetailIntent = new Intent(NewsActivity.this, NewsDetailActivity.class);
				// The cast requires the entry to be Serializable at runtime, since it travels
				// through the Intent extras.
				newsDetailIntent.putExtra(GYPROC_NEWS, (Serializable) tag);
				startActivity(newsDetailIntent);
			}
		}
	};

	@Override
	public void onBackPressed() {
		Intent mainIntent = new Intent(this, MainActivity.class);
		// Going back returns to MainActivity; with CLEAR_TOP, any activities above an existing
		// MainActivity in the task are closed rather than only this one finishing.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		newsView = inflater.inflate(R.layout.activity_news, null);
		setUpView(newsView);
		newsList = (LinearLayout) newsView.findViewById(R.id.newsList);

		headerRightButtonsLayout = (LinearLayout) mainLayout.findViewById(R.id.headerRightButtonsLayout);
		refreshButton = (Button) inflater.inflate(R.layout.header_button, null);
		refreshButton.setText(R.string.refresh);
		refreshButton.setOnClickListener(newsActivityClickListener);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(4, 4, 4, 4);
		headerRightButtonsLayout.addView(refreshButton, layoutParams);

		// On a fresh instance news is still null here, so creation normally starts a download.
		if (news == null) {
			refresh();
		} else {
			populateRSSEntryList(news);
		}
	}

	private void refresh() {
		try {
			// Clearing both the cached list and the existing rows first keeps old entries from
			// mixing with the newly downloaded ones.
			news = null;
			newsList.removeAllViews();
			rssDownloader.execute(new URL(getString(R.string.gyproc_news_url)));
		} catch (MalformedURLException e) {
			Log.e(TAG, "Error in getting news feed", e);
		}
	}

	private void populateRSSEntryList(List<GyprocNews> rssEntries) {
		news = rssEntries;
		for (int i = 0; i < rssEntries.size(); i++) {
			GyprocNews rssEntry = rssEntries.get(i);
			View tempLayout = setUpNewsInfoInLayout(rssEntry, newsList);
			// Backgrounds give the list rounded ends: with three entries, index 0 gets the
			// first-item drawable, 1 the middle one and 2 the last one; a single entry matches
			// both ends and gets the first-item drawable.
			if (i == 0 || i == rssEntries.size() - 1) {
				if (i == 0) {
					tempLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.gyproc_list_first_item_bg));
				} else if (i == rssEntries.size() - 1) {
					tempLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.gyproc_list_last_item_bg));
				}
			} else {
				tempLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.gyproc_list_middle_item_bg));
			}
			tempLayout.setOnClickListener(newsActivityClickListener);
			newsList.addView(tempLayout);
		}
		mainLayout.invalidate();
		newsList.bringToFront();
	}

	/**
	 * Inflates one row without attaching it, so the caller decides where it goes; the parent only
	 * supplies layout parameters. NewsDetailActivity also uses it to build its detail view.
	 */
	static View setUpNewsInfoInLayout(GyprocNews rssEntry, ViewGroup newsViewGroup) {
		View tempLayout = inflater.inflate(R.layout.news_detail_layout, newsViewGroup, false);
		tempLayout.setTag(rssEntry);

		ImageView imageView = (ImageView) tempLayout.findViewById(R.id.rssEntryImageView);
		TextView dateTextView = (TextView) tempLayout.findViewById(R.id.dateTextView);
		dateTextView.setText(rssEntry.getDate());
		TextView titleTextView = (TextView) tempLayout.findViewById(R.id.titleTextView);
		titleTextView.setText(rssEntry.getTitle());

		return tempLayout;
	}

	/**
	 * Holds the task that the next refresh will execute; each instance may run only once.
	 */
	private AsyncTask<URL, Void, List<GyprocNews>> rssDownloader = new RSSDownloader(this);

	private class RSSDownloader extends AsyncTask<URL, Void, List<GyprocNews>> {
		public static final String TAG = "newsDownloader";
		ProgressDialog dialog;
		AlertDialog ad;
		private Context cntxt;

		public RSSDownloader(Context context) {
			cntxt = context;
		}

		@Override
		protected void onPreExecute() {
			// ui thread
			if (!Network.isNetworkAvailable(cntxt)) {

				// Without a network an error dialog is shown and the task is cancelled, so
				// doInBackground does not run and dialog stays null, which onCancelled checks
				// before dismissing.
				AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(cntxt);

				errorDialogBuilder.setTitle(getString(R.string.error));
				errorDialogBuilder.setMessage(R.string.network_not_available);
				errorDialogBuilder.setCancelable(true);
				ad = errorDialogBuilder.create();
				ad.show();
				cancel(true);
			} else {
				dialog = new ProgressDialog(NewsActivity.this);
				dialog.setMessage(getString(R.string.loading));
				dialog.setIndeterminate(true);
				// The non-cancelable progress dialog covers the screen until onPostExecute or
				// onCancelled dismisses it.
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected List<GyprocNews> doInBackground(URL... params) {
			// Entries from every URL are concatenated in argument order; refresh passes a single
			// feed URL.
			List<GyprocNews> retVal = new ArrayList<GyprocNews>();
			for (URL feedUrl : params) {
				Log.d("DEBUG", "Entered:" + feedUrl);
				retVal.addAll(GyprocNewsParser.parse(feedUrl));
			}
			return retVal;
		}

		@Override
		protected void onPostExecute(List<GyprocNews> result) {
			super.onPostExecute(result);
			Log.d(TAG, "populating news list");
			populateRSSEntryList(result);
			Log.d(TAG, "finished populating news list");
			dialog.dismiss();
			// A fresh task replaces this finished one so the next refresh can call execute again.
			rssDownloader = new RSSDownloader(NewsActivity.this);
		}

		@Override
		protected void onCancelled() {
			Log.i(TAG, "Cleaning up after Task canceled");
			super.onCancelled();
			if (dialog != null) {
				dialog.dismiss();
			}
			rssDownloader = new RSSDownloader(NewsActivity.this);

		}
	}
}
