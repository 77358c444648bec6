/*
 * Builds the exceptions an HTTP layer reports, each tagged with the HTTP module domain and its own
 * code. Status codes and request messages are formatted into fixed templates. The offline case has
 * a fixed message, and generic errors go through ModuleErrors.
 */
package com.belsaro.mdc.android.modules.excepion;

public class HttpModuleErrors extends ModuleErrors {

    public static final String DOMAIN_ERROR = "com.belsaro.HttpModule";

    /*
    * =======================================
    * ERROR METHODS
    * =======================================
    */
    private static final String ERROR_HTTP_ERROR_MESSAGE = "Http response code: %s";
    private static final String ERROR_HTTP_ERROR_CODE = "HTTP_ERROR_CODE";
    public static ModuleException httpResponseCodeException(int code){
        // The %s placeholder renders the int in decimal, so 404 yields "Http response code: 404".
        String msg = String.format(ERROR_HTTP_ERROR_MESSAGE, code);
        return new ModuleException(DOMAIN_ERROR, ERROR_HTTP_ERROR_CODE, msg);
    }

    private static final String ERROR_HTTP_REQUEST_MESSAGE = "Http response message: %s";
    private static final String ERROR_HTTP_REQUEST_CODE = "HTTP_ERROR_REQUEST";
    public static ModuleException httpRequestException(String message){
        // A null message is formatted as the text "null" rather than failing.
        String msg = String.format(ERROR_HTTP_REQUEST_MESSAGE, message);
        return new ModuleException(DOMAIN_ERROR, ERROR_HTTP_REQUEST_CODE, msg);
    }

    private static final String ERROR_HTTP_DEVICE_OFFLINE_MESSAGE = "The device is offline";
    private static final String ERROR_HTTP_DEVICE_OFFLINE_CODE = "HTTP_ERROR_DEVICE_OFFLINE";
    public static ModuleException httpDeviceOfflineException(){
        // The message text matches the location domain's offline error, but the code differs, so
        // only the code and domain tell the two apart.
        return new ModuleException(DOMAIN_ERROR, ERROR_HTTP_DEVICE_OFFLINE_CODE, ERROR_HTTP_DEVICE_OFFLINE_MESSAGE);
    }


    /*
    * =======================================
    * AVAILABLE METHODS
    * =======================================
    */

    public static ModuleException genericException(String inner) {
        return ModuleErrors.genericException(DOMAIN_ERROR, inner);
    }

}
