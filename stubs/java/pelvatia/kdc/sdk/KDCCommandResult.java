/*
 * Stand-in for KDCCommandResult of the vendor's KDC barcode reader SDK, one of the SDK types that
 * the first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

import java.nio.charset.StandardCharsets;

/**
 * The reply to one {@link KDCCommand}. Until a reply arrives the status is false and the raw
 * result is empty, so callers can read both without checking for null.
 */
class KDCCommandResult {
    private final KDCCommand command;
    private volatile boolean status;
    private volatile boolean completed;
    private volatile byte[] rawResult = new byte[0];

    KDCCommandResult(KDCCommand command) {
        this.command = command;
    }

    KDCCommand getCommand() {
        return command;
    }

    /** True when the reader acknowledged the command. */
    boolean getStatus() {
        return status;
    }

    /** True once a reply (acknowledged or not) arrived. */
    boolean isCompleted() {
        return completed;
    }

    /** The reply's payload; empty when there was none. */
    byte[] getRawResult() {
        return rawResult;
    }

    /** The payload as text, without trailing CR/LF; null when the command failed. */
    String getResult() {
        if (!status)
            return null;
        String text = new String(rawResult, StandardCharsets.ISO_8859_1);
        int end = text.length();
        while (end > 0 && (text.charAt(end - 1) == '\r' || text.charAt(end - 1) == '\n'))
            end--;
        return text.substring(0, end);
    }

    void setResult(boolean status, byte[] payload) {
        this.rawResult = payload == null ? new byte[0] : payload;
        this.status = status;
        this.completed = true;
    }
}
