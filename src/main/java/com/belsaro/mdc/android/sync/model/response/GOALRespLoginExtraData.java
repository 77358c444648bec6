/*
 * Optional extras returned with a login: URLs with titles to open or show as a button, an info
 * message, and a nested session-expiry rule. No code in this class assigns the fields, so the
 * outer fields start null while SessionExpiration starts with empty strings and zero.
 */
package com.belsaro.mdc.android.sync.model.response;

import com.belsaro.android.lib.model.JSONModel;

public final class GOALRespLoginExtraData extends JSONModel {

    public static final class SessionExpiration {
        /**
         * These constants name values that command may hold, but nothing in this class compares
         * command against them.
         */
        public static final String CMD_TIMEOUT = "TIMEOUT";
        public static final String CMD_INACTIVE_TIMEOUT = "INACTIVITY";
        public static final String CMD_DATE = "DATE";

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

    private String autoOpenUrl;
    private String autoOpenUrlTitle;
    private String infoMessage;
    private String extraButtonUrl;
    private String extraButtonUrlTitle;
    private SessionExpiration sessionExpiration;

    public String getInfoMessage() {
        return infoMessage;
    }

    /**
     * The getter name drops "Url", but it returns the extraButtonUrlTitle field.
     */
    public String getExtraButtonTitle() {
        return extraButtonUrlTitle;
    }

    public String getExtraButtonUrl() {
        return extraButtonUrl;
    }

    public String getAutoOpenUrl() {
        return autoOpenUrl;
    }

    public String getAutoOpenUrlTitle() {
        return autoOpenUrlTitle;
    }

    public SessionExpiration getSessionExpiration() {
        return sessionExpiration;
    }
}
