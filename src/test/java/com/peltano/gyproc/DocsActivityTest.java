/*
 * Builds the documents screen and checks that its grid adapter holds three entries and renders the
 * second one with its title, size text, a thumbnail and a visible download button.
 */
package com.peltano.gyproc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The documents grid from assets/documents.json. */
@RunWith(RobolectricTestRunner.class)
public class DocsActivityTest {

	@Test
	public void gridShowsEachDocumentWithSizeAndThumbnail() {
		DocsActivity docs = Robolectric.buildActivity(DocsActivity.class).setup().get();
		GridView grid = (GridView) docs.findViewById(R.id.documentsGridView);
		assertEquals(3, grid.getAdapter().getCount());

		// Position 1 is the second entry; a null convertView makes the adapter inflate a fresh
		// row, so the check does not depend on rows the grid has laid out.
		View item = grid.getAdapter().getView(1, null, grid);
		assertEquals("Guida alla posa", ((TextView) item.findViewById(R.id.docTitleTextView)).getText().toString());
		assertEquals("0.3 MB", ((TextView) item.findViewById(R.id.sizeTextView)).getText().toString());
		assertNotNull(((ImageView) item.findViewById(R.id.docThumbnail)).getDrawable());
		assertEquals(View.VISIBLE, item.findViewById(R.id.downloadButton).getVisibility());
	}
}
