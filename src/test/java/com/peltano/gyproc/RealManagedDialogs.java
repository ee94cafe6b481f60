/*
 * Swaps Robolectric's showDialog and removeDialog on every Activity for calls that reach
 * Activity's own code through a reflector, so managed dialogs go through Android's whole path,
 * including onCreateDialog(int, Bundle). Each @Implementation forwards to the matching method of
 * ActivityDialogs on the real activity.
 */
package com.peltano.gyproc;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's own showDialog calls only onCreateDialog(int) and drops the Bundle; Android calls
 * onCreateDialog(int, Bundle), which the finder overrides. This runs Android's managed dialogs.
 */
@Implements(Activity.class)
public class RealManagedDialogs extends ShadowActivity {

	@RealObject
	private Activity activity;

	@Implementation
	protected void showDialog(int id) {
		// A null Bundle matches what Android's showDialog(int) passes on, and the boolean result
		// is dropped, as in that method.
		reflector(ActivityDialogs.class, activity).showDialog(id, null);
	}

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ActivityDialogs.class, activity).showDialog(id, args);
	}

	@Implementation
	protected void removeDialog(int id) {
		reflector(ActivityDialogs.class, activity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface ActivityDialogs {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void removeDialog(int id);
	}
}
