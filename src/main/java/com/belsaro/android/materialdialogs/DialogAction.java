package com.belsaro.android.materialdialogs;

import android.content.DialogInterface;

/**
 * The three action buttons of a dialog.
 */
public enum DialogAction {
    POSITIVE(DialogInterface.BUTTON_POSITIVE),
    NEUTRAL(DialogInterface.BUTTON_NEUTRAL),
    NEGATIVE(DialogInterface.BUTTON_NEGATIVE);

    /**
     * DialogInterface button constant, used by CustomDialog to find the builder slot of the
     * action.
     */
    private final int which;

    DialogAction(final int which) {
        this.which = which;
    }

    /**
     * @return the matching DialogInterface.BUTTON_* constant
     */
    public int getWhich() {
        return which;
    }
}
