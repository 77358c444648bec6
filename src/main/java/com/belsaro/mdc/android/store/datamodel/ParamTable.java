package com.belsaro.mdc.android.store.datamodel;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Generic parameter row, keyed by paramcategory + paramname, with a value and free custom fields:
 * custom1..custom5 text, custom6..custom8 long, custom9 and custom10 double.
 * The full constructor takes its arguments in the table's column order, where custom10 comes
 * before custom9.
 */
public class ParamTable extends JSONModel {

	private String custom1;
	private String custom2;
	private String custom3;
	private String custom4;
	private String custom5;
	private String paramcategory;
	private String paramname;
	private String paramvalue;
	/**
	 * Primitive longs: never null and 0 by default, unlike custom9 and custom10.
	 */
	private long custom6;
	private long custom7;
	private long custom8;
	/**
	 * Boxed so that a setter can store null. Values from the constructors are never null.
	 */
	private Double custom9;
	private Double custom10;

	/**
	 * Text fields empty, numbers zero.
	 */
	public ParamTable() {
		// The two trailing zeros are equal, so their swapped order does not matter here.
		this("", "", "", "", "", "", "", "", 0L, 0L, 0L, 0D, 0D);
	}

	/**
	 * Both trailing parameters are double, so passing custom9 before custom10 compiles and
	 * silently exchanges the two values.
	 */
	public ParamTable(String custom1, String custom2, String custom3, String custom4, String custom5,
					  String paramcategory, String paramname, String paramvalue,
					  long custom6, long custom7, long custom8, double custom10, double custom9) {
		super();
		this.custom1 = custom1;
		this.custom2 = custom2;
		this.custom3 = custom3;
		this.custom4 = custom4;
		this.custom5 = custom5;
		this.paramcategory = paramcategory;
		this.paramname = paramname;
		this.paramvalue = paramvalue;
		this.custom6 = custom6;
		this.custom7 = custom7;
		this.custom8 = custom8;
		this.custom10 = custom10;
		this.custom9 = custom9;
	}

	public String getCustom1() {
		return custom1;
	}

	public void setCustom1(String custom1) {
		this.custom1 = custom1;
	}

	public String getCustom2() {
		return custom2;
	}

	public void setCustom2(String custom2) {
		this.custom2 = custom2;
	}

	public String getCustom3() {
		return custom3;
	}

	public void setCustom3(String custom3) {
		this.custom3 = custom3;
	}

	public String getCustom4() {
		return custom4;
	}

	public void setCustom4(String custom4) {
		this.custom4 = custom4;
	}

	public String getCustom5() {
		return custom5;
	}

	public void setCustom5(String custom5) {
		this.custom5 = custom5;
	}

	public String getParamcategory() {
		return paramcategory;
	}

	public void setParamcategory(String paramcategory) {
		this.paramcategory = paramcategory;
	}

	public String getParamname() {
		return paramname;
	}

	public void setParamname(String paramname) {
		this.paramname = paramname;
	}

	public String getParamvalue() {
		return paramvalue;
	}

	public void setParamvalue(String paramvalue) {
		this.paramvalue = paramvalue;
	}

	public long getCustom6() {
		return custom6;
	}

	public void setCustom6(long custom6) {
		this.custom6 = custom6;
	}

	public long getCustom7() {
		return custom7;
	}

	public void setCustom7(long custom7) {
		this.custom7 = custom7;
	}

	public long getCustom8() {
		return custom8;
	}

	public void setCustom8(long custom8) {
		this.custom8 = custom8;
	}

	/**
	 * Never null: a null set value reads back as 0, so the DAO can bind it as a double.
	 */
	public Double getCustom9() {
		return custom9 != null ? custom9 : 0D;
	}

	public void setCustom9(Double custom9) {
		this.custom9 = custom9;
	}

	public Double getCustom10() {
		// Same null-to-0 rule as getCustom9().
		return custom10 != null ? custom10 : 0D;
	}

	public void setCustom10(Double custom10) {
		this.custom10 = custom10;
	}

	@Override
	public String toString() {
		// Prints the raw fields, so an unset custom9 or custom10 shows as null here while its
		// getter returns 0.0.
		return "ParamTable{" +
				"paramcategory='" + paramcategory + '\'' +
				", paramname='" + paramname + '\'' +
				", paramvalue='" + paramvalue + '\'' +
				", custom1='" + custom1 + '\'' +
				", custom2='" + custom2 + '\'' +
				", custom3='" + custom3 + '\'' +
				", custom4='" + custom4 + '\'' +
				", custom5='" + custom5 + '\'' +
				", custom6=" + custom6 +
				", custom7=" + custom7 +
				", custom8=" + custom8 +
				", custom9=" + custom9 +
				", custom10=" + custom10 +
				'}';
	}
}
