/*
 * Drives the activity's header toolbar and its left slide-in drawer. The constructor finds the
 * toolbar, app bar and drawer views by id and places a custom title, subtitle and action-button
 * layout inside the toolbar. It then applies the stored colors and sets the app name as the title.
 * Colors are kept in the AppGuiCustomization singleton and read back whenever icons are built. The
 * left slot shows either the drawer indicator or a custom home icon, and clicks there and on the
 * right buttons reach OnButtonClickListener as button ids. Most public methods return early when
 * init found no R.id.toolbar.
 */
package com.belsaro.mdc.android.gui.support;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.android.lib.gui.helper.toolbar.ActionBarDrawerToggleExt;
import com.belsaro.android.lib.gui.helper.toolbar.ColorizedToolbarHelper;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;
import com.belsaro.mdc.android.gui.helper.StatusBarHelper;
import com.belsaro.mdc.android.gui.helper.StatusBarHelper.StatusBarIconStyle;
import com.belsaro.mdc.android.gui.helper.UiHelper;
import com.belsaro.mdc.android.support.os.OSUiThread;

import java.util.ArrayList;

/**
 * Toolbar is the main header bar of the application. It is, basically, the entire upper area of the screen where the icons and the title are displayed
 *
 * The drawer panel slides-in on left
 */
public class MdcToolbarAndSidebarManager {

    /**
     * Public class to define a top bar menu item
     */
    public static class ActionMenuDesc {

        /**
         * Font-icon name passed to UiHelper.getFontIconDrawable, or LEFT_MENU_ITEM_DRAWER to ask
         * for the drawer indicator in the left slot; a null or empty value means no icon.
         */
        private final String icon;
        /**
         * Shown only on right buttons that have no icon.
         */
        private final String title;
        /**
         * Handed back to OnButtonClickListener when the button is clicked.
         */
        private final int    buttonId;

        /**
         * Define a toolbar menu item used to add some actions in top bar toolbar
         */
        public ActionMenuDesc(String icon, String text, int item_id) {
            // Values are stored as given without checks; leftToolbarSet and rightToolbarSet deal
            // with a null or empty icon or title.
            this.icon     = icon;
            this.title    = text;
            this.buttonId = item_id;

        }

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public int getButtonId(){
            return buttonId;
        }

        @Override
        public String toString() {
            // This text is what the leftToolbarSet debug log prints for the item.
            return "MenuItemDesc{" +
                    "icon='" + icon + '\'' +
                    ", title='" + title + '\'' +
                    ", buttonId=" + buttonId +
                    '}';
        }

    }

    /**
     * Codes for setStatusbarStyle: NO_CHANGE leaves the icons alone, LIGHT and DARK force an icon
     * style, and AUTO, like any unlisted value, picks a style from the background darkness.
     */
    public static final int STATUSBAR_STYLE_NO_CHANGE = 0;
    public static final int STATUSBAR_STYLE_LIGHT     = 1;
    public static final int STATUSBAR_STYLE_DARK      = 2;
    public static final int STATUSBAR_STYLE_AUTO      = 3;

    // -------------------
    // User's interfaces |
    // -------------------
    public interface OnButtonClickListener {
        /**
         * The left callback fires only while a custom left icon is set; the right callback fires
         * from the action buttons built by rightToolbarSet.
         */
        void onLeftButtonClick(int buttonId);
        void onRightButtonClick(int buttonId);
    }

    public interface OnToolbarClickListener {
        /**
         * Fired by a click on the toolbar view itself; the listener is wired in init.
         */
        void onClick();
    }

    public interface DrawerCallback {
        /**
         * Forwarded from the drawer toggle listener in init; onSlide arrives after
         * updateStatusBarColor has run for that frame.
         */
        void onSlide(View drawerView, float slideOffset);
        void onOpened(View drawerView);
        void onClosed(View drawerView);
    }

    public static final String TAG = "MDC_TOOL_BAR";

