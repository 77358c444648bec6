package com.belsaro.mdc.android.sync.model.request;

import com.google.gson.JsonElement;
import com.belsaro.android.lib.model.JSONModel;

/**
 * Asks the redirect service which sync server and area a user signs in to.
 * JSON: {"authProvider", "appToken", "company", "application", "tenant", "username", "extraData"}.
 * authProvider is empty for a username/password sign-in, appToken the token of the current
 * session (empty when none), company and application identify the app to the service, tenant is
 * the area the user chose; extraData is left out when null.
 */
public class ReqLoginRedirect extends JSONModel {

    /**
     * There are no getters; the fields are read only through the JSON form.
     */
    private final String authProvider;
    private final String appToken;
    private final String company;
    private final String application;
    private final String tenant;
    private final String username;
    private final JsonElement extraData;

    /**
     * Values are stored as given; pass empty strings, not null, for an unused authProvider or
     * appToken.
     */
    public ReqLoginRedirect(String authProvider, String appToken, String company, String application, String tenant,
                            String username, JsonElement extraData) {
        this.authProvider = authProvider;
        this.appToken = appToken;
        this.company = company;
        this.application = application;
        this.tenant = tenant;
        this.username = username;
        this.extraData = extraData;
    }
}
