/*
 * Failure result for a redirected login. It holds a status, a message, a trace id, and a sync URL
 * and area read from a JSON object.
 */
package com.belsaro.mdc.android.sync.model.response;

import com.google.gson.JsonObject;
import com.belsaro.android.lib.model.JSONModel;
import com.belsaro.android.lib.util.JSonUtils;

public final class RespRedirectLoginFailure extends JSONModel {

    private String status;
    private String message;
    private String traceId;
    private String syncUrl = "";
    private String syncArea = "";

    public RespRedirectLoginFailure(String status, String message, String traceId, JsonObject object){
        this.status = status;
        this.message = message;
        this.traceId = traceId;
        // These reads replace the "" field initializers. The JSON key for syncArea is "area", not
        // "syncArea".
        syncUrl = JSonUtils.getAsString(object, "syncUrl");
        syncArea = JSonUtils.getAsString(object, "area");
    }

    public RespRedirectLoginFailure(String status){
        // Passes a null JsonObject, so syncUrl and syncArea take whatever JSonUtils.getAsString
        // returns for a null object.
        this(status, "", "", null);
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getSyncUrl() {
        return syncUrl;
    }

    public String getSyncArea() {
        return syncArea;
    }
}
