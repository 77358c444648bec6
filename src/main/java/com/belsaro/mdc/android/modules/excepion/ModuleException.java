/*
 * Defines the exception that every module error factory returns, adding a domain and a code to the
 * message and an optional cause. getMessage trims the stored message and falls back to the cause's
 * message when it is empty.
 */
package com.belsaro.mdc.android.modules.excepion;

import com.belsaro.android.lib.util.StringUtils;

@SuppressWarnings("unused")
public class ModuleException extends Exception {

    private static final long serialVersionUID = -809806993497168278L;

    private final String domain;
    private final String code;
    private final String msg;
    private final Throwable cause;


    public ModuleException(String domain, String code, String msg){
        super(msg);
        this.domain = domain;
        this.code = code;
        this.msg = msg;
        this.cause = null;
    }

    public ModuleException(String domain, String code, String msg, Throwable cause){
        super(msg, cause);
        this.domain = domain;
        this.code = code;
        this.msg = msg;
        this.cause = cause;
    }


    public String getDomain(){
        return domain;
    }

    public String getCode(){
        return code;
    }

    @Override
    public String getMessage() {
        String m = StringUtils.trim(msg);
        // The test uses the raw msg, not the trimmed m, so only an exactly empty message falls
        // back to the cause. A null msg makes this call throw.
        if (msg.isEmpty() && (cause != null)) {
            m = cause.getMessage();
        }
        return m;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }
}
