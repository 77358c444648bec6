/*
 * Holds a bundle's id, Android file, start order, button id and params alongside the base Bundle
 * record, and writes the toJson() result into the base record's bundle values once all fields are
 * set. Instances sort by start order, lowest first.
 */
package com.belsaro.mdc.android.store.datamodelext;

import com.belsaro.mdc.android.store.datamodel.Bundle;

/**
 * Extends {@link Bundle}  adding some business information
 */
public class BundleExt extends Bundle implements Comparable {
	
	/**
	 * Same id that is passed to the Bundle constructor, so both hold the same value.
	 */
	private String bundleId;
	private String androidFile;
	private int startOrder;
	private String buttonId;
	private String params;

	public BundleExt(String bundleId) {
		// Missing details become empty strings and start order 0, so such a bundle sorts before
		// any bundle with a positive order.
		this(bundleId, "", 0, "", "");
	}

	public BundleExt(String bundleId, String androidFile, int startOrder, String buttonId, String params) {
		super(bundleId, "");
		this.bundleId = bundleId;
		this.androidFile = androidFile;
		this.startOrder = startOrder;
		this.buttonId = buttonId;
		// All fields are assigned before the JSON is built, so toJson() sees the final values and
		// not defaults.
		this.params = params;

		// JSON field value is updated in order to be synchronized with other values
		this.setBundlevalues(this.toJson());
	}
	
	public String getBundleId() {
		return bundleId;
	}

	public String getAndroidFile() {
		return androidFile;
	}

	public int getStartOrder() {
		return startOrder;
	}

	public String getButtonId() {
		return buttonId;
	}

	public String getParams() {
		return params;
	}

	@Override
	public int compareTo(Object another) {
		// Integer.compare is used rather than subtraction, so extreme orders such as
		// Integer.MIN_VALUE against 1 cannot overflow; the argument must be a BundleExt or the
		// cast throws ClassCastException.
		return Integer.compare(this.getStartOrder(), ((BundleExt) another).getStartOrder());
	}

	@Override
	public String toString() {
		return "BundleExt{" + "bundleId='" + bundleId + '\'' + ", androidFile='" + androidFile + '\'' + ", startOrder=" + startOrder + ", buttonId='" + buttonId + '\'' + ", params='" + params + '\'' + '}';
	}
}
