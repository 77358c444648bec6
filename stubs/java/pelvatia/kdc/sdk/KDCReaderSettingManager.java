/*
 * Stand-in for KDCReaderSettingManager of the vendor's KDC barcode reader SDK, one of the SDK types
 * that the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

import java.util.EnumSet;

/**
 * The on/off settings of one reader. Thread-safe: connection threads and the caller's thread read
 * and change them.
 */
class KDCReaderSettingManager {

    enum Setting {
        /** Commands may be sent (always set, except on a VSP service link before activation). */
        ACTIVATED,
        /** The connection type follows the device being connected. */
        AUTO_CONNECTION_MODE,
        /** Attached/detached USB readers are connected to automatically. */
        AUTO_USB_RECONNECTION,
        /** The reader is configured again after a reconnection. */
        REINITIALIZATION_PROCESS
    }

    private final EnumSet<Setting> settings = EnumSet.noneOf(Setting.class);

    synchronized void add(Setting setting) {
        if (setting != null)
            settings.add(setting);
    }

    synchronized void remove(Setting setting) {
        if (setting != null)
            settings.remove(setting);
    }

    synchronized boolean exist(Setting setting) {
        return setting != null && settings.contains(setting);
    }
}
