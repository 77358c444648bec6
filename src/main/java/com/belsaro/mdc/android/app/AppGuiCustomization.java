/*
 * Resolves the app's GUI colors, toolbar title and tinted toolbar icons from string settings in
 * AppConfig. Each color getter passes the trimmed setting and a color resource default to
 * ColorHelper.parseColor. Setters write the setting back, and the reset methods write an empty
 * string. The apply methods push the resolved colors onto an activity's toolbar or view tree and
 * swallow any failure. One lazily created instance holds the App context used for every resource
 * lookup.
 */
package com.belsaro.mdc.android.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;

public class AppGuiCustomization implements AppConfig.ParamsKeys {

	private static final int STATUS_BAR_MIN_ALPHA = 30;
	private static final int STATUS_BAR_MAX_ALPHA = 190;

	/**
	 * Set in _init from App.getInstance(); every getColor, getString and getDrawable call in this
	 * class goes through it.
	 */
	private Context mContext = null;

	private static AppGuiCustomization instance = null;
	private AppGuiCustomization() {
		_init(true);
	}
	private void _init(boolean firstInit) {
		mContext = App.getInstance();
	}

	public static AppGuiCustomization getInstance() {
		if (instance == null) instance = new AppGuiCustomization();
		return instance;
	}

	/**
	 * Errors are swallowed, so an activity whose toolbar lookup fails keeps its current
	 * background.
	 */
	public void applyPrimaryColor(MdcBaseActivity mdcBaseActivity) {
		try {
			mdcBaseActivity.getMdcToolbarAndSidebar().setToolbarBackgroundColor(getToolbarBackgroundColor(), 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Tints from the activity's root view down; any Throwable, such as from a failing root view
	 * lookup, leaves the views unchanged.
	 */
	public void applyAccentColor(final MdcBaseActivity mdcBaseActivity) {
		try {
			applyAccentColor(mdcBaseActivity.getRootView());
		} catch(Throwable t) {}
	}

	public void applyAccentColor(final View view) {
		try {
			ColorHelper.applyAccentColor(view, getAccentColor());
		} catch(Throwable t) {}
	}

	private boolean isOverridePrimaryColor() {
		String s = StringUtils.trim(AppConfig.getInstance().getStringValue("guicustomactionbarcolor"));
		return !s.isEmpty();
	}


	/**
	 * White is the fallback passed to parseColor, not a color resource as in the other getters.
	 */
	public int getSeparatorBarColor() {
		return ColorHelper.parseColor(StringUtils.trim(AppConfig.getInstance().getStringValue("guicustomseparatorbarcolor")), Color.WHITE);
	}
	
	/**
	 * Selected thumbnail borders reuse the separator bar color, so changing
	 * guicustomseparatorbarcolor changes both.
	 */
	public int getThumbnailBorderSelectedColor() {
		return getSeparatorBarColor();
	}
	

	/**
	 * Failures to store are printed and not rethrown, so callers get no signal that the value was
	 * lost.
	 */
	public void setToolbarForegroundColor(String color) {
		try {
			AppConfig.getInstance().setValue("guicustomtoolbarforegroundcolor", color);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void resetToolbarForegroundColor() {
		setToolbarForegroundColor("");
	}

	/**
	 * A non-empty guicustomtoolbarforegroundcolor wins. Otherwise guicustomdarkactionbaricon > 0
	 * selects the dark resource, else the light one stays; for example, an empty color with a dark
	 * flag of 1 gives top_bar_dark_foreground_color. A non-empty string is parsed with the light
	 * color as fallback, and the dark flag is not read on that path.
	 */
	public int getToolbarForegroundColor() {
		int defaultColor = mContext.getColor(R.color.top_bar_light_foreground_color);

		boolean isDarkActionBarIcons;

		String toolbarForegroundColorString = StringUtils.trim(AppConfig.getInstance().getStringValue("guicustomtoolbarforegroundcolor"));
		if (!toolbarForegroundColorString.isEmpty()) {
			return ColorHelper.parseColor(toolbarForegroundColorString, defaultColor);

		} else {
			try {
				// A failing int lookup leaves the light default in place.
				isDarkActionBarIcons = AppConfig.getInstance().getIntValue("guicustomdarkactionbaricon", 0) > 0;
				if (isDarkActionBarIcons)
					defaultColor = mContext.getColor(R.color.top_bar_dark_foreground_color);

			} catch (Exception e) {
			}
		}

		return defaultColor;
	}



	/**
	 * Toolbar background, primary color and navigation selected item color all read
	 * guicustomactionbarcolor and differ only in their resource default, so setPrimaryColor
	 * changes all three.
	 */
	public int getToolbarBackgroundColor() {
		int defaultColor = mContext.getColor(R.color.top_bar_background_color);
		return ColorHelper.parseColor(StringUtils.trim(AppConfig.getInstance().getStringValue("guicustomactionbarcolor")), defaultColor);
	}

	public void setPrimaryColor(String color) {
		try {
			AppConfig.getInstance().setValue("guicustomactionbarcolor", color);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void resetPrimaryColor() {
		setPrimaryColor("");
	}

	public int getPrimaryColor() {
		int defaultColor = mContext.getColor(R.color.color_primary);
		return ColorHelper.parseColor(StringUtils.trim(AppConfig.getInstance().getStringValue("guicustomactionbarcolor")), defaultColor);
	}


	public int getNavigationMenuSelectedItemColor() {
		int defaultColor = mContext.getResources().getColor(com.belsaro.mdc.android.R.color.navigation_menu_selected_item_color);
		return ColorHelper.parseColor(StringUtils.trim(AppConfig.getInstance().getStringValue("guicustomactionbarcolor")), defaultColor);
	}

	public void setAccentColor(String color) {
		try {
			AppConfig.getInstance().setValue("guicustomaccentcolor", color);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void resetAccentColor() {
		setAccentColor("");
	}
	
	public int getAccentColor() {
		int defaultColor = mContext.getColor(R.color.color_accent);
		return ColorHelper.parseColor(StringUtils.trim(AppConfig.getInstance().getStringValue("guicustomaccentcolor")), defaultColor);
	}





	/**
	 * The resource wins whenever it resolves to a non-zero value. Only a zero resource (fully
	 * transparent black) falls back to the primary color passed through ColorHelper.getDarkerColor
	 * with 5.
	 */
	public int getNavigationDrawerHeaderBackgroundColor() {
		int defaultColor = mContext.getResources().getColor(R.color.app_left_menu_header_background);
		if (defaultColor != 0) return defaultColor;
		return ColorHelper.getDarkerColor(getPrimaryColor(), 5);
	}

	/**
	 * Starts from app_name and replaces it with the trimmed guicustomactionbartitle when that is
	 * non-empty. An exception returns whatever title was assigned last, possibly the empty string.
	 */
	public String getActionBarTitle() {
		String title = "";
		try {
			title = mContext.getString(R.string.app_name);
			String tempTitle = StringUtils.trim(AppConfig.getInstance().getStringValue("guicustomactionbartitle"));
			if (tempTitle.length() > 0) title = tempTitle;
		} catch (Exception ignored) {}
		return title;
	}


	/**
	 * Returns null if building the filter throws, and setColorFilter then receives null.
	 */
	private PorterDuffColorFilter getToolbarButtonColorFiter() {
		PorterDuffColorFilter colorFilter = null;
		try {
			colorFilter = new PorterDuffColorFilter(getToolbarForegroundColor(), PorterDuff.Mode.MULTIPLY);
		} catch (Exception e) {
			Logger.e(e);
		}
		return colorFilter;
	}

	/**
	 * If the drawable loads but tinting throws, the untinted icon is still returned; if loading
	 * fails, null is returned.
	 */
	public Drawable getMenuIconSave() {
		Drawable icon = null;
		try {
			icon = mContext.getResources().getDrawable(com.belsaro.mdc.android.R.drawable.ab_save);
			icon.setColorFilter(getToolbarButtonColorFiter());
		} catch (Exception ignored) {
		}
		return icon;
	}



	/**
	 * Inner (non-static) class, so instances need an enclosing AppGuiCustomization. It pairs a
	 * bitmap with a flag marking it as a customized value.
	 */
	public class BitmapCustomization {
		private boolean customizedValue = false;
		private Bitmap value = null;

		public BitmapCustomization(boolean customizedValue, Bitmap value) {
			this.customizedValue = customizedValue;
			this.value = value;
		}

		public boolean isCustomizedValue() {
			return customizedValue;
		}

		public void setCustomizedValue(boolean customizedValue) {
			this.customizedValue = customizedValue;
		}

		public Bitmap getValue() {
			return value;
		}

		public void setValue(Bitmap value) {
			this.value = value;
		}

	}
}
