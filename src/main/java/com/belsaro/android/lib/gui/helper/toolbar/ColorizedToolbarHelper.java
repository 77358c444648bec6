package com.belsaro.android.lib.gui.helper.toolbar;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

import com.belsaro.android.materialdialogs.util.ColorizedToolbar;

/**
 * Colours a toolbar's icons, menu items, title, subtitle and overflow button with one colour.
 */
public class ColorizedToolbarHelper {

    private ColorizedToolbarHelper() {
        // Prevent class instantiation
    }

    /**
     * @param toolbar  the toolbar (null does nothing)
     * @param color    foreground colour
     * @param activity activity whose window holds the overflow button
     */
    public static void colorizeToolbar(final Toolbar toolbar, final int color, final Activity activity) {
        ColorizedToolbar.colorizeToolbar(toolbar, color, activity);
    }
}
