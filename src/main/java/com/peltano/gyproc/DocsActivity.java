/*
 * Lists documents in a grid, reading their descriptions from a JSON array in the app's assets.
 * onCreate opens the asset and getDocumentsFromFile turns each array element into a
 * GyprocDocument. The resulting list is then handed to DocumentListAdapter. A read or parse
 * failure is only logged, so the adapter receives whatever documents held before, which is null on
 * a fresh instance.
 */
package com.peltano.gyproc;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.peltano.gyproc.lib.DocumentListAdapter;
import com.peltano.gyproc.lib.GyprocDocument;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DocsActivity extends GyprocActivity {
	
	private static final String DOCUMENT_INFO_FILE = "documents.json";

	private final static String TAG = "DocsActivity";
	
	private GridView 				documentsGridView;
	private InputStream 			documentsInfoFile;
	private List<GyprocDocument> 	documents;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View docsActivity = inflater.inflate(R.layout.activity_docs, null);
		setUpView(docsActivity);
		documentsGridView = (GridView) findViewById(R.id.documentsGridView);
		try {
			// The stream opened here is closed inside getDocumentsFromFile, when the reader that
			// wraps it is closed.
			documentsInfoFile = getAssets().open(DOCUMENT_INFO_FILE, AssetManager.ACCESS_UNKNOWN);
			documents = getDocumentsFromFile(documentsInfoFile);
		} catch (Exception e) { 			
			Log.e(TAG, "Unable to load document info from file", e);
		}
		documentsGridView.setAdapter(new DocumentListAdapter(this, R.layout.document_item, documents));
	}
	
	/**
	 * Reads the whole stream into one string, parses it as a JSON array and builds one document
	 * per element, in array order. Line breaks are dropped while joining. Malformed text or an
	 * element that is not an object throws, and then no partial list is returned.
	 */
	private List<GyprocDocument> getDocumentsFromFile(InputStream documentsInfoFile) throws Exception {
		
		BufferedReader br = null;
		JSONArray documentInfoJSON;
		List<GyprocDocument> documents = new ArrayList<GyprocDocument>();
		try {
			br = new BufferedReader(new InputStreamReader(documentsInfoFile));
			StringBuffer sb = new StringBuffer();
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
		    }
	    	documentInfoJSON = new JSONArray(sb.toString());
			for (int i = 0; i < documentInfoJSON.length(); i++) {
				documents.add(new GyprocDocument(documentInfoJSON.getJSONObject(i)));
			}
	    } finally {
	        if (br != null) {
	            try {
	                br.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
		return documents;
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
