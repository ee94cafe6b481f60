/*
 * Drives the contacts screen under Robolectric by clicking its mail button and then its phone
 * button, and checks each intent the activity starts, in click order, through the shadow's queue
 * of started activities.
 */
package com.peltano.gyproc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The mail and phone buttons. */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

	@Test
	public void mailOpensAChooserForMailtoAndPhoneOpensTheDialer() {
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();

		contacts.findViewById(R.id.mailButtonImage).performClick();
		// getNextStartedActivity takes the oldest queued intent, so the mail intent has to be read
		// before the phone button is clicked.
		Intent chooser = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Invia con", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the real send intent in EXTRA_INTENT, so the mailto data is checked on
		// that inner intent, not on the chooser.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:supporto@news-portal.example?subject=Richiesta informazioni"
				+ "&body=Buongiorno, vorrei ricevere informazioni su", mail.getData().toString());

		contacts.findViewById(R.id.phoneButtonImage).performClick();
		Intent dial = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:800123456", dial.getData().toString());
	}
}
