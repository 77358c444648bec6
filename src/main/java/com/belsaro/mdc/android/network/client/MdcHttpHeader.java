/*
 * Builds the sync header that identifies a request's command, area, client build, device and
 * language. All values are captured once in the constructor from Build and the app singletons, so
 * later changes to language or device id do not reach an existing header. getFormattedHeader
 * renders the header in the format fixed at construction: a dash-joined string, or Gson JSON of
 * the instance fields. Each rendering is logged. toJson gives the JSON form whatever the format.
 */
package com.belsaro.mdc.android.network.client;

import android.os.Build;

import com.google.gson.Gson;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppLang;

import java.io.Serializable;

public class MdcHttpHeader implements Serializable {

    public static final String TAG = "SYNC_HEADER";
    public enum HeaderFormat {
        NORMAL,
        JSON
    }

    private final boolean DEBUG_SYNC = false;

    private String command;
    private String appversion;
    private int    protocolversion;
    private String area;
    private boolean debugsync;
    private String deviceId;
    private String lang;
	private HeaderFormat mHeaderFormat;

    public MdcHttpHeader(String command, String area, HeaderFormat headerFormat) {
        this.command = command;
        this.mHeaderFormat = headerFormat;
        this.appversion = getAppVersion();
        this.protocolversion = 50;
        this.area = area;
        this.debugsync = DEBUG_SYNC;
        this.deviceId = App.getInstance().getDeviceId_2();
        this.lang = AppLang.getInstance().getLang();
    }

    /**
     * Turns dashes into underscores so a value cannot be mistaken for the dash separator of the
     * NORMAL format, e.g. "1.4.13-8283 [...]" becomes "1.4.13_8283 [...]". Only the app version is
     * passed through it.
     */
    private String normalizeValue(String unicodevalue)	{
        return StringUtils.replace(unicodevalue,"-", "_");
    }

    private String getAppVersion() {
        String model = StringUtils.trim(Build.MODEL);
        // Caps the model at 30 characters, so a 42-character model keeps only its first 30 and the
        // version string stays bounded.
        if (model.length() > 30) { model = model.substring(0,30); }
        return "1.4.13-8283" + " [MDCX Android '" + Build.VERSION.RELEASE + "'," +
                "Device '" + model + "']";
    }

    public String getCommand() {
        return command;
    }

    public String getAppversion() {
        return appversion;
    }

    public int getProtocolversion() {
        return protocolversion;
    }

    public String getArea() {
        return area;
    }

    public boolean isDebugsync() {
        return debugsync;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLang() {
        return lang;
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public String getFormattedHeader() {
        // Stays empty when the format is null, since neither branch matches.
        String header = "";
        if (mHeaderFormat == HeaderFormat.NORMAL) {
            // With command "SYNC", area "A1", device id "d1" and lang "it" this yields
            // "SYNC-1.4.13_8283 [MDCX Android '13',Device 'X']-SYV:50-A1-false-d1-it".
            header = this.command + "-" +
                        normalizeValue(this.appversion) + "-" + "SYV" + ":" +
                        this.protocolversion + "-" +
                        this.area + "-" +
                        this.debugsync + "-" +
                        this.deviceId + "-" +
                        this.lang;
        } else if (mHeaderFormat == HeaderFormat.JSON) {
            header = new Gson().toJson(this);
        }

        Logger.d(TAG, header);
        return header;
    }

}
