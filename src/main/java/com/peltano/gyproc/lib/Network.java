package com.peltano.gyproc.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class Network {

	/*
	 * Provides class method for testing network connectivity
	 */
	
	private static final String TAG = "Network";

	/**
	 * Any failure while reading the status, such as a null context or a denied service, gives
	 * false instead of an exception.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean result = false; // by default
		try{
			// Get an instance of the Connectivity Manager
			ConnectivityManager connectivityManager
			= 	(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi	= connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobile	= connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// either network type may be absent on the device
			result 				= (mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected());
		} catch (Exception e) {
			Log.e(TAG, "Unable to read network status", e);
		}
		return result;
	}
}
