package com.belsaro.android.lib.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * Open keyboard with focus on the view
     * @param view view to receive focus
     */
    public static void openKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens when the view is null or the service is unavailable.
        if (imm != null && view != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Hide keyboard.
     *
     * @param view any view that belongs to activity window view
     */
    public static void hideKeyboard(Context context, View view) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Any view in the window works, since only its window token is used.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }
}
