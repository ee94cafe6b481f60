/*
 * Binds rows of a product-table cursor to result-item views. newView inflates the row layout.
 * bindView copies the name, image and link columns into a ProductDetail tagged with the table
 * name, then shows fire and acoustic specs and an image from the assets. Tapping a row opens
 * SolutionActivity's result dialog for that single product.
 */
package com.peltano.gyproc.lib;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltano.gyproc.R;
import com.peltano.gyproc.SolutionActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for use in listing product items from a table.
 */
public class GyprocCursorAdapter extends CursorAdapter {

	private static final String TAG = "GyprocCursorAdapter";
	private LayoutInflater inflater;
	/**
	 * The table name, stored in every ProductDetail this adapter builds.
	 */
	private String tblName;

	public GyprocCursorAdapter(Context mCntxt, Cursor mCursor, String tblName) {
		super(mCntxt, mCursor);
		inflater = LayoutInflater.from(mCntxt);
		this.tblName = tblName;
	}

	@Override
	public void bindView(View v, final Context cntxt, Cursor c) {
		// Cursor should already be moved at the right row
		AssetManager am = cntxt.getAssets();
		// getColumnIndex returns -1 when the table has no such column, so the fire and acoustic
		// values are optional per table.
		int fi_ei_col = c.getColumnIndex("resistenza_fuoco_ei");
		int isolamento_acustico_col = c
				.getColumnIndex("isolamento_acustico");
		// Values are copied out of the cursor now because the click listener runs later, after the
		// cursor has moved on to other rows.
		final ProductDetail item = new ProductDetail(c.getString(c
														 .getColumnIndex("nome")),
													 c.getString(c.getColumnIndex("img")),
													 c.getString(c.getColumnIndex("link")),
													 tblName);
		// Populate the view according to circumstances
		TextView nameTextView = (TextView) v.findViewById(R.id.nameTextView);
		nameTextView.setText(item.getName());
		if (fi_ei_col > -1)
			item.setFireResEI(c.getInt(fi_ei_col));
		if (isolamento_acustico_col > -1)
			item.setAcusticIsol(c.getInt(isolamento_acustico_col));
		String fireSpecText = "";
		// A value of 0 or less gives an empty string, so the spec line is blank rather than
		// showing a zero; for example, 60 fills fire_spec_format with 60.
		if (item.getFireResEI() > 0) {
			fireSpecText = cntxt.getResources()
					.getString(R.string.fire_spec_format, item.getFireResEI());
		}
		String acusticSpecText = "";
		if (item.getAcusticIsol() > 0) {
			acusticSpecText = cntxt.getResources().getString(
					R.string.acustic_spec_format, item.getAcusticIsol());
		}
		TextView fireSpecTextView = (TextView) v
				.findViewById(R.id.fireSpecTextView);
		fireSpecTextView.setText(fireSpecText);
		TextView acusticSpecTextView = (TextView) v
				.findViewById(R.id.acusticSpecTextView);
		acusticSpecTextView.setText(acusticSpecText);
		// Get the local asset by name and attempt to load it
		ImageView imgView = (ImageView) v.findViewById(R.id.productImageView);
		try {
			Log.i(TAG, "Trying to open local image " + item.getLocalImg());
			// If opening or decoding fails with an IOException, only the warning is logged and the
			// ImageView keeps whatever bitmap it had.
			InputStream imageStream = am.open(item.getLocalImg());
			imgView.setImageBitmap(BitmapFactory.decodeStream(imageStream));
			imageStream.close();
		} catch (IOException e) {
			Log.w(TAG,
				  "Could not open local image from assets, trying to fetch from web");
		}

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showResultDialog takes a list, so the one product is wrapped in a single-element
				// list.
				List<ProductDetail> selected = new ArrayList<ProductDetail>();
				selected.add(item);
				SolutionActivity.showResultDialog(cntxt, item.getName(),
												  selected, false).show();
			}

		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(
				R.layout.gyproc_solution_query_result_item, parent, false);
	}

}
