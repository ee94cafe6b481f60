/*
 * Shows a contact screen inside the shared header-and-menu frame and turns its two image buttons
 * into a mail draft and a phone dialer. setUpView must run before the findViewById calls, because
 * only then is the inflated layout part of the content view. The activity itself listens for
 * clicks on both buttons, and Back always goes to MainActivity.
 */
package com.peltano.gyproc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ContactsActivity extends GyprocActivity implements View.OnClickListener {

	RelativeLayout contactLayout; 
	ImageView	mailButtonImage;
	ImageView	phoneButtonImage;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contactLayout = (RelativeLayout) inflater.inflate(R.layout.activity_contacts, null);
        setUpView(contactLayout);
        phoneButtonImage = (ImageView) findViewById(R.id.phoneButtonImage);
        phoneButtonImage.setOnClickListener(this);
        mailButtonImage = (ImageView) findViewById(R.id.mailButtonImage);
        mailButtonImage.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
    	// The two buttons are told apart by identity against the stored fields, and clicks from
    	// any other view are ignored.
    	if (v == mailButtonImage) {
    		// ACTION_SENDTO with a mailto URI limits the handlers to mail apps. The address,
    		// subject and body come from string resources joined into one query string.
    		Intent sendMail = new Intent(android.content.Intent.ACTION_SENDTO);
    		String uriText = "mailto:" + getResources().getString(R.string.support_email) +
    				"?subject=" + getResources().getString(R.string.email_subject) + 
    				"&body=" + getResources().getString(R.string.email_incipit);
    		Uri uri = Uri.parse(uriText);						 
    		sendMail.setData(uri);
    		startActivity(Intent.createChooser(sendMail, getResources().getString(R.string.send_with)));
    	} else if (v == phoneButtonImage) {
    		// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
    		// to the user.
    		Intent i = new Intent(Intent.ACTION_DIAL, 
    				Uri.parse("tel:" + getResources().getString(R.string.support_phone)));
    		startActivity(i);
    	}
    }
    
    @Override
	public void onBackPressed() 
	{	
		// With this flag, the current Activity and all
		// the Activities above in the stack will be destroyed,
		// while a new one will be created
		Intent i = new Intent(this, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
}
