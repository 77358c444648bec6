/*
 * Sets the status bar background color and icon contrast of an Activity's window, reads the icon
 * contrast back, and looks up the system status bar height. The three-argument setBackgroundColor
 * darkens a color by a suggested alpha and passes the opaque result to the two-argument overload.
 * Above API 30 the icon style is written and read through WindowInsetsController, and on older
 * versions through the decor view's system UI visibility flags, so setIconStyle and getIconStyle
 * use the same flag on each path.
 */
package com.belsaro.mdc.android.gui.helper;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;

/**
 * Manage the status bar color and style depending the app style
 */
public class StatusBarHelper {

    /**
     * DARK maps to the light-status-bar appearance, which draws dark icons; LIGHT clears that
     * appearance, which gives light icons.
     */
    public enum StatusBarIconStyle {
        LIGHT,
        DARK
    }

    public static void setBackgroundColor(Activity activity, int color, @FloatRange(from = 0.0, to = 255.0) int suggestedAlpha) {
        int resultColor = calculateStatusBarColor(color, suggestedAlpha);
        setBackgroundColor(activity, resultColor);
    }

    public static void setBackgroundColor(Activity activity, int color) {
        try {
            Window rWindow = activity.getWindow();
            // A translucent status bar ignores setStatusBarColor, so the flag is cleared before
            // the color is applied.
            rWindow.clearFlags (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            rWindow.setStatusBarColor(color);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void setIconStyle(Activity activity, StatusBarIconStyle newStatusBarStyle) {
        try {

            // Only API 31 and above take the WindowInsetsController path; API 30 and below use the
            // deprecated visibility flags.
            if (Build.VERSION.SDK_INT > 30) {
                WindowInsetsController rWindowInsetsController = activity.getWindow().getInsetsController();
                if (newStatusBarStyle == StatusBarHelper.StatusBarIconStyle.DARK) {
                    // The mask argument limits the change to the light-status-bar bit, so other
                    // appearance bits keep their values.
                    rWindowInsetsController.setSystemBarsAppearance(
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                } else {
                    rWindowInsetsController.setSystemBarsAppearance(
                            0,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                }

            } else {
                View rDecorView = activity.getWindow().getDecorView();
                int rSystemUiVisibility = rDecorView.getSystemUiVisibility();
                if (newStatusBarStyle == StatusBarHelper.StatusBarIconStyle.DARK) {
                    rSystemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    // Clearing with AND NOT removes only this bit and keeps the other visibility
                    // flags the view already had.
                    rSystemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                rDecorView.setSystemUiVisibility(rSystemUiVisibility);
            }

        }
        catch (Exception ignored){
        }
    }

    /**
     * Returns null when reading the window throws, so callers must handle a null result.
     */
    public static StatusBarIconStyle getIconStyle(Activity activity){
        try {
            if (Build.VERSION.SDK_INT > 30) {
                WindowInsetsController rWindowInsetsController = activity.getWindow().getInsetsController();
                return  ((rWindowInsetsController.getSystemBarsAppearance() & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) == WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
                        ? StatusBarHelper.StatusBarIconStyle.DARK
                        : StatusBarHelper.StatusBarIconStyle.LIGHT;
            }
            else{
                View rDecorView = activity.getWindow().getDecorView();
                int rSystemUiVisibility = rDecorView.getSystemUiVisibility();
                return ( (rSystemUiVisibility  & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)  == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                        ? StatusBarHelper.StatusBarIconStyle.DARK
                        : StatusBarHelper.StatusBarIconStyle.LIGHT;
            }
        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }

    }

    public static int getHeight(Activity mActivity) {
        int result = 0;
        int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // If the platform does not define the dimen, getIdentifier returns 0 and the height stays
        // 0.
        if (resourceId > 0) result = mActivity.getResources().getDimensionPixelSize(resourceId);
        return result;
    }




    @ColorInt
    private static int calculateStatusBarColor(@ColorInt int color, @FloatRange(from = 0.0, to = 255.0) int alpha) {
        // Each channel is scaled by 1 minus alpha/255 and rounded; for 0xFF336699 with alpha 51
        // the factor is 0.8, giving 0xFF29527A. Alpha 0 keeps the color, 255 gives black, and the
        // input alpha is replaced by 0xFF.
        float a = 1 - alpha / 255f;
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        red = (int) (red * a + 0.5);
        green = (int) (green * a + 0.5);
        blue = (int) (blue * a + 0.5);
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }
}
