package com.belsaro.mdc.android.support.auth0.config;

/**
 * The auth0_accessType can be assigned with any of the below:
 *      LOGIN_ACCESS_TOKEN – utilises the access token to fetch the user details
 *      LOGIN_ID_TOKEN     – utilises the ID token to fetch the user details
 *
 *  The Auth0Manager will by default assign the LOGIN_ID_TOKEN.
 */
public enum Auth0AccessType {
    /**
     * Names must match auth0_accessType exactly, because Auth0Manager parses it with valueOf.
     */
    LOGIN_ACCESS_TOKEN,
    LOGIN_ID_TOKEN
}
