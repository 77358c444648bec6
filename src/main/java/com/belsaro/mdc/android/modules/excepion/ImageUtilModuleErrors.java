/*
 * Holds the one error of the image utility domain, raised for an unsupported file type.
 */
package com.belsaro.mdc.android.modules.excepion;

@SuppressWarnings("unused")
public class ImageUtilModuleErrors extends ModuleErrors {

    public static final String DOMAIN_ERROR = "com.belsaro.ImageUtilModule";

    /*
    * =======================================
    * ERROR METHODS
    * =======================================
    */
    private static final String ERROR_INVALID_FILE_TYPE_MESSAGE = "Unsupported file type";
    private static final String ERROR_INVALID_FILE_TYPE_CODE = "INVALID_FILE_TYPE";
    public static ModuleException invalidFileType(){
        // It carries no detail about the rejected type, so every call gives the same code and
        // message.
        return new ModuleException(DOMAIN_ERROR, ERROR_INVALID_FILE_TYPE_CODE, ERROR_INVALID_FILE_TYPE_MESSAGE);
    }

}
