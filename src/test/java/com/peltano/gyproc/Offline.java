/*
 * Removes the Wi-Fi and mobile network info from Robolectric's connectivity shadow, so code that
 * checks both types sees no connection; a test calls goOffline before the step that needs the
 * network.
 */
package com.peltano.gyproc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

/** Takes the device off both networks that Network.isNetworkAvailable reads. */
final class Offline {

	static void goOffline() {
		ShadowConnectivityManager network = shadowOf((ConnectivityManager)
				RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}
}
