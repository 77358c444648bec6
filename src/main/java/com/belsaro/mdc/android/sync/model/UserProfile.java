/*
 * Holds a user's identity data: name, a description text, a base64 profile photo, a display name,
 * a verified email, groups and permissions. Text getters trim on every read, and the groups and
 * permissions getters replace null with empty containers. getExtraInfo parses the trimmed
 * description as JSON into the nested ExtraInfo. Permissions is a HashMap subclass, and toString
 * prints only whether a photo exists.
 */
package com.belsaro.mdc.android.sync.model;

import com.belsaro.android.lib.model.JSONModel;
import com.belsaro.android.lib.util.StringUtils;

import java.util.HashMap;

public class UserProfile extends JSONModel {

  private final String userName;
  /**
   * Besides plain text, this field is the JSON source that getExtraInfo parses into ExtraInfo.
   */
  private final String descrizione;
  private final String b64profilePhoto;
  private final String displayUsername;
  private final String verifiedEmail;
  private final String[] groups;
  private final Permissions permissions;

  public UserProfile(String userName, String descrizione, String b64ProfilePhoto, String displayUsername,
      String verifiedEmail, String[] groups, Permissions permissions) {
    this.userName = userName;
    this.descrizione = descrizione;
    this.b64profilePhoto = b64ProfilePhoto;
    this.displayUsername = displayUsername;
    this.verifiedEmail = verifiedEmail;
    this.groups = groups;
    this.permissions = permissions;
  }

  /**
   * Fills the four text fields with empty strings rather than null, so the getters and toString
   * show blanks.
   */
  public UserProfile(String userName, String[] groups, Permissions permissions) {
    this.userName = userName;
    this.descrizione = "";
    this.b64profilePhoto = "";
    this.displayUsername = "";
    this.verifiedEmail = "";
    this.groups = groups;
    this.permissions = permissions;

  }

  /**
   * Trimming happens on read; the stored fields keep their original whitespace, which toString
   * still shows.
   */
  public String getUserName() {
    return StringUtils.trim(userName);
  }

  public String getDescrizione() {
    return StringUtils.trim(descrizione);
  }

  /**
   * Parses the trimmed description with JSONModel.fromJson. Any exception is swallowed and null is
   * returned, so callers must check for null before using the result.
   */
  public ExtraInfo getExtraInfo() {
    ExtraInfo info = null;
    try {
      info = JSONModel.fromJson(getDescrizione(), ExtraInfo.class);
    } catch (Exception e) {
      // NO PMD
    }
    return info;
  }

  public String getB64profilePhoto() {
    return StringUtils.trim(b64profilePhoto);
  }

  public String getDisplayUsername() {
    return StringUtils.trim(displayUsername);
  }

  public String getVerifiedEmail() {
    return StringUtils.trim(verifiedEmail);
  }

  /**
   * A null field yields a new empty array on each call; otherwise the stored array itself is
   * returned.
   */
  public String[] getGroups() {
    return (groups == null) ? new String[0] : groups;
  }

  /**
   * Permissions is a HashMap, so it is returned directly. When it is null, a fresh unattached map
   * is returned, and entries put into it do not reach the profile.
   */
  public HashMap<String, String[]> getPermissions() {
    return (permissions == null) ? new HashMap<String, String[]>() : permissions;
  }

  @Override
  public String toString() {
    return "UserProfile{" +
        "userName='" + userName + '\'' +
        ", descrizione='" + descrizione + '\'' +
        ", b64profilePhoto='" + ((b64profilePhoto != null) && !b64profilePhoto.isEmpty()) + '\'' +
        ", displayUsername='" + displayUsername + '\'' +
        ", verifiedEmail='" + verifiedEmail + '\'' +
        '}';
  }

  /**
   * Typed map from permission keys to string arrays, used as the profile's permissions field.
   */
  public static class Permissions extends HashMap<String, String[]> {

    public Permissions() {
      super();
    }

    /**
     * Copies each key into this map, but the value arrays are shared with the source map. Passing
     * null throws a NullPointerException at keySet.
     */
    public Permissions(HashMap<String, String[]> permissions) {
      super();
      for (String k : permissions.keySet()) {
        put(k, permissions.get(k));
      }
    }

  }

  /**
   * Target type for getExtraInfo: name and address parts parsed from the description JSON.
   */
  public static final class ExtraInfo extends JSONModel {

    private String name;
    private String surname;
    private String country;
    private String district;
    private String city;
    private String address1;
    private String address2;
    private String zipCode;

    @SuppressWarnings("checkstyle:ParameterNumber")
    public ExtraInfo(String name, String surname, String country, String district, String city,
        String address1, String address2, String zipCode) {
      this.name = name;
      this.surname = surname;
      this.country = country;
      this.district = district;
      this.city = city;
      this.address1 = address1;
      this.address2 = address2;
      this.zipCode = zipCode;
    }

    public String getName() {
      return name;
    }

    public String getSurname() {
      return surname;
    }

    public String getCountry() {
      return country;
    }

    public String getDistrict() {
      return district;
    }

    public String getCity() {
      return city;
    }

    public String getAddress1() {
      return address1;
    }

    public String getAddress2() {
      return address2;
    }

    public String getZipCode() {
      return zipCode;
    }

    @Override
    public String toString() {
      return "ExtraInfo{"
          + "name='"  + name + '\'' + ", surname='"
          + surname + '\'' + ", country='"
          + country + '\'' + ", district='"
          + district + '\'' + ", city='"
          + city + '\'' + ", address1='"
          + address1 + '\'' + ", address2='"
          + address2 + '\'' + ", zipCode='"
          + zipCode + '\''
          + '}';
    }
  }

}
