/*
 * JSON model holding only a lang value, sent as the payload of
 * ServiceUtilClient.sendPasswordRecoverMessage.
 */
package com.belsaro.mdc.android.support.serviceutil;

import com.belsaro.android.lib.model.JSONModel;

public class PasswordRecoverMessage extends JSONModel {

    private String lang;

    public PasswordRecoverMessage(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }

}
