/*
 * Stand-in for LogUtils of the vendor's KDC barcode reader SDK, one of the SDK types that the first
 * commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

import android.util.Log;

import java.util.EnumSet;

/**
 * Debug logging of the SDK, switched on per category ({@link KDCReader#EnableDebug}). Nothing is
 * logged until a category is enabled; ALL_CATEGORY enables every category.
 */
class LogUtils {
    private static final String TAG = "LogUtils";

    private static final EnumSet<KDCConstants.DebugCategory> enabledCategories =
            EnumSet.noneOf(KDCConstants.DebugCategory.class);

    private LogUtils() {
    }

    static synchronized void enableDebugCategory(KDCConstants.DebugCategory category, boolean enable) {
        if (category == null)
            return;

        if (category == KDCConstants.DebugCategory.ALL_CATEGORY) {
            if (enable)
                enabledCategories.addAll(EnumSet.allOf(KDCConstants.DebugCategory.class));
            else
                enabledCategories.clear();
        } else if (enable) {
            enabledCategories.add(category);
        } else {
            enabledCategories.remove(category);
            enabledCategories.remove(KDCConstants.DebugCategory.ALL_CATEGORY);
        }
    }

    static synchronized boolean isDebugCategoryEnabled(KDCConstants.DebugCategory category) {
        return category != null && (enabledCategories.contains(category)
                || enabledCategories.contains(KDCConstants.DebugCategory.ALL_CATEGORY));
    }

    static void LOGD(KDCConstants.DebugCategory category, String tag, String message) {
        if (isDebugCategoryEnabled(category))
            Log.d(tag, "[" + category.name() + "] " + message);
    }
}
