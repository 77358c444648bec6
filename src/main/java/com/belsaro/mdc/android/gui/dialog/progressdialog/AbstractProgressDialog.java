package com.belsaro.mdc.android.gui.dialog.progressdialog;

import android.content.Context;

/**
 * Base of the progress dialogs handled by {@link ProgressDialog}. Each dialog keeps the context it
 * was built with, so ProgressDialog can skip dismissing dialogs whose activity is destroyed.
 */
abstract class AbstractProgressDialog {

    /**
     * @return the context (activity) the dialog is shown in
     */
    public abstract Context getContext();

    /**
     * Show the dialog; a dialog already visible is not shown twice
     */
    public abstract void show();

    /**
     * Close the dialog if it is visible
     */
    public abstract void dismiss();

    /**
     * @return true while the dialog is visible
     */
    public abstract boolean isShowing();
}
