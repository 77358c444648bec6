package com.belsaro.mdc.android.app;

import android.util.Log;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;

import java.util.Locale;

public class AppLang {
	
	public static final String TAG = "APP_LANG";
	
	private static AppLang instance = null;
	private AppLang() {
	}
	public static AppLang getInstance() {
		if (instance == null) instance = new AppLang();
		return instance;
	}

	public boolean isOverrideDefaultLang() {
		String lang = AppConfig.getInstance().getStringValue("localizationlang");
		Logger.d(TAG, "isOverrideDefaultLang() {}", lang);
		// Empty, DEVICE or AUTO (any case) all mean "follow the device language".
		return !lang.isEmpty() && !lang.equalsIgnoreCase("DEVICE") && !lang.equalsIgnoreCase("AUTO");
	}
	
	/** 
	 * @return Return the current language.
	 * If the current language is empty, DEVICE or AUTO, return the default device language
	 */
	public String getLang() {
		// Is DEVICE?, Try to compute the default device language code
		String lang = AppConfig.getInstance().getStringValue("localizationlang");
		if (lang.isEmpty() || lang.equalsIgnoreCase("DEVICE") || lang.equalsIgnoreCase("AUTO")) {
			// The device language is lower-cased so later comparisons and resource lookups get a
			// consistent form.
			lang = StringUtils.trim(Locale.getDefault().getLanguage()).toLowerCase();
		}
		Log.d(TAG, "getLang " + lang);
		return lang;
	}
	
	/** set the current lang
	 * @param lang the new lang
	 * @return true if the lang has been modified
	 */
	public boolean setLang(String lang) {
		Log.d(TAG, "setLang " + lang);
		lang = StringUtils.trim(lang);
		String _lang = AppConfig.getInstance().getStringValue("localizationlang");
		// A blank value is never stored, and a change of case alone is not treated as a change.
		if (!lang.isEmpty() && !lang.equalsIgnoreCase(_lang)) {
			AppConfig.getInstance().setValue("localizationlang", lang);
			return true;
		}
		return false;
	}

	
	/**
	 * @return the last Lang
	 */
	public String getLastLang() {
		return AppConfig.getInstance().getStringValue("lastdevicelang");
	}
	
	/** set the last (device) lang
	 * @param lang (as Locale language)
	 * @return true if the lang has been modified
	 */
	public boolean setLastLang(String lang) {
		lang = StringUtils.trim(lang);
		String _lang = AppConfig.getInstance().getStringValue("lastdevicelang");
		// Same rules as setLang: a blank value or a case-only difference returns false and stores
		// nothing.
		if (!lang.isEmpty() && !lang.equalsIgnoreCase(_lang)) {
			AppConfig.getInstance().setValue("lastdevicelang", lang);
			return true;
		}
		return false;
	}
	
	/**
	 * @return the available language resources
	 */
	public String getLangResources() {
		return AppConfig.getInstance().getStringValue("localizationresources");
	}	

}
