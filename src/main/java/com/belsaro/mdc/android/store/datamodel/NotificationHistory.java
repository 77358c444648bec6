package com.belsaro.mdc.android.store.datamodel;

import com.belsaro.android.lib.model.JSONModel;

/**
 * One received notification: its receive time (dttime, yyyyMMddHHmmss text, the row key), the
 * message text and five free custom fields (id, notification type, mission code/type/name).
 */
public class NotificationHistory extends JSONModel {

	private String custom1;
	private String custom2;
	private String custom3;
	private String custom4;
	private String custom5;
	/**
	 * Because the yyyyMMddHHmmss text is fixed-width, plain string order is time order.
	 */
	private String dttime;
	private String message;

	/**
	 * Leaves every field null, and the class has no setters to fill them later.
	 */
	public NotificationHistory() {
		super();
	}

	/**
	 * Arguments follow the order custom1..custom5, dttime, message. All are stored as given, null
	 * included.
	 */
	public NotificationHistory(String custom1, String custom2, String custom3, String custom4, String custom5, String dttime, String message) {
		super();
		this.custom1 = custom1;
		this.custom2 = custom2;
		this.custom3 = custom3;
		this.custom4 = custom4;
		this.custom5 = custom5;
		this.dttime = dttime;
		this.message = message;
	}

	public String getCustom1() {
		return custom1;
	}

	public String getCustom2() {
		return custom2;
	}

	public String getCustom3() {
		return custom3;
	}

	public String getCustom4() {
		return custom4;
	}

	public String getCustom5() {
		return custom5;
	}

	public String getDttime() {
		return dttime;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "NotificationHistory{" +
				"custom1='" + custom1 + '\'' +
				", custom2='" + custom2 + '\'' +
				", custom3='" + custom3 + '\'' +
				", custom4='" + custom4 + '\'' +
				", custom5='" + custom5 + '\'' +
				", dttime='" + dttime + '\'' +
				", message='" + message + '\'' +
				'}';
	}
}
