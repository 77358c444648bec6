/*
 * Static helpers for the system navigation bar of an Activity: its color, whether its icons are
 * drawn light or dark, and its height. Icon style is written and read through
 * WindowInsetsController above API 30 and through the decor view's system UI visibility flags on
 * API 26 to 30; below API 26 neither branch runs. Exceptions are printed and not rethrown.
 */
package com.belsaro.mdc.android.gui.helper;

import static android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.WindowInsetsController;

public class NavBarHelper {

    public static void setBackgroundColor( Activity activity, int navigationBarColor) {

        try {

            activity.getWindow().setNavigationBarColor(navigationBarColor);

        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    public static void setIconStyle(Activity activity, NavBarIconStyle iconStyle) {

        try {
            // Above R (API 31 and later) the insets controller is used; on API 26 to 30 the decor
            // view flags are used; on older versions the call does nothing.
            if( Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                WindowInsetsController insetsController = activity.getWindow().getInsetsController();
                // DARK sets the light-bar appearance, which gives dark icons; the mask limits the
                // change to that single bit.
                if(iconStyle ==  NavBarIconStyle.DARK)
                    insetsController.setSystemBarsAppearance(APPEARANCE_LIGHT_NAVIGATION_BARS, APPEARANCE_LIGHT_NAVIGATION_BARS);
                else
                    insetsController.setSystemBarsAppearance(0, APPEARANCE_LIGHT_NAVIGATION_BARS);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The same bit is set for DARK and cleared for LIGHT, leaving the other visibility
                // flags as they were.
                View decorView   = activity.getWindow().getDecorView();
                int   systemUiVis = decorView.getSystemUiVisibility();
                if(iconStyle ==  NavBarIconStyle.DARK)
                    systemUiVis |=  0x00000010;
                else
                    systemUiVis &= ~0x00000010;

                decorView.setSystemUiVisibility(systemUiVis);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null below API 26 or when reading throws.
     */
    public static NavBarIconStyle getIconStyle(Activity activity) {

        try {

            if( Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                WindowInsetsController insetsController = activity.getWindow().getInsetsController();
                // A set bit maps to DARK, mirroring setIconStyle.
                boolean isLight = (insetsController.getSystemBarsAppearance() & APPEARANCE_LIGHT_NAVIGATION_BARS) == APPEARANCE_LIGHT_NAVIGATION_BARS;
                return isLight ? NavBarIconStyle.DARK : NavBarIconStyle.LIGHT;
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                View decorView   = activity.getWindow().getDecorView();
                int   systemUiVis = decorView.getSystemUiVisibility();
                boolean isLight = (systemUiVis & 0x00000010) == 0x00000010;
                return isLight ? NavBarIconStyle.DARK : NavBarIconStyle.LIGHT;
            }

        } catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Returns 0 when the system has no navigation_bar_height dimension, since getIdentifier then
     * returns 0.
     */
    public static int getHeight(Activity activity) {

        Resources resources = activity.getResources();
        int resourceId      = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int result = 0;
        if( resourceId > 0) result = resources.getDimensionPixelSize(resourceId);

        return result;
    }

    /**
     * The names give the color of the icons, not of the bar.
     */
    public enum NavBarIconStyle{
        LIGHT, DARK
    }
}
