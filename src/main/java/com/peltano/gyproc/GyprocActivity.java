/*
 * Base class for the app's inner screens: it builds a frame with a header at the top and a bottom
 * menu, and each subclass places its own content into it. A subclass calls super.onCreate,
 * inflates its view with the shared inflater, then calls one of the setUpView overloads. setUpView
 * highlights that screen's menu button, adds the menu if needed and sets the whole frame as the
 * content view. The header's home button leads to MainActivity, and the menu buttons launch the
 * other screens through intents prepared once per instance.
 */
package com.peltano.gyproc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class GyprocActivity extends Activity {
	
 	/**
 	 * Static, so all instances share it and each onCreate replaces it. Subclasses may only use it
 	 * after super.onCreate has assigned it.
 	 */
 	protected static LayoutInflater inflater;
	
 	protected RelativeLayout 		mainLayout;
 	protected RelativeLayout 		gyprocHeader;
 	protected LinearLayout 			bottomMenu;
 	protected ImageButton 			currentImageButton; // currently pressed menu button
 	/**
 	 * Pixel size read once from resources and used as the margin on all four sides of the content
 	 * in setUpView.
 	 */
 	protected int					marginMedium;

	// Inner components layout
	protected RelativeLayout.LayoutParams mainLayoutParams;
	protected RelativeLayout.LayoutParams headerLayoutParams;
	protected RelativeLayout.LayoutParams bottomMenuLayoutParams;
	protected RelativeLayout.LayoutParams mainViewLayoutParams;
	
	private ImageView homeButton;
	
	private final static String TAG = "GyprocActivity";
	
	private Intent solutionIntent;
	private Intent contactsIntent;
	private Intent docsIntent;
	private Intent newsIntent;
	private Intent creditsIntent;
	private Intent webIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every screen intent carries CLEAR_TOP. If the target screen is already in the back
		// stack, the activities above it are closed instead of a second copy being stacked.
		solutionIntent = new Intent(this, SolutionActivity.class);
		solutionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		docsIntent = new Intent(this, DocsActivity.class);
		docsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		newsIntent = new Intent(this, NewsActivity.class);
		newsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		contactsIntent = new Intent(this, ContactsActivity.class);
		contactsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		creditsIntent = new Intent(this, CreditsActivity.class);		
		creditsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		webIntent = new Intent(this, GyprocWebActivity.class);		
		webIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// getDimension returns a float pixel value and the cast drops the fraction; for example,
		// 10.5 becomes 10.
		marginMedium = (int) getResources().getDimension(R.dimen.margin_medium);
		
		// All Activities portrait
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Must come before setContentView, which setUpView calls later, because the platform
		// rejects window features once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Set main layout
        mainLayout = new RelativeLayout(this);
        mainLayoutParams = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(mainLayoutParams);
        mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_320x480));
		
        // Set up header
        gyprocHeader = (RelativeLayout) inflater.inflate(R.layout.gyproc_header, null);
        headerLayoutParams = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        headerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        gyprocHeader.setLayoutParams(headerLayoutParams);
        homeButton = (ImageView) gyprocHeader.findViewById(R.id.homeButton);
        homeButton.setOnClickListener(navigationListener);
        mainLayout.addView(gyprocHeader);
        
		// Set up menu
        bottomMenu = (LinearLayout) inflater.inflate(R.layout.bottom_menu, null);
        bottomMenuLayoutParams = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomMenuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        bottomMenu.setLayoutParams(bottomMenuLayoutParams);
        // Every child of the shared menu gets the same listener, which dispatches on the child's
        // id.
        for (int i = 0; i < bottomMenu.getChildCount(); i++) {
        	View button = bottomMenu.getChildAt(i);
        	button.setOnClickListener(bottomMenuListener);
        }
        
        // Must run last, because mkMainViewLayoutParams reads the header's id and needs
        // gyprocHeader to exist.
        mainViewLayoutParams = mkMainViewLayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	}


	/**
	 * Builds params that place content below the header. The header must already be inflated, so
	 * this is usable only after onCreate has built it.
	 */
	protected RelativeLayout.LayoutParams mkMainViewLayoutParams(int width, int height) {
		// Defaults here
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		// but actual content goes below header...
		lp.addRule(RelativeLayout.BELOW, gyprocHeader.getId());
		return lp;
	}
	
	// Re-add the menu if it is no longer part of the layout
	@Override
	protected void onRestart() {
		super.onRestart();
		// On return to a stopped screen, re-adds the shared menu if nothing with the menu id is
		// left in the view tree. It then re-highlights this screen's button.
		rebuildMenu();
	}

	protected void rebuildMenu() {
		LinearLayout menu = (LinearLayout) findViewById(R.id.bottom_menu);
		if (menu == null) {
			Log.i(TAG, "re-adding menu");
			menu = bottomMenu;
			mainLayout.addView(menu);
		}
		enlightenMenuButton(menu);
	}
	
	/**
	 * Picks the menu child to show as pressed from the runtime class: Solution 0, Docs 1, News and
	 * NewsDetail 2, Contacts 3, Web 4, Credits 5; any other class keeps 0. For example, a
	 * NewsDetailActivity presses child 2 and first releases the button pressed before, if any. The
	 * child at the chosen index must exist and be an ImageButton.
	 */
	protected void enlightenMenuButton(LinearLayout menu) {
		int buttonIndex = 0;
		if (this instanceof SolutionActivity) {
			buttonIndex = 0;
		} else if (this instanceof DocsActivity) {
			buttonIndex = 1;
		} else if (this instanceof NewsActivity || this instanceof NewsDetailActivity/*same page*/) {
			buttonIndex = 2;
		} else if (this instanceof ContactsActivity) {
			buttonIndex = 3;
		} else if (this instanceof GyprocWebActivity) {
			buttonIndex = 4;
		} else if (this instanceof CreditsActivity) {
			buttonIndex = 5;
		} 
		// button already pressed? -> put normal state
		if (currentImageButton != null) {
			currentImageButton.setPressed(false);
		}
		// new button to press
		currentImageButton = (ImageButton) menu.getChildAt(buttonIndex);
		currentImageButton.setPressed(true);
	}

    /**
     * Uses the shared default params, applies margins and lets the content overlap the menu.
     */
    protected void setUpView(View mainView) {
    	setUpView(mainView, false, false);
    }
    
    /**
     * Uses fresh params of the given size below the header, with margins and possible overlap.
     */
    protected void setUpView(View mainView, int width, int height) {
    	setUpView(mainView, false, false, mkMainViewLayoutParams(width, height));
    }
    
    /**
     * Uses the shared default params with the chosen margin and overlap options.
     */
    protected void setUpView(View mainView, boolean noMargin, boolean noOverlap) {
    	setUpView(mainView, noMargin, noOverlap, mainViewLayoutParams);
    }
	
	/**
	 * Adds the main view below the header, together with the bottom menu
	 * (either the one included in the view or the shared one).
	 */
    protected void setUpView(View mainView, boolean noMargin, boolean noOverlap, RelativeLayout.LayoutParams lp) {
    	// Check if menu can be found in the inflated view
    	View includedMenu = mainView.findViewById(R.id.bottom_menu);
    	// A layout that includes its own menu keeps it; otherwise the shared menu is used. The
    	// button is highlighted before the menu is attached.
    	LinearLayout menu = (LinearLayout) (includedMenu != null ? includedMenu : bottomMenu);
    	enlightenMenuButton(menu);
    	// If no nested menu or we haven't yet added the menu to this Activity as normal..
	   	if (includedMenu == null && mainLayout.findViewById(R.id.bottom_menu) == null) {
	   		// The shared menu is added only once per frame. Margins are set only on this path, so
	   		// content with its own menu, or a second call, leaves lp unchanged. When lp is the
	   		// shared default, setMargins changes it for later calls too.
	   		mainLayout.addView(menu);
	   		if (!noMargin) {
	   			lp.setMargins(marginMedium, marginMedium, marginMedium, marginMedium);
	   		}
	   	} else {
	   		// Here the menu is either the layout's own, whose buttons get their listener now, or
	   		// the shared one already wired in onCreate.
	   		for (int i = 0; i < menu.getChildCount(); i++) {
	   			View v = menu.getChildAt(i);
	   			v.setOnClickListener(bottomMenuListener);
	   		}
	   	}
    	// keep the main view above the menu if requested
    	if (noOverlap) {
    		// Adds the ABOVE rule to the shared default params, pointing at the shared menu's id.
    		mainViewLayoutParams.addRule(RelativeLayout.ABOVE, bottomMenu.getId());
    	}
    	// The content is added last, after header and menu, and then the whole frame becomes the
    	// content view.
    	mainView.setLayoutParams(lp);
    	mainLayout.addView(mainView);
    	setContentView(mainLayout);
    }

    
    View.OnClickListener navigationListener = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			// Home leads to MainActivity, and CLEAR_TOP closes every screen stacked above it.
			Intent i = new Intent(GyprocActivity.this, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	};
    
    /**
     * The web button sets WEB_ADDRESS on the shared web intent each time. FROM_MAIN is always true,
     * so Back from the web screen goes to MainActivity.
     */
    View.OnClickListener bottomMenuListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View contextView) {
			// Dispatches on the pressed button's id, and ids without a case are ignored.
			switch (contextView.getId()) {
				case R.id.solution_menu_button:  
					startActivity(solutionIntent);
					break;
				case R.id.docs_menu_button:
					startActivity(docsIntent);
					break;
				case R.id.news_menu_button:
					startActivity(newsIntent);
					break;
				case R.id.contacts_menu_button:
					startActivity(contactsIntent);
					break;
				case R.id.web_menu_button:
					// The same intent object is reused, so these extras overwrite the ones from an
					// earlier tap.
					webIntent.putExtra(GyprocWebActivity.WEB_ADDRESS,getResources().getString(R.string.gyproc_base_url));
					webIntent.putExtra(GyprocWebActivity.FROM_MAIN,true);
					startActivity(webIntent);
					break;
				case R.id.credits_menu_button:
					startActivity(creditsIntent);
					break;
				default: break;
			}
		}
	};
}
