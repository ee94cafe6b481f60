/*
 * Holds the size, title, thumbnail asset name and download link of one library document. It is
 * built either from plain values or from a JSON object. It is Serializable with a fixed
 * serialVersionUID.
 */
package com.peltano.gyproc.lib;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaBean that defines a document from the Gyproc library.
 */
public class GyprocDocument implements Serializable {

	/**
	 * Useful when dealing with serialization
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * These are the JSON keys read by the JSON constructor; renaming one changes which field of
	 * the input is read.
	 */
	private static final String SIZE = "size";
	private static final String TITLE = "title";
	private static final String IMAGE_URL = "imageURL";
	private static final String LINK = "link";

	private double size;
	private String title;
	private String imageURL;
	private URL link;

	public GyprocDocument(double size, String title, String imageURL, URL link) {
		this.size = size;
		this.title = title;
		this.imageURL = imageURL;
		this.link = link;
	}

	/**
	 * Throws JSONException when a key is missing or has the wrong type, and MalformedURLException
	 * when link is not a valid URL, so no partly filled object is returned.
	 */
	public GyprocDocument(JSONObject jsonObject) throws JSONException,
			MalformedURLException {
		this.size = jsonObject.getDouble(SIZE);
		this.title = jsonObject.getString(TITLE);
		this.imageURL = jsonObject.getString(IMAGE_URL);
		this.link = new URL(jsonObject.getString(LINK));
	}

	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size = size;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public URL getLink() {
		return link;
	}

	public void setLink(URL link) {
		this.link = link;
	}

}
