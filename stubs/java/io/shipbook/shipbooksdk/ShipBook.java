/*
 * Stand-in for the ShipBook remote logging SDK (io.shipbook:shipbooksdk), which no public
 * registry serves. Instead of sending log lines to the ShipBook service it keeps them locally:
 * the latest lines in memory and, once start() has been called, every line appended to
 * <app files dir>/shipbook/<appId>.log. Only the members the app calls are provided.
 */
package io.shipbook.shipbooksdk;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

public final class ShipBook {

    private static final String FOLDER_NAME = "shipbook";
    private static final int MAX_MEMORY_LINES = 1000;

    private static final Object LOCK = new Object();
    private static final ArrayDeque<String> sLines = new ArrayDeque<>();

    private static File sLogFile = null;
    private static String sUser = "";
    // Number of lines at the tail of sLines not yet written to the file
    private static int sPendingLines = 0;

    private ShipBook() {
    }

    /**
     * Start the (local) log session of the application; lines logged before are written then.
     */
    public static void start(Application application, String appId, String appKey) {
        // appKey is never read here and nothing is sent anywhere, whereas the ShipBook SDK uses
        // appId and appKey to identify the app to its logging service.
        synchronized (LOCK) {
            final File folder = new File(application.getFilesDir(), FOLDER_NAME);
            if (!folder.exists()) folder.mkdirs();
            sLogFile = new File(folder, sanitize(appId) + ".log");
            append("I", "ShipBook", "session started for app " + appId);
        }
    }

    /**
     * Tag the following lines with the user
     */
    public static void registerUser(String userId) {
        synchronized (LOCK) {
            sUser = userId != null ? userId : "";
            append("I", "ShipBook", "user registered: " + sUser);
        }
    }

    /**
     * End the user session: the following lines carry no user
     */
    public static void logout() {
        synchronized (LOCK) {
            append("I", "ShipBook", "user logout: " + sUser);
            sUser = "";
        }
    }

    /**
     * Store one line, called by {@link Log}
     */
    static void append(String severity, String tag, String msg) {
        synchronized (LOCK) {
            final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            final String line = time + " " + severity + "/" + tag + " [" + sUser + "] " + msg;
            sLines.addLast(line);
            sPendingLines++;
            while (sLines.size() > MAX_MEMORY_LINES) {
                sLines.removeFirst();
            }
            sPendingLines = Math.min(sPendingLines, sLines.size());
            flush();
        }
    }

    private static void flush() {
        if (sLogFile == null || sPendingLines == 0) return;
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(sLogFile, true), StandardCharsets.UTF_8)) {
            int skip = sLines.size() - sPendingLines;
            for (String line : sLines) {
                if (skip-- > 0) continue;
                writer.write(line);
                writer.write('\n');
            }
            sPendingLines = 0;
        } catch (IOException e) {
            // The lines stay in memory and are written with the next one
            android.util.Log.w("ShipBook", "unable to write " + sLogFile + ": " + e.getMessage());
        }
    }

    private static String sanitize(String name) {
        final String value = name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        return value.isEmpty() ? "app" : value;
    }
}
