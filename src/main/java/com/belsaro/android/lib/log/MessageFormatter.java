/*
 * Turns a tag and a text with parameters into the final log tag and message for Logger, using
 * static settings that Logger sets: a tag prefix and flags for pretty printing, package names and
 * source file names. getFormattedMessage first substitutes params into the text, then optionally
 * reads a stack frame for caller details, and finally either wraps everything in a bordered
 * multi-line block or prefixes it with class and method. All state is static and has no
 * synchronization, so a settings change applies to every later message.
 */
package com.belsaro.android.lib.log;

import com.belsaro.android.lib.util.StringFormatUtils;
import com.belsaro.android.lib.util.StringUtils;

import java.util.StringTokenizer;

class MessageFormatter {
    // Whether or not log messages are pretty-printed
    private static boolean mPrettyPrint           = false;
    private static boolean mPrintPackageName      = false;
    private static boolean mPrintFileName         = false;

    // Log pretty-printed messages boundary length
    private static final int PRETTY_PRINT_BORDER_LEN  = 160;

    // Stores the prefix to append in front of tags
    private static String mTagPrefix = "";

    private MessageFormatter() {
        // Prevent class instantiation
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------------
    // SETTINGS
    // --------------------------------------------------------------------------------------------------------------------------------------------------------

    public static void setTagPrefix(String tagPrefix){
        MessageFormatter.mTagPrefix = tagPrefix;
    }

    public static String getTagPrefix(){
        return mTagPrefix;
    }

    public static void setPrettyPrint(boolean pprint){
        mPrettyPrint = pprint;
    }

    public static void setPrintPackageName(boolean printPackageName) {
        MessageFormatter.mPrintPackageName = printPackageName;
    }

    public static void setPrintSourceFileName(boolean printSourceFileName) {
        MessageFormatter.mPrintFileName = printSourceFileName;
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------------
    // PUBLIC FORMATTING
    // --------------------------------------------------------------------------------------------------------------------------------------------------------

    public static String getFormattedTag(String tag){
        // tag must be non-null. With prefix "APP", tag "NET" gives "APP_NET" and an empty tag
        // gives "APP"; with the default empty prefix, "NET" gives "_NET".
        if (tag.isEmpty()) {
            // Only uses prefix
            tag = MessageFormatter.getTagPrefix();
        }
        else
            // Append prefix
            tag = MessageFormatter.getTagPrefix() + "_" + tag;

        return tag;
    }

    public static String getFormattedMessage(boolean printCallerInfo, String text, final Object... params) {
        // Null params skips substitution; any non-null array, even an empty one, goes through
        // StringFormatUtils.format.
        if(params != null) {
            try {
                text = StringFormatUtils.format(text, params);
            }
            catch (Exception e) {
                // If formatting throws, the params are appended raw, the first after a space and
                // the rest after ", ", so "count" with params 1 and 2 becomes "count 1, 2".
                StringBuilder textBuilder = new StringBuilder(text);
                for (int i = 0, n = params.length; i < n; i++) {
                    if (i > 0)
                        textBuilder.append(", " + params[i]);
                    else
                        textBuilder.append(" " + params[i]);
                }
                text = textBuilder.toString();
            }
        }


        String className = "";
        String methodName = "";
        String fileName = "";

        if (printCallerInfo) {
            // Get class, line number and method name of the caller
            final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            // The frame index is fixed at 5 and clamped to the last element for shorter stacks, so
            // the frame reported depends on how many calls sit between the logging call and here;
            // adding or removing a delegating Logger overload shifts it.
            int callerIndex = stackTraceElements.length <= 5 ? stackTraceElements.length - 1 : 5;
            final StackTraceElement caller = stackTraceElements[callerIndex];

            if(MessageFormatter.mPrintPackageName)
                className = caller.getClassName();
            else {
                int indexOfDot = caller.getClassName().lastIndexOf('.');
                // Without package names the class name is cut after its last dot, so "a.b.Foo"
                // becomes "Foo"; a name with no dot is kept whole.
                className = indexOfDot > 0 ? caller.getClassName().substring(indexOfDot + 1) : caller.getClassName();
            }

            if(MessageFormatter.mPrintFileName)
                fileName = "(" + caller.getFileName() + ":" + caller.getLineNumber() + ")";

            methodName = caller.getMethodName();
        }

        // Without pretty printing the result is class, ".", method, a space and the text; with no
        // caller info both names are empty, so "hi" becomes ". hi". The file position only appears
        // in pretty mode.
        if (mPrettyPrint) {
            StringBuilder builder = new StringBuilder();
            builder.append("  " + '\n');
            builder.append(StringUtils.getStringOf('-', PRETTY_PRINT_BORDER_LEN));

            if (printCallerInfo) {
                builder.append('\n');
                builder.append("| CLASS..... : ").append(className);
                builder.append('\n');
                builder.append("| METHOD.... : ").append(methodName);
            }

            // This row is added whenever file names are enabled, but fileName only has content
            // when caller info was gathered.
            if (mPrintFileName) {
                builder.append('\n');
                builder.append("| FILE...... : ").append(fileName);
            }

            //prints multiline messages as parameter
            StringTokenizer st;

            boolean firstLine = true;
            // StringTokenizer treats consecutive newlines as one delimiter, so blank lines vanish:
            // "a", two newlines, "b" becomes "a" followed by a line of "|", a tab and "b".
            if (text.indexOf('\n') >= 0) {
                StringBuilder stringBuilder = new StringBuilder();
                st = new StringTokenizer(text, "\n");
                while (st.hasMoreTokens()) {
                    String token = st.nextToken();
                    if (firstLine) {
                        firstLine = false;
                        stringBuilder
                                .append(token);
                    } else {
                        stringBuilder
                                .append('\n')
                                .append("|\t")
                                .append(token);
                    }
                }
                text = stringBuilder.toString();
            }

            builder.append('\n');
            builder.append("| MESSAGE... :\n|\t").append(text);
            builder.append('\n');
            builder.append(StringUtils.getStringOf('-', PRETTY_PRINT_BORDER_LEN));

            return builder.toString();
        }
        else
            return className + "." + methodName + " " + text;
    }
}
