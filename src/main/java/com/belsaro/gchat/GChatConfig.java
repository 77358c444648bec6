/*
 * Exposes chat feature flags, message actions, translation settings and pickable file types as
 * getters and setters. Every getter returns a fixed value: false for flags, an empty string for
 * the language, and a new empty list for file types. Every setter and the constructor discard
 * their arguments, so a value that is set is never read back.
 */
package com.belsaro.gchat;

import android.content.Context;

import java.util.ArrayList;

public class GChatConfig {

    /**
     * Package-private, so only classes in com.belsaro.gchat can implement it. The constructor
     * accepts one but does not keep it, so onConfigChange is never called from here.
     */
    interface GChatConfigCallback {
        void onConfigChange(String s, Object value);
    }

    /**
     * Package-private, so instances come from within the package. GChat.getConfig passes null for
     * both arguments, which works because neither is used.
     */
    GChatConfig(Context context, GChatConfigCallback configChangeListener) {}

    public boolean isEnableTakePhoto() { return false; }

    public void setEnableTakePhoto(boolean value) {}

    public boolean isEnableTakeVideo() { return false; }

    public void setEnableTakeVideo(boolean value) {}

    public boolean isEnablePickVideo() { return false; }

    public void setEnablePickVideo(boolean value) {}

    public boolean isEnablePickPhoto() { return false; }

    public void setEnablePickPhoto(boolean value) {}

    /**
     * Unlike the other flags, this one has no matching setter.
     */
    public boolean isEnablePickFiles() { return false; }

    public boolean isEnableLocationSharing() { return false; }

    public void setEnableLocationSharing(boolean value) {}

    public boolean isEnableVoiceChat() { return false; }

    public void setEnableVoiceChat(boolean value) {}

    public boolean isEnableVideoChat() { return false; }

    public void setEnableVideoChat(boolean value) {}

    public boolean hasExtraAttachments() { return false; }

    /**
     * A new list is returned on each call, so changes made to it are not seen by later calls.
     */
    public ArrayList<String> getSupportedPickFileTypes() { return new ArrayList<>(); }

    public void setSupportedPickFileTypes(ArrayList<String> types) {}

    public boolean isEnableProfileEditor() { return false; }

    public void setEnableProfileEditor(boolean enableProfileEditor) {}

    /**
     * Returns an empty string regardless of what setTranslationLang received.
     */
    public String getTranslationLang() { return ""; }

    public void setTranslationLang(String langTag) {}

    public boolean isEnabledAutoTranslation() { return false; }

    public void setEnabledAutoTranslation(boolean value) {}

    public boolean isAlwaysOpenContactList() { return false; }

    public void setAlwaysOpenContactList(boolean alwaysOpenContactList) {}

    public boolean isShowProfileLogoutButton() { return false; }

    public void setShowProfileLogoutButton(boolean showProfileLogoutButton) {}

    public boolean isShowMainBackButton() { return false; }

    public void setShowMainBackButton(boolean showBackButtonMainActivity) {}

    public boolean isMessageActionResend() { return false; }

    public void setMessageActionResend(boolean actionResend) {}

    public boolean isMessageActionForward() { return false; }

    public void setMessageActionForward(boolean actionForward) {}

    public boolean isMessageActionReply() { return false; }

    public void setMessageActionReply(boolean actionReply) {}

    public boolean isMessageActionDelete() { return false; }

    public void setMessageActionDelete(boolean actionDelete) {}

    public boolean isMessageActionCopy() { return false; }

    public void setMessageActionCopy(boolean actionCopy) {}

    public boolean isMessageActionFavorite() { return false; }

    public void setMessageActionFavorite(boolean actionFavorite) {}
}