    /**
     * Icon value that selects the drawer indicator for the left slot; the comparison ignores case,
     * so "mdc_menu" matches too.
     */
    public static final String LEFT_MENU_ITEM_DRAWER             = "MDC_MENU";
    private final        ArrayList<Integer>              mRightButtonIds;
    private              OnToolbarClickListener          mOnToolbarClickListener;
    private              MdcBaseActivity                 mMdcBaseActivity;
    /**
     * Looked up by R.id.toolbarlayout and may be null; each use checks for that.
     */
    private              AppBarLayout                    mAppBarLayout                 = null;
    private              Toolbar                         mToolbar                      = null;
    private              LinearLayout                    mToolbarLayout                = null;
    private              TextView                        mToolbarTxtTitle              = null;
    private              TextView                        mToolbarTxtSubtitle           = null;
    private              LinearLayout                    mToolbarLLAction              = null;
    /**
     * Non-null only when the layout contains R.id.dlRoot; every sidebar method checks it before
     * use.
     */
    private              DrawerLayout                    mDrawer                       = null;
    /**
     * Created in init together with mDrawer, so it exists whenever mDrawer is non-null and
     * construction succeeded.
     */
    private              ActionBarDrawerToggleExt        mToggle                       = null;
    private              DrawerCallback                  mDrawerCallback               = null;
    private              OnButtonClickListener           mOnButtonClickListener        = null;
    /**
     * Last slideOffset reported by the drawer, from 0 when closed to 1 when fully open.
     */
    private              float                           mDrawerSlideOffset;
    private final        LayoutInflater                  mInflater;
    /**
     * Set to true in init only when R.id.toolbar is found; chkToolbar returns it to gate the
     * public methods.
     */
    private              boolean                         mToolbarExist                 = false;
    /**
     * Left item now on screen; null after leftReset. leftToolbarSet compares against it to choose
     * between a full reset and a plain icon swap.
     */
    private              ActionMenuDesc                  mCurrentLeftMenuItem          = null;
    /**
     * Integer.MIN_VALUE is the marker for "no custom left button"; onLeftButtonClick needs a
     * larger value, so an item whose id is Integer.MIN_VALUE is never reported.
     */
    private              int                             mLeftButtonId                 = Integer.MIN_VALUE;

    /**
     * Build it after the activity's content view is set, because init finds every view with
     * findViewById; if the views are missing, the gated methods do nothing.
     */
    public MdcToolbarAndSidebarManager(MdcBaseActivity activity) {

        // Keep the reference for the activity
        mMdcBaseActivity = activity;

        // Init the right button ids container
        mRightButtonIds = new ArrayList<Integer>();

        // Inflater
        mInflater = (LayoutInflater) mMdcBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Init the toolbar with the default gui customization
        int gui_customization_primary_color    = AppGuiCustomization.getInstance().getToolbarBackgroundColor();
        // Both colors are read before any setter runs, so the background write to setPrimaryColor
        // below cannot change what is applied here.
        int gui_customization_foreground_color = AppGuiCustomization.getInstance().getToolbarForegroundColor();

        // Init the toolbar
        init();

        // Colors are set after init
        // Set gui customization
        setToolbarBackgroundColor(gui_customization_primary_color, STATUSBAR_STYLE_NO_CHANGE);
        // Runs after the background: it saves the foreground again and tints the title and
        // subtitle, which setToolbarBackgroundColor does not touch.
        setToolbarForegroundColor(gui_customization_foreground_color);

        // Hide left item
        hideToolbarHomeButton();

        // MdcApp title
        setToolbarTitle(R.string.app_name);

    }

    /**
     * Replaces any earlier listener; with null, left and right clicks are ignored because both
     * call sites check for it.
     */
    public void setToolbarOnButtonClickListener(OnButtonClickListener listener) {
        mOnButtonClickListener = listener;
    }

    public void setToolbarOnClickListener(OnToolbarClickListener listener) {
        mOnToolbarClickListener = listener;
    }

    public void onToolbarOptionsItemSelected(MenuItem item) {
        // Only logs; no menu item is handled here.
        Logger.d(TAG, "onOptionsItemSelected: {}", item);
    }

