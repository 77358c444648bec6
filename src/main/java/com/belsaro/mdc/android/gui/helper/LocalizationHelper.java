package com.belsaro.mdc.android.gui.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.belsaro.android.lib.log.Logger;

import java.util.Locale;

/**
 * This <code>LocalizationHelper</code> manage localization languages.
 */
public class LocalizationHelper {

	public static final String TAG = LocalizationHelper.class.getSimpleName();

	private LocalizationHelper() {
	}


	/**
	 * Apply a new language for whole application.
	 *
	 * @param context Current context.
	 * @param language Language to apply.
	 */
	public static Context applyLanguageContext(Context context, String language) {

		try {
			// A language such as "it" gives a locale with no country.
			Locale locale = new Locale(language);

			Resources resources = context.getResources();
			Configuration configuration = resources.getConfiguration();
			DisplayMetrics displayMetrics = resources.getDisplayMetrics();
			// Default locale is set before the resource update so that formatting follows the new
			// language too.
			Locale.setDefault(locale);
			configuration.locale = locale;
			resources.updateConfiguration(configuration, displayMetrics);

			if (isAtLeastSdkVersion(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)) {

				//Reprocess update with new attribute
				resources.updateConfiguration(configuration, displayMetrics);

				// the created configuration context is not used, the given context is returned
				configuration.setLocale(locale);
				context.createConfigurationContext(configuration);
			}
		}
		catch(Exception e) {
			Logger.e(TAG, e, "applyLanguageContext");
		}

		return context;
	}


   private static boolean isAtLeastSdkVersion(int sdkVersionCode) {
	   return Build.VERSION.SDK_INT >= sdkVersionCode;
   }



}
