package com.belsaro.android.lib.gui.helper.toolbar;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Drawer toggle bound to a toolbar (hamburger / arrow icon that opens and closes the drawer) that
 * also forwards the drawer events to one {@link OnActionBarDrawerToggleListener}. Add it to the
 * drawer with DrawerLayout.addDrawerListener.
 */
public class ActionBarDrawerToggleExt extends ActionBarDrawerToggle {

    private static final String TAG = "GLIB_ACTION_BAR_DRAWER_TOGGLE_EXT";

    /**
     * Drawer events forwarded by the toggle.
     */
    public interface OnActionBarDrawerToggleListener {

        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private OnActionBarDrawerToggleListener mListener = null;

    /**
     * @param activity                  activity hosting the drawer (and the toolbar)
     * @param drawerLayout              the drawer
     * @param toolbar                   toolbar whose navigation button toggles the drawer
     * @param openDrawerContentDescRes  accessibility text for "open drawer"
     * @param closeDrawerContentDescRes accessibility text for "close drawer"
     */
    public ActionBarDrawerToggleExt(final Activity activity, final DrawerLayout drawerLayout, final Toolbar toolbar,
                                    @StringRes final int openDrawerContentDescRes,
                                    @StringRes final int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    /**
     * @param listener receives the drawer events; null removes it
     */
    public void setOnActionBarDrawerToggleListener(final OnActionBarDrawerToggleListener listener) {
        mListener = listener;
    }

    @Override
    public void onDrawerSlide(@NonNull final View drawerView, final float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);
        if (mListener != null) {
            mListener.onDrawerSlide(drawerView, slideOffset);
        }
    }

    @Override
    public void onDrawerOpened(@NonNull final View drawerView) {
        super.onDrawerOpened(drawerView);
        if (mListener != null) {
            mListener.onDrawerOpened(drawerView);
        }
    }

    @Override
    public void onDrawerClosed(@NonNull final View drawerView) {
        super.onDrawerClosed(drawerView);
        if (mListener != null) {
            mListener.onDrawerClosed(drawerView);
        }
    }
}