    public void setToolbarForegroundColor(int color) {

        if (!chkToolbar())
            return;

        Logger.d(TAG, "setForegroundColor: {}", color);
        // Saving first matters because leftToolbarSet below rebuilds the custom left icon through
        // getToolbarForegroundColor, which reads this stored value. Right buttons that are already
        // built keep their old tint until rightToolbarSet runs again.
        AppGuiCustomization.getInstance().setToolbarForegroundColor(ColorHelper.getHexColor(color));

        // Colorize toolbar
        colorizeToolbar(color);

        // Refresh the left item icon with the new color
        if (mCurrentLeftMenuItem != null)
            leftToolbarSet(mCurrentLeftMenuItem);

        // Update title
        if (mToolbarTxtTitle != null)
            mToolbarTxtTitle.setTextColor(color);

        // Update subtitle
        if (mToolbarTxtSubtitle != null)
            mToolbarTxtSubtitle.setTextColor(color);

    }

    public int getToolbarForegroundColor() {
        Logger.d(TAG, "getToolbarForegroundColor");
        // Returns the stored value, not a color read from the views.
        return AppGuiCustomization.getInstance().getToolbarForegroundColor();
    }

    public void setToolbarBackgroundColor(int color, int status_bar_style) {

        if (!chkToolbar())
            return;

        Logger.d(TAG, "setBackgroundColor: {}, {}", color, status_bar_style);

        // Get the current foreground color
        int current_foreground_color = AppGuiCustomization.getInstance().getToolbarForegroundColor();

        // Update color
        String hex_color = ColorHelper.getHexColor(color);
        // The color is saved as hex in the singleton. The AUTO style chosen below reads
        // getToolbarBackgroundColor from AppGuiCustomization, not this argument.
        AppGuiCustomization.getInstance().setPrimaryColor(hex_color);

        // Update app bar and toolbar background
        if (mAppBarLayout != null)
            mAppBarLayout.setBackgroundColor(color);

        // Not null here: chkToolbar passing means init found the toolbar.
        mToolbar.setBackgroundColor(color);

        // Colorize toolbar
        colorizeToolbar(current_foreground_color);

        // Set statusbar style (always derived from the background color)
        setStatusbarStyle(STATUSBAR_STYLE_AUTO);

    }

    public void setStatusbarStyle(int status_bar_style) {

        if (!chkToolbar())
            return;

        switch (status_bar_style) {
            case STATUSBAR_STYLE_DARK:
                StatusBarHelper.setIconStyle(mMdcBaseActivity, StatusBarIconStyle.DARK);
                break;
            case STATUSBAR_STYLE_LIGHT:
                StatusBarHelper.setIconStyle(mMdcBaseActivity, StatusBarIconStyle.LIGHT);
                break;
            case STATUSBAR_STYLE_NO_CHANGE:
                break;
            default:
                // Reached by AUTO and by any unlisted code. The stored background is tested with
                // ColorHelper.isColorDark at 0.35: a dark background gets LIGHT icons and a light
                // one gets DARK icons, so the icons stay readable.
                int current_color = getToolbarBackgroundColor();

                if (ColorHelper.isColorDark(current_color, 0.35)) {
                    StatusBarHelper.setIconStyle(mMdcBaseActivity, StatusBarIconStyle.LIGHT);
                } else {
                    StatusBarHelper.setIconStyle(mMdcBaseActivity, StatusBarIconStyle.DARK);
                }
        }
    }

    public int getStatusbarStyle() {
        // Has no chkToolbar gate, so it works without a toolbar; AUTO is never returned, and a
        // null style maps to NO_CHANGE.
        StatusBarIconStyle style = StatusBarHelper.getIconStyle(mMdcBaseActivity);

        if (style != null) {
            return (style == StatusBarIconStyle.LIGHT) ? STATUSBAR_STYLE_LIGHT : STATUSBAR_STYLE_DARK;
        }

        return STATUSBAR_STYLE_NO_CHANGE;

    }

    public int getStatusbarSize() {
        // Height comes from StatusBarHelper, in whatever unit it returns.
        return StatusBarHelper.getHeight(mMdcBaseActivity);
    }

    public int getToolbarBackgroundColor() {
        Logger.d(TAG, "getBackgroundColor");
        return AppGuiCustomization.getInstance().getToolbarBackgroundColor();
    }

    public void setToolbarVisible(boolean visible) {

        if (!chkToolbar())
            return;

        // Hide toolbar
        mToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);

        // Hide container
        if (mAppBarLayout != null)
            mAppBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

        // Hide parent container
        ViewParent parent = mToolbar.getParent();

