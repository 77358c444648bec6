package com.belsaro.android.materialdialogs.dialog;

/**
 * Receives the text of an input dialog when its positive button is pressed and the text is
 * valid (length within the range, not empty unless allowed).
 */
public interface OnDialogInput {

    /**
     * The dialog is passed too, so the handler can close it or use it.
     */
    void onInput(CustomDialog dialog, CharSequence input);
}
