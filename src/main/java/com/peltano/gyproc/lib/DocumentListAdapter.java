/*
 * Shows a list of GyprocDocument rows, each built from the layout id given to the constructor.
 * Each row has a title, a formatted size, a thumbnail read from the app's assets and a download
 * button. getView fills one row per position from the list the adapter was given. Each button
 * click starts a new DocumentDownloader for that row's document link.
 */
package com.peltano.gyproc.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltano.gyproc.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The class allows to show a list of documents.
 */
public class DocumentListAdapter extends ArrayAdapter<GyprocDocument> {

	private static final String TAG = "DocumentListAdapter";
	List<GyprocDocument> documents;
	int resourceId;
	/**
	 * Static, so all adapters share one inflater, and each constructor replaces it with one taken
	 * from its own context.
	 */
	static LayoutInflater inflater;
	protected static final String GYPROC_DIR = "Gyproc";

	/**
	 * Creates the document list adapter.
	 * 
	 * @param context
	 *            the context in which this adapter is used.
	 * @param textViewResourceId
	 *            id of the view with which to display the list.
	 * @param objects
	 *            GyprocDocument-s objects whose information will be displayed.
	 */
	public DocumentListAdapter(Context context, int textViewResourceId,
			List<GyprocDocument> objects) {
		super(context, textViewResourceId, objects);
		this.resourceId = textViewResourceId;
		this.documents = objects;
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GyprocDocument gd = documents.get(position);
		LinearLayout docPreview;
		if (convertView == null) {
			// The root of the row layout must be a LinearLayout, or the casts here throw
			// ClassCastException.
			docPreview = (LinearLayout) inflater.inflate(resourceId, parent,
					false);
		} else {
			docPreview = (LinearLayout) convertView;
		}

		ImageView thumbImageView = (ImageView) docPreview
				.findViewById(R.id.docThumbnail);
		TextView docTitleTextView = (TextView) docPreview
				.findViewById(R.id.docTitleTextView);
		TextView sizeTextView = (TextView) docPreview
				.findViewById(R.id.sizeTextView);
		Button dwnButton = (Button) docPreview.findViewById(R.id.downloadButton);
		// A new listener is set on every call because a recycled row may now show a different
		// document.
		dwnButton.setOnClickListener(new DownloadButtonClickListener(gd));

		docTitleTextView.setText(gd.getTitle());
		sizeTextView.setText(getContext().getResources().getString(
				R.string.size_format, gd.getSize()));
		// Get the local asset by name and attempt to load it
		String filename = gd.getImageURL();
		// imageURL is opened as an asset path, not fetched from the network; if the asset is
		// missing, the error is logged and the ImageView is left as it was.
		try {
			InputStream imageStream = getContext().getAssets()
					.open(filename);
			Drawable image = Drawable.createFromStream(imageStream, null);
			imageStream.close();
			thumbImageView.setImageDrawable(image);
		} catch (IOException e) {
			Log.e(TAG, "unable to open " + filename);
		}

		return docPreview;
	}

	class DownloadButtonClickListener implements View.OnClickListener {
		final GyprocDocument document;

		public DownloadButtonClickListener(GyprocDocument gd) {
			document = gd;
		}

		@Override
		public void onClick(View v) {
			// A new DocumentDownloader is built for each click because an AsyncTask can be
			// executed only once.
			DocumentDownloader dd = new DocumentDownloader(getContext(), document.getLink());
			dd.execute();
		}

	}
}
