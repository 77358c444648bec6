/*
 * Offers only a not-implemented error for the resource domain, delegating to ModuleErrors with
 * this class's ERROR_DOMAIN constant.
 */
package com.belsaro.mdc.android.modules.excepion;

public class ResourceModuleErrors extends ModuleErrors {

    public static final String ERROR_DOMAIN = "com.belsaro.ResourceModule";

    /*
    * =======================================
    * AVAILABLE METHODS
    * =======================================
    */
    public static ModuleException methodNotImplementedException(String inner) {
        // For example, "load" gives "Method load not implemented".
        return ModuleErrors.methodNotImplementedException(ERROR_DOMAIN, inner);
    }


}
