package com.belsaro.mdc.android.sync.model.response;

import com.belsaro.android.lib.model.JSONModel;

/**
 * The "loginExtraData" block of a sync server sign-in answer (also sent in the "data" of a
 * failed sign-in): a message for the user, pages to offer or open, and how the session expires.
 * Absent keys stay null.
 */
public final class RespLoginExtraData extends JSONModel {

    /**
     * How the session ends: command is one of the CMD_ constants; date applies to CMD_DATE,
     * intervalSec to the two timeouts.
     */
    public static final class SessionExpiration {
        /**
         * These are the expected values of command. Compare with equals: the field defaults to ""
         * and may hold a value not listed here.
         */
        public static final String CMD_TIMEOUT = "TIMEOUT";
        /**
         * The value sent is "INACTIVITY", which differs from this constant's name.
         */
        public static final String CMD_INACTIVE_TIMEOUT = "INACTIVITY";
        public static final String CMD_DATE = "DATE";

        /**
         * The defaults give an empty command and a zero interval when the fields are absent.
         */
        private String command = "";
        private String date = "";
        private long intervalSec = 0;

        public String getCommand() { return command; }
        public String getDate() { return date; }
        public long getIntervalSec() { return intervalSec; }

        @Override
        public String toString() {
            return "SessionExpiration{" +
                    "command='" + command + '\'' +
                    ", date='" + date + '\'' +
                    ", intervalSec=" + intervalSec +
                    '}';
        }
    }

    private String infoMessage;
    private String autoOpenUrl;
    private String autoOpenUrlTitle;
    private String extraButtonUrl;
    private String extraButtonUrlTitle;
    /**
     * Null when the answer carries no expiration block.
     */
    private SessionExpiration sessionExpiration;

    public String getInfoMessage() {
        return infoMessage;
    }

    public String getAutoOpenUrl() {
        return autoOpenUrl;
    }

    public String getAutoOpenUrlTitle() {
        return autoOpenUrlTitle;
    }

    public String getExtraButtonUrl() {
        return extraButtonUrl;
    }

    /**
     * The name drops "Url", but this returns extraButtonUrlTitle.
     */
    public String getExtraButtonTitle() {
        return extraButtonUrlTitle;
    }

    /**
     * May be null, so check before reading its command or interval.
     */
    public SessionExpiration getSessionExpiration() {
        return sessionExpiration;
    }

    @Override
    public String toString() {
        return "RespLoginExtraData{" +
                "infoMessage='" + infoMessage + '\'' +
                ", autoOpenUrl='" + autoOpenUrl + '\'' +
                ", autoOpenUrlTitle='" + autoOpenUrlTitle + '\'' +
                ", extraButtonUrl='" + extraButtonUrl + '\'' +
                ", extraButtonUrlTitle='" + extraButtonUrlTitle + '\'' +
                ", sessionExpiration=" + sessionExpiration +
                '}';
    }
}
