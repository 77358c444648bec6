/*
 * Builds the validation and request errors of the task domain, each formatting a caller-given
 * string into a fixed template under its own code.
 */
package com.belsaro.mdc.android.modules.excepion;

public class TaskModuleErrors extends ModuleErrors {

    public static final String DOMAIN_ERROR = "com.belsaro.TaskModule";

    /*
    * =======================================
    * ERROR METHODS
    * =======================================
    */
    private static final String ERROR_INVALID_PREFIX_MESSAGE = "Invalid prefix, accepted values: %s";
    private static final String ERROR_INVALID_PREFIX_CODE = "INVALID_PREFIX";
    public static ModuleException invalidPrefixException(String innerMsg){
        // The template treats innerMsg as the list of accepted prefixes, so "A, B" gives "Invalid
        // prefix, accepted values: A, B".
        return new ModuleException(DOMAIN_ERROR, ERROR_INVALID_PREFIX_CODE, String.format(ERROR_INVALID_PREFIX_MESSAGE, innerMsg));
    }

    private static final String ERROR_INVALID_METHOD_MESSAGE = "Invalid method, accepted values: %s";
    private static final String ERROR_INVALID_METHOD_CODE = "INVALID_METHOD";
    public static ModuleException invalidMethodException(String innerMsg){
        // Same shape as the prefix error, but its own code shows which input was rejected.
        return new ModuleException(DOMAIN_ERROR, ERROR_INVALID_METHOD_CODE, String.format(ERROR_INVALID_METHOD_MESSAGE, innerMsg));
    }

    private static final String ERROR_REQUEST_MESSAGE = "Error request message: %s";
    private static final String ERROR_REQUEST_CODE = "ERROR_REQUEST";
    public static ModuleException requestException(String message){
        // Wraps a request failure message with no cause attached, so only the text of the
        // underlying error survives.
        String msg = String.format(ERROR_REQUEST_MESSAGE, message);
        return new ModuleException(DOMAIN_ERROR, ERROR_REQUEST_CODE, msg);
    }

}
