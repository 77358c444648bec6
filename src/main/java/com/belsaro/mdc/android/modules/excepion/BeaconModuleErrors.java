/*
 * Supplies beacon-domain errors by delegating to the shared generic helper in ModuleErrors.
 */
package com.belsaro.mdc.android.modules.excepion;

@SuppressWarnings("unused")
public class BeaconModuleErrors extends ModuleErrors {

    public static final String DOMAIN_ERROR = "com.belsaro.BeaconModule";

    /*
    * =======================================
    * AVAILABLE METHODS
    * =======================================
    */

    public static ModuleException genericException(String inner) {
        // This domain contains dots, so ModuleErrors keeps it as is instead of adding the base
        // prefix.
        return ModuleErrors.genericException(DOMAIN_ERROR, inner);
    }

}
