package com.belsaro.android.lib.util;

import org.apache.commons.io.FilenameUtils;

/**
 * File name and path helpers working on strings, with '/' as separator (as on Android). Paths may
 * carry a protocol ("file://", "assets://"), which {@link #removeProtocol(String)} strips.
 */
public class FileNameUtils {

    private static final String TAG = "GLIB_FILE_NAME_UTILS";

    public static final char SEPARATOR = '/';

    private FileNameUtils() {
        // Prevent class instantiation
    }

    /**
     * @return the extension after the last dot of the file name, without the dot; "" when there is
     * none ("a/b.c/file" gives ""), null for null
     */
    public static String getExtension(final String fileName) {
        if (fileName == null) {
            return null;
        }
        final int extensionIndex = indexOfExtension(fileName);
        return extensionIndex < 0 ? "" : fileName.substring(extensionIndex + 1);
    }

    /**
     * @return the file name without path and extension: "/a/b/bundle.js" gives "bundle"
     */
    public static String getBaseName(final String fileName) {
        final String name = getName(fileName);
        if (name == null) {
            return null;
        }
        final int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * @return the file name without its path: "/a/b/bundle.js" gives "bundle.js"
     */
    public static String getName(final String fileName) {
        if (fileName == null) {
            return null;
        }
        return fileName.substring(indexOfLastSeparator(fileName) + 1);
    }

    /**
     * @return the folder part including the trailing separator: "/a/b/c.txt" gives "/a/b/", a
     * bare name gives ""
     */
    public static String getFullPath(final String fileName) {
        if (fileName == null) {
            return null;
        }
        return fileName.substring(0, indexOfLastSeparator(fileName) + 1);
    }

    /**
     * @return the folder part without the trailing separator: "/a/b/c.txt" gives "/a/b", a file in
     * the root ("/c.txt") gives "/", a bare name gives ""
     */
    public static String getPath(final String fileName) {
        if (fileName == null) {
            return null;
        }
        final int index = indexOfLastSeparator(fileName);
        if (index < 0) {
            return "";
        }
        if (index == 0) {
            return String.valueOf(SEPARATOR);
        }
        return fileName.substring(0, index);
    }

    /**
     * @return true when the file's extension equals (ignoring case) one of the given extensions;
     * a null or empty array matches only a file without extension
     */
    public static boolean isExtension(final String fileName, final String[] extensions) {
        if (fileName == null) {
            return false;
        }
        final String extension = getExtension(fileName);
        if (extensions == null || extensions.length == 0) {
            return extension.isEmpty();
        }
        for (String candidate : extensions) {
            if (candidate != null && extension.equalsIgnoreCase(candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Normalizes a path: double separators, "." and ".." segments are resolved and backslashes
     * become '/'. "/a/./b/../c.txt" gives "/a/c.txt". A path whose ".." would climb above its
     * root gives null, so callers can reject it.
     */
    public static String normalize(final String fileName) {
        if (fileName == null) {
            return null;
        }
        return FilenameUtils.normalize(fileName, true);
    }

    /**
     * Removes a leading protocol: "file:///data/x" gives "/data/x", "file:/data/x" gives
     * "/data/x", "assets://www/x" gives "www/x". Strings without protocol are returned as they are.
     */
    public static String removeProtocol(final String uri) {
        if (uri == null) {
            return null;
        }
        final int colon = uri.indexOf(':');
        if (colon <= 0 || !isScheme(uri.substring(0, colon))) {
            return uri;
        }
        String path = uri.substring(colon + 1);
        if (path.startsWith("///")) {
            // "file:///data" -> "/data"
            path = path.substring(2);
        } else if (path.startsWith("//")) {
            // "assets://www/x" -> "www/x"
            path = path.substring(2);
        }
        return path;
    }

    /**
     * @return the path with a leading separator: "x/y" gives "/x/y", "/x/y" stays as it is, null
     * or "" gives "/"
     */
    public static String startWithSeparator(final String path) {
        if (path == null || path.isEmpty()) {
            return String.valueOf(SEPARATOR);
        }
        if (path.charAt(0) == SEPARATOR || path.charAt(0) == '\\') {
            return path;
        }
        return SEPARATOR + path;
    }

    private static boolean isScheme(final String s) {
        // A single letter is a Windows drive ("C:"), not a protocol
        if (s.length() < 2 || !Character.isLetter(s.charAt(0))) {
            return false;
        }
        for (int i = 1; i < s.length(); i++) {
            final char c = s.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '+' && c != '-' && c != '.') {
                return false;
            }
        }
        return true;
    }

    private static int indexOfLastSeparator(final String fileName) {
        return Math.max(fileName.lastIndexOf(SEPARATOR), fileName.lastIndexOf('\\'));
    }

    private static int indexOfExtension(final String fileName) {
        final int extensionPos = fileName.lastIndexOf('.');
        final int lastSeparator = indexOfLastSeparator(fileName);
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }
}
