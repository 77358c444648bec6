/*
 * Creates the token-refresh errors of the session domain and a generic error through ModuleErrors.
 * Both refresh overloads share one code and differ only in whether a detail is appended to the
 * message.
 */
package com.belsaro.mdc.android.modules.excepion;

@SuppressWarnings("unused")
public class SessionModuleErrors extends ModuleErrors {

    public static final String DOMAIN_ERROR = "com.belsaro.SessionModule";

    /*
    * =======================================
    * ERROR METHODS
    * =======================================
    */
    private static final String ERROR_REFRESH_TOKEN_MESSAGE = "Unable to refresh token";
    private static final String ERROR_REFRESH_TOKEN_CODE = "ERROR_REFRESH_TOKEN";
    public static ModuleException refreshTokenException(){
        return new ModuleException(DOMAIN_ERROR, ERROR_REFRESH_TOKEN_CODE, ERROR_REFRESH_TOKEN_MESSAGE);
    }

    private static final String ERROR_REFRESH_TOKEN_MESSAGE_EX = "Unable to refresh token: %s";
    public static ModuleException refreshTokenException(String inner){
        // For example, inner "expired" yields "Unable to refresh token: expired", and the code
        // stays ERROR_REFRESH_TOKEN.
        String msg = String.format(ERROR_REFRESH_TOKEN_MESSAGE_EX, inner);
        return new ModuleException(DOMAIN_ERROR, ERROR_REFRESH_TOKEN_CODE, msg);
    }


    /*
    * =======================================
    * AVAILABLE METHODS
    * =======================================
    */

    public static ModuleException genericException(String inner) {
        // Passed on unchanged, because the domain already contains a dot.
        return ModuleErrors.genericException(DOMAIN_ERROR, inner);
    }

}
