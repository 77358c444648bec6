package com.belsaro.android.lib.db;

/**
 * Unchecked exception for database errors raised by this package.
 */
public class SQLException extends RuntimeException {

    /**
     * Fixed serial version; changing it stops older serialized instances from being read back.
     */
    private static final long serialVersionUID = 1L;

    public SQLException() {
        super();
    }

    public SQLException(final String message) {
        super(message);
    }

    public SQLException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public SQLException(final Throwable cause) {
        super(cause);
    }
}
