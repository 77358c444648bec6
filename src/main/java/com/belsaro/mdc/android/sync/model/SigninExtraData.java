/*
 * Carries optional presentation data that comes with a sign-in: an info message, an extra button
 * with its title and URL, a URL to open automatically with its title, and a session expiration
 * rule. The nested SessionExpiration pairs a command string with a date and an interval in
 * seconds. Both toString methods render every field, and the outer one embeds the inner one's
 * output.
 */
package com.belsaro.mdc.android.sync.model;

import com.belsaro.android.lib.model.JSONModel;

public class SigninExtraData extends JSONModel {

  private String infoMessage;
  private String extraButtonUrlTitle;
  private String extraButtonUrl;
  private String autoOpenUrl;
  private String autoOpenUrlTitle;
  private SessionExpiration sessionExpiration;

  public SigninExtraData(String infoMessage, String extraButtonUrlTitle, String extraButtonUrl, String autoOpenUrl,
      String autoOpenUrlTitle, SessionExpiration sessionExpiration) {
    this.infoMessage = infoMessage;
    this.extraButtonUrlTitle = extraButtonUrlTitle;
    this.extraButtonUrl = extraButtonUrl;
    this.autoOpenUrl = autoOpenUrl;
    this.autoOpenUrlTitle = autoOpenUrlTitle;
    this.sessionExpiration = sessionExpiration;
  }

  public String getInfoMessage() {
    return infoMessage;
  }

  /**
   * Returns the extraButtonUrlTitle field under a shorter getter name.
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

  @Override
  public String toString() {
    // Output is labelled LoginExtraData rather than the class name, so search logs for that label.
    return "LoginExtraData{" +
        "infoMessage='" + infoMessage + '\'' +
        ", extraButtonUrlTitle='" + extraButtonUrlTitle + '\'' +
        ", extraButtonUrl='" + extraButtonUrl + '\'' +
        ", autoOpenUrl='" + autoOpenUrl + '\'' +
        ", autoOpenUrlTitle='" + autoOpenUrlTitle + '\'' +
        ", sessionExpiration=" + sessionExpiration +
        '}';
  }

  /**
   * Holds a command string plus both a date and an interval. Three command strings are defined as
   * constants, but the class does not tie date or intervalSec to any one of them, so readers must
   * pick the field that fits the command.
   */
  public static final class SessionExpiration {
    public static final String CMD_INACTIVE_TIMEOUT = "INACTIVITY";
    public static final String CMD_TIMEOUT = "TIMEOUT";
    public static final String CMD_DATE = "DATE";
    private String command;
    private String date;
    /**
     * Interval in seconds as a long: for example, 1800 means thirty minutes.
     */
    private long intervalSec;

    public SessionExpiration(String command, String date, long intervalSec) {
      this.command = command;
      this.date = date;
      this.intervalSec = intervalSec;
    }

    public String getCommand() {
      return command;
    }

    public String getDate() {
      return date;
    }

    public long getIntervalSec() {
      return intervalSec;
    }

    @Override
    public String toString() {
      return "SessionExpiration{" +
          "command='" + command + '\'' +
          ", date='" + date + '\'' +
          ", intervalSec=" + intervalSec +
          '}';
    }
  }

}
