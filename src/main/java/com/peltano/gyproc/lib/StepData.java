package com.peltano.gyproc.lib;

import android.annotation.SuppressLint;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class StepData {
	/*
	 * Object for storing data for use in a selection step
	 */
	private HashMap<String, String> 	queryData 							= new HashMap<String, String>();
	private Integer 					layoutId;

	private boolean 					nextIsDialog,
						 				variant								= false,
						 				queryReady;
	private String						tblName;

	public StepData(int layoutId) {
		this.layoutId = layoutId;
	}

	/**
	 * The map is kept by reference, so later changes by the caller show up in this step.
	 */
	public StepData(Integer layoutId, HashMap<String, String> selectionData) {
		this.layoutId 	= 	layoutId;
		queryData 	  	=	selectionData;
	}

	public StepData(Integer layoutId, HashMap<String, String> selectionData, String tblName) {
		this(layoutId, selectionData);
		this.tblName 	= 	tblName;
	}

	public HashMap<String, String> getQueryData(){
		return getQueryData(false); 	// return a copy by default
	}

	public HashMap<String, String> getQueryData(boolean hardLink) {

		// The clone is shallow, but keys and values are immutable Strings, so the copy is
		// independent. With hardLink true the live map is returned and edits change this step.
		return (!hardLink) ? (HashMap<String, String>) queryData.clone() : queryData;

	}

	public void setQueryData(HashMap<String, String> selectionData) {
		this.queryData = selectionData;
	}

	public Integer getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(Integer layoutId) {
		this.layoutId = layoutId;
	}

	public boolean isQueryReady() {
		return queryReady;
	}

	public StepData setQueryReady(boolean queryReady) {
		this.queryReady = queryReady;
		return this;		// this lets you call next method right on return value
	}

	public boolean nextIsDialog() {
		return nextIsDialog;
	}

	public StepData setNextIsDialog(boolean nextIsDialog) {
		this.nextIsDialog = nextIsDialog;
		return this;		// this lets you call next method right on return value
	}
	/*
	 * Adds query Data in form of key:value pair (overwrites if key exists already)
	 */
	public StepData addQueryData(String key, String value) {
		// The table name is filled in when the value is added, so setTable must come first. A null
		// table name throws if the value holds #{TBL}. A "$" or "\" in the name is read as a
		// replacement escape.
		if (key.equals(GyprocDBHelper.BASE_QUERY))
			value = value.replaceAll("#\\{TBL\\}", tblName);
		this.queryData.put(key, value);
		return this;
	}

	/*
	 * Remove the specified query parameter
	 */
	public void removeQueryData(String key) {
		this.queryData.remove(key);

	}


	public boolean getVariant() {
		return variant;
	}

	public StepData setVariant(boolean variant) {
		this.variant = variant;
		return this;
	}

	public StepData setTable(String tblName) {
		this.tblName = tblName;
		return this;
	}

	public String getTblName() {
		return tblName;
	}
}
