package com.belsaro.mdc.android.util;

import com.belsaro.android.lib.util.StringUtils;

import java.util.Locale;

public class ReactUtil {

    private ReactUtil() {
        // Avoid class instantiation
    }

    /**
     * "My Module" becomes "my_module". Only spaces are replaced, and lowercasing follows the
     * default locale.
     */
    public static String normalizeModuleName(String moduleName) {
        // Sostituisce gli spazi con il simbolo "_"
        String newModuleName = StringUtils.replace(moduleName, " ", "_");
        // Imposta il nome del modulo in minuscolo
        newModuleName = newModuleName.toLowerCase( Locale.getDefault() );
        return newModuleName;
    }

}
