/*
 * Holds one data entry as a mutable JSONModel record: a bundle id, category, clientts string, data
 * payload, execution type and parameters, group id, key, provider and an integer status. The
 * nine-argument constructor delegates to the ten-argument one with status 0, so callers that omit
 * status get 0. Every string is stored as given and every field can be replaced through its
 * setter.
 */
package com.belsaro.mdc.android.store.datamodel;

import com.belsaro.android.lib.model.JSONModel;

public class MagicData extends JSONModel {
	private String bundleid;
	private String category;
	private String clientts;
	private String data;
	private String executionparams;
	private String executiontype;
	private String groupid;
	private String key;
	private String provider;
	/**
	 * Integer status; it is 0 when the shorter constructor is used, and only setStatus or the full
	 * constructor sets anything else.
	 */
	private int status;
	
	public MagicData(String bundleid, String category, String clientts, String data, String executionparams, String executiontype, String groupid, String key, String provider) {
		// Fixes status at 0; for example new MagicData(b, c, t, d, p, e, g, k, v) builds the same
		// object as the ten-argument call ending in 0.
		this(bundleid,category,clientts,data,executionparams,executiontype,groupid,key,provider,0);
	}
	
	public MagicData(String bundleid, String category, String clientts, String data, String executionparams, String executiontype, String groupid, String key, String provider, int status) {
		this.bundleid = bundleid;
		this.category = category;
		this.clientts = clientts;
		this.data = data;
		this.executionparams = executionparams;
		this.executiontype = executiontype;
		this.groupid = groupid;
		this.key = key;
		this.provider = provider;
		this.status = status;
	}

	public String getBundleid() {
		return bundleid;
	}

	public String getCategory() {
		return category;
	}

	public String getClientts() {
		return clientts;
	}

	public String getData() {
		return data;
	}

	public String getExecutionparams() {
		return executionparams;
	}

	public String getExecutiontype() {
		return executiontype;
	}

	public String getGroupid() {
		return groupid;
	}

	public String getKey() {
		return key;
	}

	public String getProvider() {
		return provider;
	}

	public int getStatus() {
		return status;
	}

	public void setBundleid(String bundleid) {
		this.bundleid = bundleid;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setClientts(String clientts) {
		this.clientts = clientts;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setExecutionparams(String executionparams) {
		this.executionparams = executionparams;
	}

	public void setExecutiontype(String executiontype) {
		this.executiontype = executiontype;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
}
