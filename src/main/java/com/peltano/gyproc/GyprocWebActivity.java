/*
 * Shows a web page inside the shared frame, taking its address and two flags from the launching
 * intent's extras. Links load inside the WebView, except mailto links, which go to a mail app
 * while the page steps back. With SHAREABLE set, a header button shares the current page, and the
 * screen finishes the next time it is resumed. FROM_MAIN makes Back return to MainActivity.
 */
package com.peltano.gyproc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

public class GyprocWebActivity extends GyprocActivity {
	
	private static final String TAG = "GyprocWebActivity";
	
	public static final String WEB_ADDRESS = "webAddress";
	public static final String FROM_MAIN = "fromMain";
	public static final String SHAREABLE = "shareable";
	
	public static final String iPhoneUserAgent = "Mozilla/5.0 (iPhone; U; CPU iPhone OS 4_0 like Mac OS X; en-us) AppleWebKit/532.9 (KHTML, like Gecko) Version/4.0.5 Mobile/8A293 Safari/6531.22.7";
	
	private Bundle extras;
	
	private WebView 		  webView;
	private boolean		      fromMain;	// Ensures we will go back to the main Activity
	/**
	 * Static, so it holds the address of the most recently created instance. The client reloads it
	 * after a mailto link when there is no history to go back to.
	 */
	private static String     mainUrl = ""; // For updating when redirecting to device mail client	
	private Button 	          shareButton;
	private LinearLayout      rightButtonsLayout;
	/**
	 * False until the first onResume. It lets onResume tell the first showing apart from later
	 * returns.
	 */
	private boolean           resumedBefore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		extras = getIntent().getExtras();
		// A missing boolean extra reads as false, so FROM_MAIN and SHAREABLE both default to off.
		fromMain = extras.getBoolean(FROM_MAIN);
		webView = new WebView(this);

		// The share button goes into the header before setUpView places the header in the content
		// view.
		if (extras.getBoolean(SHAREABLE)) {
			createShareButton();
		}
		// No margins, and the WebView is kept above the menu.
		setUpView(webView, true, true);
		this.setContentView(mainLayout);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new myWebViewClient());
		mainUrl = getIntent().getExtras().getString(WEB_ADDRESS);
		webView.loadUrl(mainUrl);
		
	}
	
	private void createShareButton() {
		rightButtonsLayout = (LinearLayout) gyprocHeader.findViewById(R.id.headerRightButtonsLayout);
		shareButton =  (Button) inflater.inflate(R.layout.header_button, null); 
		shareButton.setText(R.string.share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// Shares the page shown at tap time, which may differ from the address the screen
				// opened with.
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, webView.getTitle());
				shareIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
				startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.send_with)));
			}
		});
		rightButtonsLayout.addView(shareButton);
	}
    
    @Override
	protected void onResume() { 
		super.onResume();
		extras = getIntent().getExtras();
		// Example: a shareable screen first resumes with resumedBefore false and stays open. When
		// the user leaves and comes back, it resumes again and finishes.
		boolean shareable = extras.getBoolean(SHAREABLE);
		// Shareable instances are finished when resumed after the first time they are shown
		if(shareable && resumedBefore) {
			finish();
		}
		resumedBefore = true;
	}
	
	
	@Override
	public void onBackPressed() 
	{	
		if (fromMain) {
			// With this flag, the current Activity and all
			// the Activities above in the stack will be destroyed,
			// while a new one will be created
			Intent i = new Intent(this, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);	
		} else {
			// Call the "onBackPressed" method from Activity class.
			super.onBackPressed();  
		}
		
	}

	public class myWebViewClient extends WebViewClient 
	{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Sends the mail intent, then goes back a page, or reloads the starting address when
			// there is no history, so the WebView does not stay on the mailto link.
			if (url.startsWith("mailto:")) {
				Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				startActivity(i);
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					webView.loadUrl(mainUrl);
				}
			} else {
				// Other URLs load in this same WebView. Returning true tells it the load has
				// already been handled here.
				webView.loadUrl(url);
			}
			return true;
		}
	}
}
