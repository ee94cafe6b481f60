/*
 * Starting screen, in portrait, with three image buttons that lead to the solution screen, the
 * documents screen and a web screen showing news. Solution and documents share one listener that
 * starts whatever Intent is stored in the clicked view's tag. The news button builds its own
 * intent on each tap.
 */
package com.peltano.gyproc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class MainActivity extends Activity
{

	// Menu buttons
	private ImageView solutionButton;
	private ImageView docButton;
	private ImageView newsButton;
	
	// Menu buttons Intents
	private Intent solutionIntent;
	private Intent docsIntent;
	private Intent newsIntent;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_main);
		
		// Unlike the menu intents in GyprocActivity, these carry no CLEAR_TOP flag.
		solutionIntent = new Intent(this, SolutionActivity.class);
		docsIntent = new Intent(this, DocsActivity.class);

		solutionButton = (ImageView) findViewById(R.id.solutionButton);
		solutionButton.setTag(solutionIntent);
		solutionButton.setOnClickListener(mainActivityClickListener);
		
		docButton = (ImageView) findViewById(R.id.docButton);
		docButton.setTag(docsIntent);
		docButton.setOnClickListener(mainActivityClickListener);
		
		newsButton = (ImageView) findViewById(R.id.newsButton);
				
		newsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openNewsWebView();
			}
			
		});

	}

	/**
	 * FROM_MAIN true makes Back on the web screen return here. SHAREABLE stays unset, so no share
	 * button appears.
	 */
	private void openNewsWebView() {
		Intent webIntent = new Intent(this, GyprocWebActivity.class);
		webIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		webIntent.putExtra(GyprocWebActivity.WEB_ADDRESS,getResources().getString(R.string.gyproc_news_url));
		webIntent.putExtra(GyprocWebActivity.FROM_MAIN,true);
		startActivity(webIntent);

		
	}
	
	// Add Intent to ImageView as Tag to enable reusability
	private View.OnClickListener mainActivityClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any view using this listener must have an Intent as its tag, as set in onCreate.
			Intent i = (Intent) v.getTag();
			startActivity(i);
		}
		
	};
}
