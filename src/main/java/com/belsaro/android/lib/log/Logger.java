/*
 * Static logging facade that sends every d, w and e call through MessageFormatter to build the
 * final tag and message from shared static settings. It then writes to android.util.Log when local
 * logging is on and to the ShipBook SDK when remote logging is on. startRemoteLog must succeed
 * before the session calls or the flag-gated remote writes do anything; only error calls with
 * remoteDebug set write remotely without it. The configuration methods only flip static flags held
 * here or in MessageFormatter, so a change affects all later calls from any thread. Remote writes
 * go through private helpers that catch SDK exceptions.
 */
package com.belsaro.android.lib.log;

import android.app.Application;
import android.util.Log;

import com.belsaro.android.lib.util.StringUtils;

import io.shipbook.shipbooksdk.ShipBook;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Map;

public class Logger {

    // Whether or not log messages are printed
    private static boolean mLocalLogEnabled = true;
    /**
     * Only startRemoteLog assigns this, and only to true; nothing here resets it, so
     * stopRemoteLogSession ends the user session while remote writes continue.
     */
    private static boolean mRemoteLogEnabled = false;

    private Logger() {
        // Prevent class instantiation
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------------
    // PUBLIC SETTINGS
    // --------------------------------------------------------------------------------------------------------------------------------------------------------

    public static void startRemoteLog(Application application, String shipbookAppId, String shipbookAppKey){
        // Both credentials must be non-blank after trimming; otherwise the SDK is not started and
        // the flag keeps its value, so an id of "  " leaves remote logging off without any
        // message.
        if(!StringUtils.trim(shipbookAppId).isEmpty() && !StringUtils.trim(shipbookAppKey).isEmpty()) {
            ShipBook.start(application, shipbookAppId, shipbookAppKey);
            // The flag is set only after start returns, so if start throws, remote logging stays
            // off.
            mRemoteLogEnabled = true;
        }
    }

    public static void startRemoteLogSession(String user){
        // Ignored until startRemoteLog has enabled remote logging, so the call order is
        // startRemoteLog first, then the session calls.
        if (mRemoteLogEnabled)
            ShipBook.registerUser(user);
    }

    public static void stopRemoteLogSession(){
        if (mRemoteLogEnabled)
            ShipBook.logout();
    }

    /**
     * The prefix starts every formatted tag; spaces become underscores and letters are
     * upper-cased, so "my app" yields "MY_APP".
     */
    public static void setTagPrefix(String prefix) {
        // Initially set Tag prefix with passed value
        MessageFormatter.setTagPrefix(StringUtils.replace(prefix, " ", "_").toUpperCase());
    }

    public static void appendTagPrefix(String prefix) {
        // Append another Tag prefix with passed value
        prefix = StringUtils.replace(prefix, " ", "_").toUpperCase();
        // The underscore is added even when no prefix was set yet, so appending "ui" to the
        // default empty prefix gives "_UI", while appending it to "MY_APP" gives "MY_APP_UI".
        MessageFormatter.setTagPrefix(MessageFormatter.getTagPrefix() + "_" + prefix);
    }

    /**
     * These toggles only change MessageFormatter's static flags and take effect from the next
     * formatted message on.
     */
    public static void enablePrettyPrint() {
        MessageFormatter.setPrettyPrint(true);
    }

    public static void disablePrettyPrint() {
        MessageFormatter.setPrettyPrint(false);
    }

    /**
     * Package and file details come from the caller's stack frame, so they only carry content on
     * calls that pass printCallerInfo as true.
     */
    public static void enablePrintPackageName() {
        MessageFormatter.setPrintPackageName(true);
    }

    public static void disablePrintPackageName() {
        MessageFormatter.setPrintPackageName(false);
    }

    public static void enablePrintSourceFileName() {
        MessageFormatter.setPrintSourceFileName(true);
    }

    public static void disablePrintSourceFileName() {
        MessageFormatter.setPrintSourceFileName(false);
    }

    /**
     * Local output is on by default; turning it off leaves remote logging unchanged.
     */
    public static void enableLocalLog() {
        mLocalLogEnabled = true;
    }

    public static void disableLocalLog() {
        mLocalLogEnabled = false;
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------------
    // DEBUG
    // --------------------------------------------------------------------------------------------------------------------------------------------------------

    public static void d(final String text) {
        // Overloads without a tag pass an empty tag, so the formatted tag is the prefix alone, and
        // null params means the text is logged without substitution.
        d("", false, false, text, null);
    }

    /**
     * Java resolves two String arguments to d(tag, text), so d("x {}", "y") logs "y" under tag "x
     * {}"; this overload is only chosen when the extra arguments are not a single String.
     */
    public static void d(final String text, final Object... params) {
        d("", false, false, text, params);
    }

    public static void d(final String tag, final String text) {
        // Default we not print caller info
        d(tag, false, false, text, null);
    }

    public static void d(final String tag, final String text, final Object... params) {
        d(tag, false, false, text, params);
    }

    public static void d(final String tag, boolean printCallerInfo, final String text, final Object... params) {
        // Default we not print remote debug
        d(tag, printCallerInfo, false, text, params);
    }

    // PRIVATE
    private static void d(final String tag, boolean printCallerInfo, boolean remoteDebug, final String text, final Object... params) {
        // Define formatted log tag and message
        String formattedLogTag = MessageFormatter.getFormattedTag(tag);
        // Both strings are built before the flags are checked, so formatting cost is paid even
        // when local and remote output are off.
        String formattedLogMessage = MessageFormatter.getFormattedMessage(printCallerInfo, text, params);

        if (mLocalLogEnabled)
            Log.d(formattedLogTag, formattedLogMessage);

        // Every public d overload passes remoteDebug as false, so remote output here depends only
        // on mRemoteLogEnabled.
        if (mRemoteLogEnabled || remoteDebug)
            logRemoteDebug(formattedLogTag, formattedLogMessage);
    }


    // --------------------------------------------------------------------------------------------------------------------------------------------------------
    // WARNING
    // --------------------------------------------------------------------------------------------------------------------------------------------------------

    public static void w(final String tag, final String text, final Object... params) {
        // Default we not print caller info
        w(tag, false, text, params);
    }

    public static void w(final String tag, boolean printCallerInfo, final String text, final Object... params) {
        // Define formatted log tag and message
        String formattedLogTag = MessageFormatter.getFormattedTag(tag);
        String formattedLogMessage = MessageFormatter.getFormattedMessage(printCallerInfo, text, params);

        if (mLocalLogEnabled)
            Log.d(formattedLogTag, formattedLogMessage);

        // Remote output uses the SDK's warning level, and this path has no remoteDebug override.
        if (mRemoteLogEnabled)
            logRemoteWarning(formattedLogTag, formattedLogMessage);
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------------
    // ERROR
    // --------------------------------------------------------------------------------------------------------------------------------------------------------

    public static void e(final Throwable throwable) {
        // Throwable-only overloads pass an empty text and an empty but non-null params array, so
        // the formatter still runs on "".
        e("", throwable, false, "", new Object[] {});
    }

    public static void e(final String tag, final Throwable throwable) {
        e(tag, throwable, false, "", new Object[] {});
    }

    public static void e(final String tag, final Throwable throwable, boolean remoteDebug) {
        e(tag, throwable, remoteDebug, "", new Object[] {});
    }

    public static void e(final String tag, boolean remoteDebug, final String text) {
        // Null params means the text is logged as given, without placeholder substitution.
        e(tag, null, remoteDebug, text, null);
    }

    public static void e(final String tag, final String text, final Object... params) {
        e(tag, null, false, text, params);
    }

    public static void e(final String tag, final Throwable e, final String text, final Object... params) {
        e(tag, e, false, text, params);
    }

    public static void e(final String tag, final Throwable e, boolean remoteDebug, final String text, final Object... params) {
        // Define formatted log tag and message
        String formattedLogTag = MessageFormatter.getFormattedTag(tag);
        // Error messages never request caller info, so their non-pretty form starts with ". ".
        String formattedLogMessage = MessageFormatter.getFormattedMessage(false, text, params);

        // Log Exception
        if (mLocalLogEnabled) {
            if (e == null)
                Log.e(formattedLogTag, formattedLogMessage);
            else
                Log.e(formattedLogTag, formattedLogMessage, e);
        }

        // Log Exception - Remote
        if (mRemoteLogEnabled || remoteDebug) {
            // With a throwable, only its stack trace goes to the remote log and the formatted
            // message is left out of that entry.
            if (e == null)
                logRemoteErrorMessage(formattedLogTag, formattedLogMessage);
            else
                logRemoteError(formattedLogTag, e);
        }
    }


    // --------------------------------------------------------------------------------------------------------------------------------------------------------
    // =================================================================================
    // REMOTE LOG
    // =================================================================================
    // --------------------------------------------------------------------------------------------------------------------------------------------------------

    // DEBUG
    private static void logRemoteDebug(String tag, String msg) {
        // Each remote helper catches Exception and prints it, so an exception from the SDK call is
        // not rethrown into the caller's code.
        try {
            io.shipbook.shipbooksdk.Log.d(tag, msg);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    // INFO
    private static void logRemoteInfo(String tag, String msg){
        try {
            io.shipbook.shipbooksdk.Log.i(tag, msg);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    // WARNING
    private static void logRemoteWarning(String tag, String msg) {
        try {
            io.shipbook.shipbooksdk.Log.w(tag, msg);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    // ERROR
    private static void logRemoteError(String tag, Throwable e) {
        try {
            // Placeholder used if no throwable is passed.
            String exStr = "Exception is null";
            if(e != null){
                // Printing into a StringWriter captures the whole trace, including any cause
                // chain, as one string for the remote entry.
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                exStr = writer.toString();
            }

            io.shipbook.shipbooksdk.Log.e(tag, exStr);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    // ERROR - text only
    private static void logRemoteErrorMessage(String tag, String msg) {
        try {
            io.shipbook.shipbooksdk.Log.e(tag, msg);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------------
    // =================================================================================
    // UTILS
    // =================================================================================
    // --------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Returns the string representation of the given object, expanding arrays and maps.
     */
    private static String valueOf(Object obj) {
        // Primitive array types are tested before Object[] because an int[] is not an Object[];
        // other primitive arrays such as char[] or boolean[] fall through to String.valueOf. Maps
        // recurse through stringMapValue, so arrays and maps nested in map values are expanded
        // too.
        if (obj == null)
            return "null";

        if (obj instanceof byte[])
            return Arrays.toString((byte[]) obj);

        if (obj instanceof int[])
            return Arrays.toString((int[]) obj);

        if (obj instanceof long[])
            return Arrays.toString((long[]) obj);

        if (obj instanceof float[])
            return Arrays.toString((float[]) obj);

        if (obj instanceof double[])
            return Arrays.toString((double[]) obj);

        if (obj instanceof Object[])
            return Arrays.toString((Object[]) obj);

        if (obj instanceof Map)
            return stringMapValue((Map<?,?>)obj);

        return String.valueOf(obj);
    }

    /**
     * Returns the string representation of the {@code Map} containing String, Object pairs.
     */
    private static String stringMapValue(Map<?,?> map) {
        // size times 8 is only an initial capacity hint; the builder grows as needed.
        StringBuilder resultBuilder = new StringBuilder(map.size() * 8);
        resultBuilder.append("{");

        int i = 0;
        for(Map.Entry<?,?> entry : map.entrySet()) {

            // The counter puts a separator before every entry but the first; keys are appended as
            // they are while values go through valueOf, so key "a" mapped to new int[]{1, 2}
            // renders as {a:[1, 2]}.
            if(i++ > 0)
                resultBuilder.append(", ");
            resultBuilder.append(entry.getKey());
            resultBuilder.append(":");
            resultBuilder.append(valueOf(entry.getValue()));
        }

        resultBuilder.append("}");
        return resultBuilder.toString();
    }

}
