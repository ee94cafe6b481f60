/*
 * Drives the finder's by-intended-use path, where each destination shows an ImageMap picture whose
 * areas open a dialog listing the products their href names. setUp opens the intended-use step;
 * destination taps one destination and returns the picture at index 1 of mainLayout; tap turns
 * picture coordinates into view coordinates and sends one down-up touch. The last test checks the
 * database helper's lookup by table and id.
 */
package com.peltano.gyproc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltano.gyproc.lib.GyprocDBHelper;
import com.peltano.gyproc.lib.ImageMap;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The finder by intended use, over pictures with tappable areas. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealManagedDialogs.class)
public class SolutionIntendedUseTest {

	private SolutionActivity finder;

	@Before
	public void setUp() {
		finder = Robolectric.buildActivity(SolutionActivity.class).setup().get();
		finder.findViewById(R.id.intendedUseButton).performClick();
	}

	private ImageMap destination(int textView) {
		finder.findViewById(textView).performClick();
		// Advancing the main looper 100 ms lets delayed work posted by the tap run before the
		// picture is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return (ImageMap) finder.mainLayout.getChildAt(1);
	}

	/** Taps the point (x, y) of the picture, wherever the view has placed and scaled it. */
	private static void tap(ImageMap map, float x, float y) {
		float[] point = { x, y };
		// mapPoints applies the scale and offset the view gave the picture; padding is added
		// because the image matrix places the picture inside the padded content area.
		map.getImageMatrix().mapPoints(point);
		// A down and an up at the same point make one tap; both use time 0 and meta state 0.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
					point[0] + map.getPaddingLeft(), point[1] + map.getPaddingTop(), 0));
		}
	}

	private static String text(Dialog dialog, int product) {
		ViewGroup list = (ViewGroup) dialog.findViewById(R.id.scrollableLayout);
		// Each child of the scrollable layout is one product row, in list order.
		return ((TextView) list.getChildAt(product).findViewById(R.id.productNameTextView)).getText().toString();
	}

	@Test
	public void tappingAnAreaListsTheProductsItsHrefNames() {
		ImageMap school = destination(R.id.schoolsTextView);
		// (150, 50) lies in the Corridoio area, whose href names two ceilings; the first sets the
		// tech sheet address.
		tap(school, 150, 50);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Corridoio", shadowOf(dialog).getTitle().toString());
		assertEquals(2, ((ViewGroup) dialog.findViewById(R.id.scrollableLayout)).getChildCount());
		assertEquals("Controsoffitto decorativo liscio", text(dialog, 0));
		assertEquals("Controsoffitto decorativo a quadrotte", text(dialog, 1));
		dialog.findViewById(R.id.techFileButton).performClick();
		Intent web = shadowOf(finder).getNextStartedActivity();
		assertEquals("http://www.news-portal.example/prodotti/cs1.html?tpl=notpl", web.getStringExtra(GyprocWebActivity.WEB_ADDRESS));
	}

	@Test
	public void onlyATapInsideAnAreasShapeOpensItsDialog() {
		ImageMap school = destination(R.id.schoolsTextView);
		// schA is a diamond in the picture's top-left 100x100 square; the last square has no area
		tap(school, 5, 5);
		// If the diamond fills that square, it holds the points where |x-50| + |y-50| <= 50; (5,
		// 5) gives 45 + 45 = 90, outside, and (250, 350) has no area.
		tap(school, 250, 350);
		assertNull(ShadowDialog.getLatestDialog());
		// (50, 90) gives 0 + 40 = 40, inside the diamond near its bottom point.
		tap(school, 50, 90);
		assertEquals("Aula", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		// the picture is scaled and moved in the view: this point lies in schD, its view point in schE
		tap(school, 95, 150);
		assertEquals("Mensa", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void eachDestinationOpensItsPictureWithItsOwnAreas() {
		int[] destinations = { R.id.hotelsTextView, R.id.hospitalsTextView, R.id.officesTextView, R.id.homeTextView };
		int[] firstAreas = { R.id.hotA, R.id.hosA, R.id.offA, R.id.homA };
		String[] names = { "Camera", "Degenza", "Open space", "Soggiorno" };
		for (int i = 0; i < destinations.length; i++) {
			ImageMap map = destination(destinations[i]);
			// Each destination has its own picture and area ids; schA belongs only to the school
			// map, so asking for it here returns null.
			assertNotNull(map.getDrawable());
			assertEquals(names[i], map.getAreaAttribute(firstAreas[i], "name"));
			assertNull(map.getAreaAttribute(R.id.schA, "name"));
			// (50, 50) falls in each picture's first area, whose name becomes the dialog title.
			tap(map, 50, 50);
			assertEquals(names[i], shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
			// Back returns to the destination list so the next destination can be tapped.
			finder.onBackPressed();
		}
	}

	@Test
	public void anIdTheDatabaseLacksStopsTheLookup() {
		GyprocDBHelper db = new GyprocDBHelper(finder, "Gyproc_DB.sqlite");
		db.openDataBase();
		assertEquals("Parete 125/75 doppia", db.selectByTableIds(new String[] { "jos_progettare_paretidivisorie:2" }).get(0).getName());
		try {
			// A known id returns its product, but adding an id the table lacks makes the whole
			// call throw.
			db.selectByTableIds(new String[] { "jos_progettare_paretidivisorie:2", "jos_progettare_paretidivisorie:99" });
			fail();
		} catch (Error expected) {
			// The exact class check keeps fail()'s AssertionError, itself an Error subclass, from
			// passing as the expected throw.
			assertSame(Error.class, expected.getClass());
		}
	}
}
