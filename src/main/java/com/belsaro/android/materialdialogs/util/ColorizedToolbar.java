/*
 * Tints a toolbar's direct children, its title and subtitle, and the window's overflow button with
 * one color. Image buttons and action menu icons get a shared MULTIPLY color filter, while menu
 * item text, title and subtitle get the color itself. The overflow button is not found among the
 * toolbar's children here. Instead, a global layout listener on the activity's decor view finds it
 * by content description after layout, tints it, and unregisters itself.
 */
package com.belsaro.android.materialdialogs.util;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.belsaro.android.materialdialogs.R;

import java.util.ArrayList;

public class ColorizedToolbar {

    /**
     * Set all views in a toolbar to the supplied color.
     *
     * @param toolbar The toolbar to be colored
     * @param color the selected color
     * @param activity the current activity context
     */
    public static void colorizeToolbar(Toolbar toolbar, int color, Activity activity) {
        // A null toolbar returns before the overflow listener is registered, so nothing in the
        // window is tinted.
        if(toolbar==null) return;

        // MULTIPLY multiplies each channel of a drawable by the color, so a white icon pixel
        // (255,255,255) under 0xFFFF0000 becomes red, and a black pixel stays black.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);

        // Only direct children are scanned, so views nested deeper than the action menu's own
        // children are left unchanged.
        for(int i = 0; i < toolbar.getChildCount(); i++){

            View v = toolbar.getChildAt(i);
            if(v instanceof ImageButton){
                ((ImageButton) v).getDrawable().setColorFilter(colorFilter);
            }

            if(v instanceof ActionMenuView){
                ActionMenuView mMenuView = (ActionMenuView) v;
                for(int j = 0; j < mMenuView.getChildCount(); j++){

                    View innerView = mMenuView.getChildAt(j);

                    if(innerView instanceof ActionMenuItemView){
                        ActionMenuItemView mMenuIV = (ActionMenuItemView) innerView;

                        // The compound drawables are the left, top, right and bottom slots, and
                        // empty slots are null.
                        for(int k = 0; k < mMenuIV.getCompoundDrawables().length; k++){
                            if(mMenuIV.getCompoundDrawables()[k] != null){
                                mMenuIV.getCompoundDrawables()[k].setColorFilter(colorFilter);
                            }
                        }

                        // Text color matters for items that show a title instead of, or beside, an
                        // icon.
                        mMenuIV.setTextColor(color);
                    }
                }
            }
        }

        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);

        // Colorize the 3 vertical dot marker
        setOverflowButtonColor(activity, colorFilter);
    }

    /**
     * Colorize the overflow (3 vertical dot) button in the activity's window
     *
     * @param activity    the selected activity
     * @param colorFilter the selected color filter
     */
    private static void setOverflowButtonColor(final Activity activity, PorterDuffColorFilter colorFilter) {
        // The search matches on this resource string, so it must equal the overflow button's
        // content description.
        final String overflowDescription = activity.getString(R.string.dlg_action_menu_overflow_description);
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final ArrayList<View> outViews = new ArrayList<>();
                // Searches the whole window, not just this toolbar.
                decorView.findViewsWithText(outViews, overflowDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                // With no match yet, the listener stays registered and tries again on the next
                // layout pass.
                if (outViews.isEmpty()) {
                    return;
                }
                // Only the first match is tinted, and the cast requires it to be an ImageView.
                ImageView overflow = (ImageView) outViews.get(0);
                overflow.setColorFilter(colorFilter);
                removeOnGlobalLayoutListener(decorView, this);
            }
        });
    }

    private static void removeOnGlobalLayoutListener(final View view, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        // The observer is fetched fresh because the one captured earlier may no longer be alive,
        // and removing from a dead observer throws.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
