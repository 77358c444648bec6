/*
 * Mutable pair of a display label and a contact type, which is either SMS or EMAIL. Both fields
 * stay null until their setters are called.
 */
package com.belsaro.mdc.android.sync.model.response;

import com.belsaro.android.lib.model.JSONModel;

public class GOALRespContactMethod extends JSONModel {

    public enum ContactType{
        SMS,
        EMAIL
    }

    private String label;
    private ContactType type;

    public String getLabel() {
        return label;
    }

    public ContactType getType() {
        return type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(ContactType type) {
        this.type = type;
    }
}
