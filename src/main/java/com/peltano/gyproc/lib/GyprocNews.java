package com.peltano.gyproc.lib;

import java.io.Serializable;
import java.net.URL;

/**
 * One news item read from the news page by GyprocNewsParser; passed to NewsDetailActivity as an
 * intent extra, hence Serializable.
 */
public class GyprocNews implements Serializable {

	private static final long serialVersionUID = 1L;

	private URL imgURL;
	private URL link;
	private String title;
	private String description;
	private String date;

	public GyprocNews(URL imgURL, URL link, String title, String description, String date) {
		this.imgURL = imgURL;
		this.link = link;
		this.title = title;
		this.description = description;
		this.date = date;
	}

	public URL getLink() {
		return link;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getDate() {
		return date;
	}
}
