/*
 * Describes one beacon reading: a type code, three string ids, serviceUuid, manufacturer, rssi,
 * txPower and a distance. The no-argument constructor starts the ids as empty strings and the
 * numbers at zero, which matters because hasUuidAndMajor and hasAllId call isEmpty on the ids and
 * so need them non-null. The full constructor and setters store ids as given, and clone builds a
 * copy through the full constructor.
 */
package com.belsaro.mdc.android.store.datamodel;

import com.belsaro.android.lib.model.JSONModel;

public class MdcBeacon extends JSONModel implements Cloneable {
	
	private int typeCode;
	private String id1;
	private String id2;
	private String id3;
	private int serviceUuid;
	private double distance;
	private int manufacturer;
	private int rssi;
	private int txPower;

	/**
	 * Empty strings rather than null let the id checks call isEmpty directly.
	 */
	public MdcBeacon() {
		this.typeCode = 0;
		this.id1 = "";
		this.id2 = "";
		this.id3 = "";
		this.serviceUuid = 0;
		this.distance = 0;
		this.manufacturer = 0;
		this.rssi = 0;
		this.txPower = 0;
	}

	public MdcBeacon(int typeCode, String id1, String id2, String id3, int serviceUuid, double distance, int manufacturer, int rssi, int txPower) {
		this.typeCode = typeCode;
		this.id1 = id1;
		this.id2 = id2;
		this.id3 = id3;
		this.serviceUuid = serviceUuid;
		this.distance = distance;
		this.manufacturer = manufacturer;
		this.rssi = rssi;
		this.txPower = txPower;
	}

	public int getTypeCode() {
		return typeCode;
	}

	public String getId1() {
		return id1;
	}

	public String getId2() {
		return id2;
	}

	public String getId3() {
		return id3;
	}

	public int getServiceUuid() {
		return serviceUuid;
	}

	public double getDistance() {
		return distance;
	}

	public int getManufacturer() {
		return manufacturer;
	}

	public int getRssi() {
		return rssi;
	}

	public int getTxPower() {
		return txPower;
	}

	public void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}

	public void setId1(String id1) {
		this.id1 = id1;
	}

	public void setId2(String id2) {
		this.id2 = id2;
	}

	public void setId3(String id3) {
		this.id3 = id3;
	}

	public void setServiceUuid(int serviceUuid) {
		this.serviceUuid = serviceUuid;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setManufacturer(int manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public void setTxPower(int txPower) {
		this.txPower = txPower;
	}

	/**
	 * True only when id1 and id2 are both non-empty; id3 is not consulted, and id2 is not read
	 * when id1 is empty.
	 */
	public boolean hasUuidAndMajor() {
		return !this.id1.isEmpty() && !this.id2.isEmpty();
	}

	/**
	 * Adds id3 to the check, e.g. ids "a", "b", "" give hasUuidAndMajor true but hasAllId false.
	 */
	public boolean hasAllId() {
		return !this.id1.isEmpty() && !this.id2.isEmpty() && !this.id3.isEmpty();
	}

	/**
	 * Builds a new instance through the full constructor rather than super.clone; the id strings
	 * are shared references, which strings allow as they are immutable.
	 */
	@Override
	public MdcBeacon clone() {
		return new MdcBeacon(typeCode, id1, id2, id3, serviceUuid, distance, manufacturer, rssi, txPower);
	}

	@Override
	public String toString() {
		return "MdcBeacon{" +
				"typeCode=" + typeCode +
				", id1='" + id1 + '\'' +
				", id2='" + id2 + '\'' +
				", id3='" + id3 + '\'' +
				", serviceUuid=" + serviceUuid +
				", distance=" + distance +
				", manufacturer=" + manufacturer +
				", rssi=" + rssi +
				", txPower=" + txPower +
				'}';
	}
}