        // The toolbar's direct parent may be an AppBarLayout other than mAppBarLayout, or the same
        // one; hiding it too removes the whole header area.
        if (parent instanceof AppBarLayout) {
            AppBarLayout app_bar_layout = (AppBarLayout) parent;
            app_bar_layout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        // Tells the activity the header size changed so it can lay out its content again.
        mMdcBaseActivity.onLayoutChanged();

    }

    public String getToolbarTitle() {

        if (!chkToolbar())
            return null;

        Logger.d(TAG, "getToolbarTitle");
        String toolbar_title = null;

        // Reads the support action bar title, not the custom TextView. With no action bar, or when
        // getTitle returns null and toString throws inside the try, the result stays null.
        try {
            ActionBar ab = mMdcBaseActivity.getSupportActionBar();
            if (ab != null)
                toolbar_title = ab.getTitle().toString();
        } catch (Exception e) {
            //do nothing
        }

        return toolbar_title;
    }

    public void setToolbarTitle(CharSequence title) {

        if (!chkToolbar())
            return;

        Logger.d(TAG, "setToolbarTitle: {}", title);
        try {
            ActionBar ab = mMdcBaseActivity.getSupportActionBar();
            if (ab != null)
                ab.setTitle(title);
        } catch (Exception e) {
            //do nothing
        }

        // The action bar title is set even for an empty value, but the custom TextView is hidden
        // for null or "" and shown with the text otherwise.
        if (mToolbarTxtTitle != null) {
            if (!StringUtils.isEmpty(title)) {
                mToolbarTxtTitle.setText(title);
                mToolbarTxtTitle.setVisibility(View.VISIBLE);
            } else {
                mToolbarTxtTitle.setVisibility(View.GONE);
            }
        }

    }

    public void setToolbarTitle(int title) {

        if (!chkToolbar())
            return;

        Logger.d(TAG, "setToolbarTitle: {}", title);
        // Resolves the resource id to text and delegates; an unknown id makes getString throw
        // Resources.NotFoundException.
        this.setToolbarTitle(mMdcBaseActivity.getResources().getString(title));
    }

    public void setToolbarSubtitle(CharSequence subtitle) {

        if (!chkToolbar())
            return;

        Logger.d(TAG, "setToolbarSubtitle: {}", subtitle);
        // Written to the Toolbar's own subtitle and to the custom TextView, which is hidden for
        // null or empty text as in setToolbarTitle.
        mToolbar.setSubtitle(subtitle);
        if (mToolbarTxtSubtitle != null) {
            if (!StringUtils.isEmpty(subtitle)) {
                mToolbarTxtSubtitle.setText(subtitle);
                mToolbarTxtSubtitle.setVisibility(View.VISIBLE);
            } else {
                mToolbarTxtSubtitle.setVisibility(View.GONE);
            }
        }
    }

    public String getSidebarDefinition() {
        // The "guisidebardef" config value; an empty string means no sidebar.
        String  side_bar_definiton = AppConfig.getInstance().getStringValue("guisidebardef");
        Logger.d(TAG, "getSidebarDefinition()\n{}", side_bar_definiton);
        return side_bar_definiton;
    }

    public boolean isSideBarEnabled() {
        // Any non-empty definition enables the sidebar; its contents are not examined here.
        return !getSidebarDefinition().isEmpty();
    }

    public boolean isSidebarOpen() {

        if (!chkToolbar())
            return false;

        Logger.d(TAG, "isSidebarOpen");

        boolean opened = false;

        // Without a drawer in the layout the answer is false.
        if (mDrawer != null)
            opened = mDrawer.isDrawerOpen(GravityCompat.START);

        return opened;

    }

    public void closeSidebar() {

        if (!chkToolbar())
            return;

        Logger.d(TAG, "closeSidebar");

        // chkToolbar only proves a toolbar exists. On layouts without R.id.dlRoot, mDrawer is null
        // and nothing is done.
        if (mDrawer != null)
            mDrawer.closeDrawer(GravityCompat.START);

    }

    public void showSidebar() {

        if (!chkToolbar())
            return;

        Logger.d(TAG, "showSidebar");

        // Opens the start-side drawer; nothing happens on layouts without R.id.dlRoot.
        if (mDrawer != null)
            mDrawer.openDrawer(GravityCompat.START);

    }

