/*
 * Model for an email request that ServiceUtilClient.sendEmail serializes with toJson into its
 * request body. It holds sender, recipients, subject, object, lang, template name, a map of
 * template field values, and an async flag. The shorter constructors fill lang and templatename
 * with empty strings or pass them through, leave the field map null, and set asyncSend to false.
 * The map is created lazily, so callers of addTemplateFieldValue, clearTemplateFieldValue and
 * getTemplatefields never see null.
 */
package com.belsaro.mdc.android.support.serviceutil;

import com.belsaro.android.lib.model.JSONModel;

import java.util.HashMap;

public class EmailMessage extends JSONModel {

    private String from;
    private String to;
    private String cc;
    private String subject;
    private String object;
    private String lang;
    private String templatename;
    private HashMap<String, String> templatefields;
    private boolean asyncSend;

    public EmailMessage(String from, String to, String cc, String subject, String object, String lang, String templatename, HashMap<String, String> templatefields, boolean asyncSend) {
        this.from = from;
        this.to = to;
        this.cc = cc;
        this.subject = subject;
        this.object = object;
        this.lang = lang;
        this.templatename = templatename;
        this.templatefields = templatefields;
        this.asyncSend = asyncSend;
    }

    public EmailMessage(String from, String to, String cc, String subject, String object, String lang, String templatename) {
        // Leaves templatefields null until first use, with asyncSend false.
        this(from, to, cc, subject, object, lang, templatename, null, false);
    }

    public EmailMessage(String from, String to, String cc, String subject, String object) {
        // lang and templatename become empty strings, not null.
        this(from, to, cc, subject, object, "", "", null, false);
    }

    public void addTemplateFieldValue(String name, String value) {
        // Lazy creation lets a message built with a null map still collect values.
        if (templatefields == null) {
            templatefields = new HashMap<>();
        }
        // A name already present is overwritten, since HashMap keeps one value per key.
        templatefields.put(name, value);
    }

    public void clearTemplateFieldValue() {
        // After this call the field is always an empty, non-null map, even if it was null before.
        if (templatefields == null) {
            templatefields = new HashMap<>();
        }
        templatefields.clear();
    }

    public void setAsyncSend(boolean asyncSend) {
        this.asyncSend = asyncSend;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getCc() {
        return cc;
    }

    public String getSubject() {
        return subject;
    }

    public String getObject() {
        return object;
    }

    public String getLang() {
        return lang;
    }

    public String getTemplatename() {
        return templatename;
    }

    public HashMap<String, String> getTemplatefields() {
        // Returns the live map rather than a copy, so a caller's changes alter this message.
        if (templatefields == null) {
            templatefields = new HashMap<>();
        }
        return templatefields;
    }

    public boolean isAsyncSend() {
        return asyncSend;
    }
}
