/*
 * Carries a machine-readable code next to the human message, so callers can branch on getCode()
 * instead of parsing text. The static factories build the three fixed error cases and fill each
 * message template with String.format.
 */
package com.belsaro.mdc.android.support.advancedsignature;

public class AdvancedSignatureException extends Exception {
    private final static String LICENSE_NOT_INIT_CODE = "LICENSE_NOT_INIT";
    private final static String LICENSE_NOT_INIT_MESSAGE = "Must be call initLicense before use";

    private final static String INVALID_LICENSE_CODE = "INVALID_LICENSE";
    private final static String INVALID_LICENSE_MESSAGE = "Invalid license, %s";

    private final static String INVALID_DOCUMENT_CODE = "INVALID_DOCUMENT";
    private final static String INVALID_DOCUMENT_MESSAGE = "Invalid document %s";

    private final String code;
    private final String msg;
    /**
     * Kept separately so getCause() returns exactly what the constructor received, which is null
     * for the two-argument form.
     */
    private final Throwable cause;

    public AdvancedSignatureException(String code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
        this.cause = null;
    }

    public AdvancedSignatureException(String code, String msg, Throwable cause) {
        super(msg, cause);
        this.code = code;
        this.msg = msg;
        this.cause = cause;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }

    public static AdvancedSignatureException licenseNotInit() {
        return new AdvancedSignatureException(LICENSE_NOT_INIT_CODE, LICENSE_NOT_INIT_MESSAGE);
    }
    /**
     * The detail goes after the comma, so invalidLicense("License is DEMO") yields "Invalid
     * license, License is DEMO" with code INVALID_LICENSE.
     */
    public static AdvancedSignatureException invalidLicense(String message) {
        String msg = String.format(INVALID_LICENSE_MESSAGE, message);
        return new AdvancedSignatureException(INVALID_LICENSE_CODE, msg);
    }
    /**
     * The path goes after a space, so "/sdcard/a.pdf" yields "Invalid document /sdcard/a.pdf" with
     * code INVALID_DOCUMENT.
     */
    public static AdvancedSignatureException invalidDocument(String pdfFilePath, Throwable cause) {
        String msg = String.format(INVALID_DOCUMENT_MESSAGE, pdfFilePath);
        return new AdvancedSignatureException(INVALID_DOCUMENT_CODE, msg);
    }
}
