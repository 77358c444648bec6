/*
 * Creates the exceptions for the GChat domain. The init-first error is built directly, while the
 * generic and not-implemented errors are delegated to ModuleErrors with this class's domain.
 */
package com.belsaro.mdc.android.modules.excepion;

@SuppressWarnings("unused")
public class GChatModuleErrors extends ModuleErrors {

    public static final String DOMAIN_ERROR = "com.belsaro.GChatModule";

    /*
    * =======================================
    * ERROR INIT
    * =======================================
    */
    private static final String ERROR_INIT_MESSAGE = "You must init GChat foirst";
    private static final String ERROR_INIT_CODE = "INIT_FIRST";
    public static ModuleException missingInitException(){
        // It takes no arguments, so every instance carries the same domain, code and message.
        return new ModuleException(DOMAIN_ERROR, ERROR_INIT_CODE, ERROR_INIT_MESSAGE);
    }

    /*
    * =======================================
    * AVAILABLE METHODS
    * =======================================
    */


    public static ModuleException genericException(String inner) {
        return ModuleErrors.genericException(DOMAIN_ERROR, inner);
    }

    public static ModuleException methodNotImplementedException(String methodName) {
        // Overloads the inherited two-argument helper, and the method name fills the message:
        // "send" gives "Method send not implemented".
        return ModuleErrors.methodNotImplementedException(DOMAIN_ERROR, methodName);
    }

}
