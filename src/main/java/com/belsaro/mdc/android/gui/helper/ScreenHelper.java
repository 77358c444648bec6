package com.belsaro.mdc.android.gui.helper;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Conversions between physical pixels and density independent pixels (dip), the unit used by the
 * React Native side.
 */
public class ScreenHelper {

    private ScreenHelper() {
        // Avoid class instantiation
    }

    /**
     * Convert a size in pixels to dip using the display density of the context, e.g. 63 px on a
     * 2.625 density display gives 24 dip. The result is rounded to the nearest dip.
     *
     * @param context Context whose resources give the display metrics
     * @param pixel   Size in pixels
     * @return size in dip
     */
    public static int pixelToDip(Context context, int pixel) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A zero or negative density counts as 1, which avoids dividing by zero and returns the
        // pixels unchanged.
        final float density = metrics.density > 0 ? metrics.density : 1f;
        // Halves round up, e.g. 3 px at density 2.0 gives 1.5 and so 2 dip.
        return Math.round(pixel / density);
    }
}
