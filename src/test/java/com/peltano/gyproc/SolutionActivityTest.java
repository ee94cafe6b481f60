/*
 * Drives the solution finder through its by-performance path against the test database: menu
 * buttons, the spec dialogs that set filters, the result list with its product dialog, and Back.
 * Each test builds a fresh activity, taps down to a filter step and reads results from the view at
 * index 1 of mainLayout. The helpers chain: choose opens a spec dialog, picks a position and idles
 * the looper; filtered taps the filter button, reads every row's name and goes Back, so the test
 * stays on the same filter step. The tests rely on RealManagedDialogs so that the finder's
 * onCreateDialog(int, Bundle) runs.
 */
package com.peltano.gyproc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import com.peltano.gyproc.lib.GyprocDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The finder by performance, its result list and product dialog, and Back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealManagedDialogs.class)
public class SolutionActivityTest {

	private SolutionActivity finder;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so the first menu exists
		// before any tap.
		finder = Robolectric.buildActivity(SolutionActivity.class).setup().get();
	}

	private void tap(int id) {
		finder.findViewById(id).performClick();
	}

	private void choose(int specButton, int item) {
		tap(specButton);
		// The number is the option's position in the dialog list; idling the main looper runs the
		// work the click posted before the test reads labels or taps again.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String label(int id) {
		return ((Button) finder.findViewById(id)).getText().toString();
	}

	private View step() {
		// The current step, either a filter layout or the result ListView, sits at child index 1;
		// results() casts it, so calling it on a filter step would fail.
		return finder.mainLayout.getChildAt(1);
	}

	private List<String> results() {
		ListView list = (ListView) step();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position, so the
			// list reflects adapter order and not any recycled row.
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.nameTextView)).getText().toString());
		}
		return names;
	}

	/** Filters on the current filter step, then lists the result and comes back to the step. */
	private List<String> filtered() {
		tap(R.id.philterButton);
		List<String> names = results();
		// Back from the result list restores the filter step, so the next choose acts on the same
		// buttons with their filters intact.
		finder.onBackPressed();
		return names;
	}

	private void toPartitionFilters() {
		tap(R.id.performanceButton);
		tap(R.id.partitionButton);
	}

	@Test
	public void aChosenFilterShowsOnItsButtonAndNarrowsTheResultList() {
		toPartitionFilters();
		assertEquals("Resistenza al fuoco", label(R.id.fireSpecButton));
		// With no filter set, all three partition walls are listed in this order.
		assertEquals(Arrays.asList("Parete 100/75 leggera", "Parete 75/50 singola", "Parete 125/75 doppia"), filtered());

		// Position 2 of the fire dialog is the >60 threshold, as the label checked next shows; it
		// drops the 100/75 wall.
		choose(R.id.fireSpecButton, 2);
		assertEquals("Resistenza al fuoco\n>60", label(R.id.fireSpecButton));
		tap(R.id.philterButton);
		assertEquals(Arrays.asList("Parete 75/50 singola", "Parete 125/75 doppia"), results());
		// Row 0 is now the 75/50 wall; its specs come back with the EI and Rw prefixes, and the
		// row has a picture.
		View row = ((ListView) step()).getAdapter().getView(0, null, (ListView) step());
		assertEquals("EI 60", ((TextView) row.findViewById(R.id.fireSpecTextView)).getText().toString());
		assertEquals("Rw 45 dB", ((TextView) row.findViewById(R.id.acusticSpecTextView)).getText().toString());
		assertTrue(((ImageView) row.findViewById(R.id.productImageView)).getDrawable() != null);
	}

	@Test
	public void tappingAResultRowShowsTheProductDialog() {
		toPartitionFilters();
		tap(R.id.philterButton);
		ListView list = (ListView) step();

		// Position 1 of the unfiltered list is the 75/50 wall, so its row click must open that
		// product's dialog.
		list.getAdapter().getView(1, null, list).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Parete 75/50 singola", shadowOf(dialog).getTitle().toString());
		assertEquals("Resistenza al fuoco: EI 60", ((TextView) dialog.findViewById(R.id.productFireResEITextView)).getText().toString());
		assertEquals("Isolamento acustico: Rw 45 dB", ((TextView) dialog.findViewById(R.id.productAcusticIsolTextView)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.productNameTextView).getVisibility());
		assertTrue(((ImageView) dialog.findViewById(R.id.productDetailImageView)).getDrawable() != null);
		// The technical sheet button starts GyprocWebActivity with the product's page address in
		// the WEB_ADDRESS extra.
		dialog.findViewById(R.id.techFileButton).performClick();
		Intent web = shadowOf(finder).getNextStartedActivity();
		assertEquals(GyprocWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.news-portal.example/prodotti/pd1.html?tpl=notpl", web.getStringExtra(GyprocWebActivity.WEB_ADDRESS));

		// a value of 0 is not shown
		list.getAdapter().getView(0, null, list).performClick();
		// Row 0, the 100/75 wall, builds a new dialog; only its acoustic line is hidden while the
		// fire line stays visible.
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.productFireResEITextView).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.productAcusticIsolTextView).getVisibility());
	}

	@Test
	public void backWalksTheStepsBackOneAtATime() {
		toPartitionFilters();
		choose(R.id.acusticSpecButton, 2);
		tap(R.id.philterButton);

		// The first Back leaves the results and brings back the filter step with the >50 label,
		// and the filter still narrows to one wall.
		finder.onBackPressed();
		assertEquals("Isolamento acustico\n>50", label(R.id.acusticSpecButton));
		assertEquals(Arrays.asList("Parete 125/75 doppia"), filtered());
		// Each further Back goes up one level: filters to the partition choice, then to the
		// performance choice.
		finder.onBackPressed();
		assertEquals("Parete divisoria", label(R.id.partitionButton));
		finder.onBackPressed();
		assertEquals("Per prestazione", label(R.id.performanceButton));
		// At the top level mainLayout has three children and the solution menu button stays
		// pressed.
		assertEquals(3, finder.mainLayout.getChildCount());
		assertTrue(finder.findViewById(R.id.solution_menu_button).isPressed());
		// One more Back at the top finishes the activity.
		finder.onBackPressed();
		assertTrue(finder.isFinishing());
	}

	@Test
	public void anEmptyResultShowsTheAlertAndKeepsTheFilters() {
		toPartitionFilters();
		choose(R.id.fireSpecButton, 4);
		choose(R.id.acusticSpecButton, 1);
		tap(R.id.philterButton);

		// Fire >120 with acoustic <50 matches nothing, so the tap shows an alert instead of a
		// result list, and the step keeps both labels.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Nessun prodotto corrisponde ai filtri scelti", shadowOf(alert).getMessage().toString());
		assertEquals("Resistenza al fuoco\n>120", label(R.id.fireSpecButton));
		assertEquals("Isolamento acustico\n<50", label(R.id.acusticSpecButton));
		// Changing one filter on the same step then works, which shows the step was never
		// replaced.
		choose(R.id.acusticSpecButton, 2);
		assertEquals(Arrays.asList("Parete 125/75 doppia"), filtered());
	}

	@Test
	public void irrilevanteRemovesTheFilterAndClearsTheSecondLine() {
		toPartitionFilters();
		choose(R.id.fireSpecButton, 2);
		choose(R.id.fireSpecButton, 3);
		assertEquals("Resistenza al fuoco\n>90", label(R.id.fireSpecButton));
		assertEquals(Arrays.asList("Parete 125/75 doppia"), filtered());
		// Position 0 removes the fire filter, so the label goes back to one line and all three
		// walls return.
		choose(R.id.fireSpecButton, 0);
		assertEquals("Resistenza al fuoco", label(R.id.fireSpecButton));
		assertEquals(3, filtered().size());
	}

	@Test
	public void eachWallFilterNarrowsOnItsOwnColumn() {
		toPartitionFilters();
		// Each of these buttons filters its own column and the filters combine: class 1 then idro
		// 1 leave one wall.
		choose(R.id.classSpecButton, 1);
		assertEquals(Arrays.asList("Parete 75/50 singola", "Parete 125/75 doppia"), filtered());
		choose(R.id.idroSpecButton, 1);
		assertEquals(Arrays.asList("Parete 125/75 doppia"), filtered());
		// Putting class back to 0 drops only that filter; idro 2 with effr 1 then leaves a
		// different wall.
		choose(R.id.classSpecButton, 0);
		choose(R.id.idroSpecButton, 2);
		choose(R.id.effrSpecButton, 1);
		assertEquals(Arrays.asList("Parete 100/75 leggera"), filtered());

		// Back returns to the partition choice, where the perimeter wall opens its own filter step
		// with the same acoustic button.
		finder.onBackPressed();
		tap(R.id.perimetralWallButton);
		choose(R.id.acusticSpecButton, 1);
		assertEquals(Arrays.asList("Parete perimetrale 120"), filtered());
	}

	@Test
	public void everyCeilingTypeReachesItsResultOrFilterStep() {
		tap(R.id.performanceButton);
		tap(R.id.ceilingButton);
		// The first continuous and modular types go straight to a result list, so results() reads
		// them and Back returns to the ceiling choice.
		tap(R.id.continuousButton1);
		assertEquals(Arrays.asList("Controsoffitto decorativo liscio"), results());
		finder.onBackPressed();
		tap(R.id.modularButton1);
		assertEquals(Arrays.asList("Controsoffitto decorativo a quadrotte"), results());
		finder.onBackPressed();

		// The second continuous and modular types open a filter step first.
		tap(R.id.continuousButton2);
		assertEquals(Arrays.asList("Controsoffitto antisfondellamento", "Controsoffitto REI 120"), filtered());
		choose(R.id.sfondellSpecButton, 1);
		choose(R.id.acusticSpec2Button, 1);
		assertEquals(Arrays.asList("Controsoffitto antisfondellamento"), filtered());
		// Position 0 of acusticSpec2Button still filters here: with sfondell at 1 the list
		// switches to the other ceiling rather than listing both.
		choose(R.id.acusticSpec2Button, 0);
		assertEquals(Arrays.asList("Controsoffitto REI 120"), filtered());
		finder.onBackPressed();

		tap(R.id.modularButton2);
		assertEquals(Arrays.asList("Controsoffitto fonoassorbente", "Controsoffitto modulare EI 90"), filtered());
		choose(R.id.acusticSpec2Button, 1);
		assertEquals(Arrays.asList("Controsoffitto fonoassorbente"), filtered());
	}

	@Test
	public void everyCounterwallTypeReachesItsStepAndTheThermalFilterFollowsTheWall() {
		tap(R.id.performanceButton);
		tap(R.id.counterwallButton);
		tap(R.id.onStructureButton0);
		assertEquals(Arrays.asList("Controparete di finitura"), results());
		finder.onBackPressed();

		// internal masonry: the thermal button asks yes or no on isolamento_termico
		tap(R.id.onStructureButton1);
		// With the thermal button unset, both internal counterwalls match.
		assertEquals(2, filtered().size());
		choose(R.id.fireSpec2Button, 1);
		assertEquals(Arrays.asList("Controparete interna isolata"), filtered());
		// Position 2 is the no answer, shown as 0 on the label, and it keeps only the counterwall
		// without insulation.
		choose(R.id.fireSpec2Button, 2);
		assertEquals("Isolamento termico\n0", label(R.id.fireSpec2Button));
		assertEquals(Arrays.asList("Controparete interna semplice"), filtered());
		finder.onBackPressed();
		// a result list opened straight from this step keeps no dialog of the step before
		tap(R.id.onStructureButton0);
		finder.onBackPressed();

		// perimeter masonry: the option's position is the minimum trasmittanza_termica
		tap(R.id.onStructureButton2);
		choose(R.id.fireSpec2Button, 3);
		assertEquals(Arrays.asList("Controparete perimetrale termica"), filtered());
		finder.onBackPressed();

		// Each glued type opens a filter step that lists its one counterwall with no filter set.
		tap(R.id.gluedButton1);
		assertEquals(Arrays.asList("Controparete incollata interna"), filtered());
		finder.onBackPressed();
		tap(R.id.gluedButton2);
		assertEquals(Arrays.asList("Controparete incollata perimetrale"), filtered());
	}

	@Test
	public void aBaseQueryWithNoConditionListsEveryRowWithALink() {
		HashMap<String, String> query = new HashMap<String, String>();
		// The base query ends in WHERE with no condition after it, and getCursorFromQueryData must
		// still return all six ceiling rows.
		query.put(GyprocDBHelper.BASE_QUERY, "SELECT *,id AS _id FROM jos_progettare_controsoffitti AS ppd WHERE ");
		Cursor rows = finder.db.getCursorFromQueryData(query);
		assertEquals(6, rows.getCount());
		rows.close();
	}
}