    public void hideToolbarSidebarIndicator(boolean visible) {

        if (!chkToolbar())
            return;

        Logger.d(TAG, "hideToolbarSidebarIndicator({})", visible);

        // Acts only while the indicator is on, so repeated calls do nothing. It locks the drawer
        // closed so a swipe cannot open it, and `visible` decides whether home-as-up stays
        // enabled; leftReset passes false.
        if ((mDrawer != null) && mToggle.isDrawerIndicatorEnabled()) {

            // Set drawer indicator false
            mToggle.setDrawerIndicatorEnabled(false);
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            ActionBar ab = mMdcBaseActivity.getSupportActionBar();

            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(visible);
                ab.setHomeButtonEnabled(visible);
                try {
                    // An exception from this call is swallowed; the two settings above have
                    // already taken effect.
                    ab.setDefaultDisplayHomeAsUpEnabled(visible);
                } catch (Exception e) {
                    //do nothing
                }
            }
        }
    }

    public void showToolbarSidebarIndicator() {

        if (!chkToolbar())
            return;

        Logger.d(TAG, "showToolbarSidebarIndicator");

        if (mDrawer != null) {
            // Test if the side bar definition exists
            if (isSideBarEnabled()) {

                // Reset drawer indicator
                mToggle.setDrawerIndicatorEnabled(false);
                // First returns to the same disabled, locked state that
                // hideToolbarSidebarIndicator leaves, with home-as-up off, and only then turns the
                // indicator on. The toggle therefore starts from a known state whatever was shown
                // before.
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                ActionBar ab = mMdcBaseActivity.getSupportActionBar();

                if (ab != null) {
                    // Disable previous items
                    ab.setDisplayHomeAsUpEnabled(false);
                    ab.setHomeButtonEnabled(false);
                    try {
                        ab.setDefaultDisplayHomeAsUpEnabled(false);
                    } catch (Exception e) {
                        //do nothing
                    }
                }

                // Drawer
                mToggle.setDrawerIndicatorEnabled(true);
                // Unlocking lets the user swipe the drawer open as well as tap the indicator.
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                // Set drawer indicator false
                mToggle.setDrawerIndicatorEnabled(false);
                // No sidebar definition: the drawer stays locked closed and shows no indicator
                // even though the layout contains it.
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }

    }

    public void hideToolbarHomeButton() {

        if (!chkToolbar())
            return;

        Logger.d(TAG, "hideToolbarHomeButton");

        ActionBar ab = mMdcBaseActivity.getSupportActionBar();

        if (ab != null) {

            // Disable home button
            ab.setDisplayHomeAsUpEnabled(false);
            // Only the flags are cleared; the home-as-up drawable and the default flag stay as
            // they were.
            ab.setHomeButtonEnabled(false);

        }
    }

    public void showToolbarHomeButton(Drawable drawable) {

        if (!chkToolbar())
            return;

        // A null drawable makes updateHomeButtonIcon fall back to the default indicator.
        Logger.d(TAG, "showToolbarHomeButton({})", drawable);

        ActionBar ab = mMdcBaseActivity.getSupportActionBar();

        if (ab != null) {

            // Add icon
            updateHomeButtonIcon(drawable);

            // Enabled
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            try {
                ab.setDefaultDisplayHomeAsUpEnabled(true);
            } catch (Exception e) {
                //do nothing
            }
        }
    }

    public void setSidebarLayoutListener(DrawerCallback drawerCallback) {

        if (!chkToolbar())
            return;

        // Saved only when a toolbar exists; calls made without one drop the callback.
        mDrawerCallback = drawerCallback;
    }

    public void updateStatusBarColor() {

        if (!chkToolbar())
            return;

        // Runs on every drawer slide frame through onDrawerSlide and re-applies the primary color
        // to the activity.
        AppGuiCustomization.getInstance().applyPrimaryColor(mMdcBaseActivity);

    }

    public void rightToolbarSet(ArrayList<ActionMenuDesc> menu_items) {
        if (!chkToolbar())
            return;

        // rightReset clears the old buttons through OSUiThread.run, queued before the additions
        // below.
        rightReset();

        if (menu_items != null) {
            for (final ActionMenuDesc desc : menu_items) {
                // Each button is built and added inside OSUiThread.run. The loop variable is
                // final, so each click handler keeps its own item.
                OSUiThread.run(() -> {

                    // Inflated without a parent; the layout params are supplied when it is added
                    // at the end.
                    LinearLayout ll = (LinearLayout) mInflater.inflate(R.layout.top_bar_action_button, null);
                    ImageView    im = ll.findViewById(R.id.icon);
                    TextView     tv = ll.findViewById(R.id.title);

                    ll.setPadding((int)mMdcBaseActivity.getResources().getDimension(R.dimen.top_bar_action_padding),
                                  0,
                                  (int)mMdcBaseActivity.getResources().getDimension(R.dimen.top_bar_action_padding),
                                  0);

                    ll.setClickable(true);

                    ll.setOnClickListener(v -> {
                        // The listener is read at click time, so a listener set later still
                        // receives clicks.
                        if (mOnButtonClickListener != null) {
                            mOnButtonClickListener.onRightButtonClick(desc.getButtonId());
                        }
                    });

                    boolean icon_exists = false;

                    // Set icon
                    if ((desc.getIcon() != null) && (!desc.getIcon().isEmpty())) {
                        icon_exists = true;
                        // Tinted with the foreground color stored at build time.
                        Drawable icon = UiHelper.getFontIconDrawable(mMdcBaseActivity, desc.getIcon(), (int) mMdcBaseActivity.getResources().getDimension(R.dimen.top_bar_action_icon_size), getToolbarForegroundColor());
                        im.setImageDrawable(icon);
                        im.setVisibility(View.VISIBLE);
                    }

                    // Show title
                    if (!icon_exists) {  // Note: we show the text only when icon is not provided
                        if ((desc.getTitle() != null) && (!StringUtils.isEmpty(desc.getTitle()))) {
                            tv.setText(desc.getTitle());
                            tv.setTextColor(getToolbarForegroundColor());
                            tv.setVisibility(View.VISIBLE);
                        }
                    }

                    // The width wraps the content, while the height is fixed by
                    // top_bar_action_size.
                    LinearLayout.LayoutParams params_action = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) mMdcBaseActivity.getResources().getDimension(R.dimen.top_bar_action_size));
                    params_action.setMarginEnd((int) mMdcBaseActivity.getResources().getDimension(R.dimen.top_bar_action_margin));

                    // Buttons are appended in list order, each followed by the configured end
                    // margin.
                    mToolbarLLAction.addView(ll, params_action);
                });
            }
        }
    }

    public void leftToolbarSet(final ActionMenuDesc menu_item) {

        if (!chkToolbar())
            return;

        Logger.d(TAG, "leftToolbarSet({})", menu_item);

        // A null item or a null or empty icon clears the left slot; leftReset also resets
        // mLeftButtonId, so left clicks stop being reported.
        if ((menu_item == null) || (menu_item.getIcon() == null) || (menu_item.getIcon().isEmpty())) {
            // Left button is not set (Reset)
            leftReset();
            return;
        }

        // Handle sidebar / NO sidebar
        if ((menu_item.getIcon() != null) && (menu_item.getIcon().equalsIgnoreCase(LEFT_MENU_ITEM_DRAWER))) {


            // Reset and indicator happen only when switching to the drawer from nothing or from a
            // custom icon, so repeated drawer requests do not rebuild it. mLeftButtonId stays at
            // Integer.MIN_VALUE, so indicator taps are not reported as left-button clicks.
            if ((mCurrentLeftMenuItem == null) || (!mCurrentLeftMenuItem.getIcon().equalsIgnoreCase(LEFT_MENU_ITEM_DRAWER))) {

                // Reset
                leftReset();

                // Sidebar indicator icon
                showToolbarSidebarIndicator();
            }

        } else { // Custom Home button

            Drawable icon = null;

            // Set icon
            if ((menu_item.getIcon() != null) && (!menu_item.getIcon().isEmpty())) {
                // The icon is known to be non-empty here because of the check at the top, so a
                // drawable is always requested.
                icon = UiHelper.getFontIconDrawable(mMdcBaseActivity, menu_item.getIcon(), (int) mMdcBaseActivity.getResources().getDimension(R.dimen.top_bar_action_icon_size), getToolbarForegroundColor());
            }

            // Coming from nothing or from the drawer needs a full reset and an enabled home
            // button; coming from another custom icon only swaps the drawable and keeps the home
            // button as it is.
            if ((mCurrentLeftMenuItem == null) || (mCurrentLeftMenuItem.getIcon().equalsIgnoreCase(LEFT_MENU_ITEM_DRAWER))){

                // Reset
                leftReset();

                // Set home button
                showToolbarHomeButton(icon);

            } else {

                // We replace simply the drawable
                updateHomeButtonIcon(icon);

            }

            // Remember the current item
            mLeftButtonId = menu_item.getButtonId();
        }

        // Remember the current item
        mCurrentLeftMenuItem = menu_item;

        // Colorize toolbar
        colorizeToolbar(getToolbarForegroundColor());

    }

    // ---------------------------------------------------------------------------------------------
    //  Utils
    //----------------------------------------------------------------------------------------------
    private boolean chkToolbar() {
        // mToolbarExist is set only in init, once a toolbar is found.
        return mToolbarExist;
    }

    private void init() {

        //------------------------------------
        // Elevation effect
        //------------------------------------
        try {

            // Apply the elevation only when the dimension is non-negative
            float elevation = mMdcBaseActivity.getResources().getDimension(R.dimen.top_bar_elevation);

            // A negative top_bar_elevation skips the animator. A missing R.id.toolbarlayout or a
            // view of another type throws, and the catch below swallows it.
            if (elevation >= 0.0f) {
                AppBarLayout mToolbarContainer = (AppBarLayout) mMdcBaseActivity.findViewById(R.id.toolbarlayout);
                StateListAnimator stateListAnimator = new StateListAnimator();
                // An empty state set matches every view state, so the elevation stays at this
                // value whatever the state.
                stateListAnimator.addState(new int[0], ObjectAnimator.ofFloat(mToolbarContainer, "elevation", elevation));
                mToolbarContainer.setStateListAnimator(stateListAnimator);
            }

        } catch (Throwable ex) { }

        //---------
        //  Toolbar
        //---------
        try {

            // If this is missing, mToolbarExist stays false and nearly every public method returns
            // early.
            mToolbar = (Toolbar) mMdcBaseActivity.findViewById(R.id.toolbar);

            if (mToolbar != null) {

                // Hide the original Toolbar
                mToolbar.setVisibility(View.GONE);
                mToolbarExist = true;


                // Show own layout inside the Toolbar
                mToolbarLayout = (LinearLayout) mInflater.inflate(R.layout.top_bar_main_layout, null);
                Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
                        Toolbar.LayoutParams.MATCH_PARENT,
                        Toolbar.LayoutParams.WRAP_CONTENT
                );
                layoutParams.gravity = Gravity.CENTER;
                mToolbarLayout.setLayoutParams(layoutParams);
                mToolbar.addView(mToolbarLayout);

                // Get title
                mToolbarTxtTitle = (TextView) mToolbarLayout.findViewById(R.id.txtTitle);
                mToolbarTxtTitle.setVisibility(View.GONE);

                // Get subtitle
                mToolbarTxtSubtitle = (TextView) mToolbarLayout.findViewById(R.id.txtSubtitle);
                mToolbarTxtSubtitle.setVisibility(View.GONE);

                // Get action buttons
                mToolbarLLAction = (LinearLayout) mToolbarLayout.findViewById(R.id.llActions);

                // After this call getSupportActionBar returns this toolbar's bar, which the title
                // and home-button methods use.
                mMdcBaseActivity.setSupportActionBar(mToolbar);

                if (mMdcBaseActivity.getSupportActionBar() != null) {
                    // At start the home-as-up state follows whether a sidebar definition exists.
                    mMdcBaseActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(isSideBarEnabled());
                }

                // The same default drawable that updateHomeButtonIcon restores when given null.
                mMdcBaseActivity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ab_as_home_up_indicator);
                mMdcBaseActivity.getSupportActionBar().setHomeButtonEnabled(isSideBarEnabled());

                // Toolbar click listener
                mToolbar.setOnClickListener(v -> {
                    Logger.d(TAG, "init() Toolbar onClick");
                    if(mOnToolbarClickListener != null){
                        mOnToolbarClickListener.onClick();
                    }
                });

            }

        } catch (Throwable ex) {
            //do nothing
        }

        // Find spacer
        try {
            // The same id used for the elevation animator above.
            mAppBarLayout = (AppBarLayout) mMdcBaseActivity.findViewById(R.id.toolbarlayout);
        } catch (Exception ex) {
            Logger.w(TAG, "Unable to find LinearLayout top bar spacer");
        }

        //---------------
        // Side Menu
        //---------------
        try {
            // The toggle is built only when the layout has this DrawerLayout.
            mDrawer = (DrawerLayout) mMdcBaseActivity.findViewById(R.id.dlRoot); // if this exists we have sidebar in the layout

            if (mDrawer != null) {

                // Drawer toggle bound to the toolbar
                mToggle = new ActionBarDrawerToggleExt(
                        mMdcBaseActivity,
                        mDrawer,
                        mToolbar,
                        R.string.navigation_drawer_open,
                        R.string.navigation_drawer_close);

                // Sync to match the icon with the drawer states
                mToggle.syncState();

                // ----------------------------
                //  Custom OnDrawer Listener
                //-----------------------------
                mToggle.setOnActionBarDrawerToggleListener(new ActionBarDrawerToggleExt.OnActionBarDrawerToggleListener() {

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                        // Saved before the status bar update and the callback, so both run after
                        // the field holds this frame's offset.
                        mDrawerSlideOffset = slideOffset;
                        updateStatusBarColor();

                        if (mDrawerCallback != null) {
                            mDrawerCallback.onSlide(drawerView, slideOffset);
                        }
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        if (mDrawerCallback != null) {
                            mDrawerCallback.onOpened(drawerView);
                        }
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        if (mDrawerCallback != null) {
                            mDrawerCallback.onClosed(drawerView);
                        }
                    }
                });

                // ---------------------------------
                //  Custom OnToolbarNavigationClick
                //----------------------------------

                mToggle.setToolbarNavigationClickListener(v -> {
                    // Navigation taps go to onLeftButtonClick, which reports only a custom left
                    // button.
                    onLeftButtonClick();
                });

                // Add listener
                mDrawer.addDrawerListener(mToggle);

                // Update Side bar / left button
                showToolbarSidebarIndicator();

            }
        } catch (Throwable e) {
            // do nothing
        }
    }

    private void onLeftButtonClick() {
        // Notify only when a custom left button is set
        if ((mOnButtonClickListener != null) && (mLeftButtonId > Integer.MIN_VALUE)) {
            mOnButtonClickListener.onLeftButtonClick(mLeftButtonId);
        }
    }

    private void leftReset() {

        if (!chkToolbar())
            return;

        // State is cleared first, then the indicator is turned off with the drawer locked and
        // home-as-up disabled, then the home button flags are cleared.
        mLeftButtonId = Integer.MIN_VALUE;
        mCurrentLeftMenuItem = null;
        hideToolbarSidebarIndicator(false);
        hideToolbarHomeButton();
    }

    private void rightReset() {
        // The id list is cleared at once, while the view removal is queued on the UI thread.
        mRightButtonIds.clear();

        OSUiThread.run(() -> {
            // Clean action buttons
            if (mToolbarLLAction != null) {
                mToolbarLLAction.removeAllViews();  // clean top bar
            }
        });
    }

    private void updateHomeButtonIcon(final Drawable icon) {

        if (!chkToolbar())
            return;

        ActionBar ab = mMdcBaseActivity.getSupportActionBar();

        if (ab != null) {

            // Add icon
            if (icon != null) { // Update icon
                // With null, the default indicator drawable is restored instead.
                ab.setHomeAsUpIndicator(icon);
            } else { // Reset icon
                ab.setHomeAsUpIndicator(R.drawable.ab_as_home_up_indicator);
            }
        }
    }

    private void colorizeToolbar(int toolbar_force_foreground_color) {

        try {
            // Called after each change that can reset icon tint, with the foreground passed in;
            // any failure in the helper is swallowed.
            ColorizedToolbarHelper.colorizeToolbar(mToolbar, toolbar_force_foreground_color, mMdcBaseActivity);
        } catch (Throwable e) {
            //do nothing
        }
    }

} // [Class] MdcToolbarAndSidebarManager
