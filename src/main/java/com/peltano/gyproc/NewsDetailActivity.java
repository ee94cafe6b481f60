/*
 * Shows one news entry passed in the intent under NewsActivity.GYPROC_NEWS. It reuses the row
 * layout from NewsActivity.setUpNewsInfoInLayout, on a rounded background, and makes the
 * description and read-more views visible. Tapping read more opens GyprocWebActivity on the
 * entry's link, with a tpl=notpl query parameter appended.
 */
package com.peltano.gyproc;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltano.gyproc.lib.GyprocNews;

import java.net.URL;

public class NewsDetailActivity extends GyprocActivity {
	private static final String TAG = "NewsDetailActivity";

	private RelativeLayout newsDetailLayout;
	private GyprocNews news;
	private TextView descTextView;
	private TextView readMoreTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getDimension returns pixels as a float; the cast drops any fraction before the same
		// margin is applied on all four sides.
		int margin = (int) getResources().getDimension(R.dimen.margin_large);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(margin, margin, margin, margin);

		news = (GyprocNews) getIntent().getExtras().getSerializable(NewsActivity.GYPROC_NEWS);
		Log.i(TAG, "News text in NewsDetailActivity " + news.getDescription());
		newsDetailLayout = (RelativeLayout) NewsActivity.setUpNewsInfoInLayout(news, null);
		newsDetailLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.gyproc_round_corners_blue_gradient));
		newsDetailLayout.setLayoutParams(layoutParams);
		setUpView(newsDetailLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		NewsActivity.setUpNewsInfoInLayout(news, newsDetailLayout);
		descTextView = (TextView) findViewById(R.id.descTextView);
		descTextView.setText(news.getDescription());
		descTextView.setVisibility(View.VISIBLE);
		readMoreTextView = (TextView) newsDetailLayout.findViewById(R.id.readMoreTextView);
		// The link URL is stored as the view's tag so the click listener reads it from the clicked
		// view.
		readMoreTextView.setTag(news.getLink());
		readMoreTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String urlString = ((URL) v.getTag()).toString();

				Intent webIntent = new Intent(NewsDetailActivity.this, GyprocWebActivity.class);
				// The separator depends on whether a query already exists: "/news/1" becomes
				// "/news/1?tpl=notpl", while "/news?id=1" becomes "/news?id=1&tpl=notpl".
				webIntent.putExtra(GyprocWebActivity.WEB_ADDRESS, urlString + (urlString.contains("?") ? "&" : "?") + "tpl=notpl");
				startActivity(webIntent);
			}
		});
		readMoreTextView.setVisibility(View.VISIBLE);
	}
}
