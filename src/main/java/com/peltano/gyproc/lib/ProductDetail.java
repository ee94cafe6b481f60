/*
 * Stores one product's name, image URL, page link and two integer ratings, and derives two values
 * once in the constructor: a page link carrying a "tpl=notpl" parameter and a local image path.
 * Ratings stay 0 until set.
 */
package com.peltano.gyproc.lib;

import java.io.Serializable;

public class ProductDetail implements Serializable {

	/*
	 * Object for tracking info about individual products
	 */
	
	private static final long serialVersionUID = 1L;

	private String name,
                   imageURL,
                   localImg,
                   pageLink;
	
	// FIRE
	private int fireResEI = 0; 	 // fire resistence (EI)
	
	private int acusticIsol = 0; // acoustic isolation

	public ProductDetail(String name, String imageURL, String pageLink, String tblName){
		
		this.name = name;
		this.imageURL = imageURL;
		this.pageLink   = pageLink;
		
		// Uses "&" if the link already has a query string, else "?", so "p?id=3" becomes
		// "p?id=3&tpl=notpl".
		this.pageLink += (pageLink.contains("?") ? "&":"?") + "tpl=notpl";
		// get local image location
		String[] elements = imageURL.split("/");
		localImg = "images/" + tblName + "/" + elements[elements.length - 1];		
		
	}
	
	public String getName() {
		return name;
	}

	public String getImageURL() {
		return imageURL;
	}
	
	public String getLocalImg(){
		return localImg;
	}
	
	public String getPageLink() {
		return pageLink;
	}

	public int getAcusticIsol() {
		return acusticIsol;
	}

	public void setAcusticIsol(int acusticIsol) {
		this.acusticIsol = acusticIsol;
	}

	public int getFireResEI() {
		return fireResEI;
	}

	public void setFireResEI(int fireResEI) {
		this.fireResEI = fireResEI;
	}

}
