package com.belsaro.mdc.android.network.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.belsaro.android.lib.model.JSONModel;

/**
 * Error body returned by the servers with a non-OK status:
 * {"status": "...", "message": "...", "traceId": "...", "data": {...}}.
 * status is the machine-readable code the callers compare (LOGIN_FAILED, SESSION_EXPIRED, ...),
 * message a human-readable text, traceId the server's reference for the failed call and data
 * an optional object with details that depend on the status.
 */
public class RespError extends JSONModel {

    /**
     * Reported when the body carries no status at all.
     */
    public static final String STATUS_GENERAL = "GENERAL";

    private String status;
    private String message;
    private String traceId;
    /**
     * Kept as a plain element so that a body whose data is not an object still parses.
     */
    private JsonElement data;

    public RespError(String status, String message, String traceId, JsonObject data) {
        this.status = status;
        this.message = message;
        this.traceId = traceId;
        this.data = data;
    }

    /**
     * Never null or empty: an error without a status counts as GENERAL.
     */
    public String getStatus() {
        // A status of only whitespace also counts as GENERAL. Any other status is returned as
        // sent, untrimmed.
        return (status == null || status.trim().isEmpty()) ? STATUS_GENERAL : status;
    }

    /**
     * Empty, not null, when the server sent no message.
     */
    public String getMessage() {
        return message == null ? "" : message;
    }

    public String getTraceId() {
        // Empty rather than null when the server sent no trace id, the same rule as getMessage().
        return traceId == null ? "" : traceId;
    }

    /**
     * The details object, or null when the body has none (or data is not a JSON object).
     */
    public JsonObject getData() {
        return (data != null && data.isJsonObject()) ? data.getAsJsonObject() : null;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a missing status shows as null here rather than GENERAL.
        return "RespError{" +
                "status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", traceId='" + traceId + '\'' +
                ", data=" + data +
                '}';
    }
}
