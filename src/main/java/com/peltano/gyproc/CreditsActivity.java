/*
 * Shows the credits screen and makes each of its three image views open a web address in whatever
 * app handles ACTION_VIEW. Each view carries its URL string as its tag, so one shared listener
 * serves all three. Back always returns to MainActivity.
 */
package com.peltano.gyproc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class CreditsActivity extends GyprocActivity {

	ImageView gyprocImageView;
	ImageView jopImageView;
	ImageView peltanoImageView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	View mainView= inflater.inflate(R.layout.activity_credits, null);
        // Content gets no margins and is kept above the bottom menu.
        setUpView(mainView, true,true);
        
        gyprocImageView = (ImageView) findViewById(R.id.gyprocImageView);
        // The tag is the only link between a view and its address: the shared listener reads it
        // back on click.
        gyprocImageView.setTag(getResources().getString(R.string.gyproc_base_url));
        gyprocImageView.setOnClickListener(creditsOnClickListener);
        
        jopImageView = (ImageView) findViewById(R.id.jopImageView);
        jopImageView.setTag(getResources().getString(R.string.jop_site_url));
        jopImageView.setOnClickListener(creditsOnClickListener);
        
        peltanoImageView = (ImageView) findViewById(R.id.peltanoImageView);
        peltanoImageView.setTag(getResources().getString(R.string.peltano_site_url));
        peltanoImageView.setOnClickListener(creditsOnClickListener);
     
    }
    
    /**
     * Relies on every view it is attached to carrying a String URL as its tag, as set in onCreate.
     */
    View.OnClickListener creditsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Uri uri = Uri.parse((String)v.getTag());
			Intent viewIntent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(viewIntent);
		}
	};
	
	 @Override
		public void onBackPressed() {
			// With this flag, the current Activity and all
			// the Activities above in the stack will be destroyed,
			// while a new one will be created
			Intent i = new Intent(this, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	
	
}
