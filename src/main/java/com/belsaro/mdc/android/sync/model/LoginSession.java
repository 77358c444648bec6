/*
 * Holds the data of one logged-in session: sync endpoint, sync area, app token, group names and a
 * permission map from string keys to string arrays. The values are set once in the constructor and
 * only read back through getters. toString renders all of them for logging.
 */
package com.belsaro.mdc.android.sync.model;

import com.belsaro.android.lib.model.JSONModel;

import java.util.Arrays;
import java.util.HashMap;

public class LoginSession extends JSONModel {

  private final String syncUrl; 
  private final String syncArea; 
  private final String appToken;
  private final String[] groups;
  /**
   * Unlike the other fields this one is not final, but nothing in the class assigns it after
   * construction.
   */
  private HashMap<String, String[]> permissions;

  public LoginSession(String syncUrl, String syncArea, String appToken, String[] groups, HashMap<String, String[]> permissions) {
    this.syncUrl = syncUrl;
    this.syncArea = syncArea;
    this.appToken = appToken;
    this.groups = groups;
    this.permissions = permissions;
  }

  public String getSyncUrl() {
    return syncUrl;
  }

  public String getSyncArea() {
    return syncArea;
  }

  public String getAppToken() {
    return appToken;
  }

  /**
   * Returns the array stored by the constructor, not a copy, so edits made through either
   * reference show up in both.
   */
  public String[] getGroups() {
    return groups;
  }

  public HashMap<String, String[]> getPermissions() {
    return permissions;
  }

  /**
   * Arrays.toString makes groups print as their contents instead of an array identity hash.
   */
  @Override
  public String toString() {
    return "LoginSession{" +
        "syncUrl='" + syncUrl + '\'' +
        ", syncArea='" + syncArea + '\'' +
        ", appToken='" + appToken + '\'' +
        ", groups=" + Arrays.toString(groups) +
        ", permissions=" + permissions +
        '}';
  }
}
