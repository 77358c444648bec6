package com.belsaro.mdc.android.modules.excepion;

/**
 * Base of all per-module error classes; the static helpers take the domain explicitly, and
 * subclasses wrap them with their own domain.
 */
@SuppressWarnings("unused")
public class ModuleErrors {

    private static final String BASE_DOMAIN_NAME = "com.belsaro";

    /*
    * =======================================
    * GLOBAL ERRORS
    * =======================================
    */

    private static final String ERROR_NETWORK_NOT_AVAILABLE_MESSAGE = "Network connection is unavailable";
    private static final String ERROR_NETWORK_NOT_AVAILABLE_CODE = "NETWORK_NOT_AVAILABLE";
    /**
     * The domain is used exactly as given, with no prefixing.
     */
    public static ModuleException networkUnavailableException(String domain) {
        return new ModuleException(domain, ERROR_NETWORK_NOT_AVAILABLE_CODE, ERROR_NETWORK_NOT_AVAILABLE_MESSAGE);
    }

    /**
     * Utility method to raise an Exception/Error "Method not yet implemented" for a specific module.
     * @param domain    module domain
     * @param inner     message part
     */
    private static final String ERROR_METHOD_NOT_IMPLEMENTED_MESSAGE = "Method %s not implemented";
    private static final String ERROR_METHOD_NOT_IMPLEMENTED_CODE = "METHOD_NOT_IMPLEMENTED";
    /**
     * The inner text fills %s, e.g. "sync" gives "Method sync not implemented".
     */
    public static ModuleException methodNotImplementedException(String domain, String inner) {
        String msg = String.format(ERROR_METHOD_NOT_IMPLEMENTED_MESSAGE, inner);
        return new ModuleException(domain, ERROR_METHOD_NOT_IMPLEMENTED_CODE, msg);
    }

    /**
     * Utility method to raise an Exception/Error "Generic error" for a specific module.
     * @param domain    module domain
     * @param inner     message part
     */
    private static final String ERROR_GENERIC_MESSAGE = "Generic error: %s";
    private static final String ERROR_GENERIC_CODE = "LOCATION_GENERIC_ERROR";
    public static ModuleException genericException(String domain, String inner) {
        // Only this helper qualifies short domains: "HttpModule" becomes
        // "com.belsaro.HttpModule", while any dotted name is kept unchanged. A null domain
        // throws here.
        domain = !domain.contains(".") ? BASE_DOMAIN_NAME+"."+domain : domain;
        String msg = String.format(ERROR_GENERIC_MESSAGE, inner);
        // Every domain gets the same generic code, so callers must read getDomain() to tell
        // modules apart.
        return new ModuleException(domain, ERROR_GENERIC_CODE, msg);
    }


    /**
     * Utility method to raise an Exception/Error "Error during stringify of results" for a specific module.
     * @param domain    module domain
     */
    private static final String ERROR_STRINGIFY_MESSAGE = "Error during stringify of results";
    private static final String ERROR_STRINGIFY_CODE = "STRINGIFY_ERROR";
    /**
     * The domain is passed through without prefixing, so callers must give the full name.
     */
    public static ModuleException stringifyException(String domain) {
        return new ModuleException(domain, ERROR_STRINGIFY_CODE, ERROR_STRINGIFY_MESSAGE);
    }
}
