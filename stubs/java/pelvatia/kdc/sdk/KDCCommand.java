/*
 * Stand-in for KDCCommand of the vendor's KDC barcode reader SDK, one of the SDK types that the
 * first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * One command for the reader: its name (ASCII), an optional argument and the terminator that
 * closes it. On the wire: name, argument, terminator. The default terminator is "\r"; setters
 * taking a number close it with "#" instead. Commands sent "without terminator" leave it out.
 */
class KDCCommand {
    static final String DEFAULT_TERMINATOR = "\r";
    /** Time to wait for the reply, in ms, unless setWaitTime says otherwise. */
    static final int DEFAULT_WAIT_TIME = 3000;

    private final String name;
    private final byte[] argument;
    private final byte[] rawCommand;
    private String terminator = DEFAULT_TERMINATOR;
    private int waitTime = DEFAULT_WAIT_TIME;

    KDCCommand(String name) {
        this(name, new byte[0]);
    }

    /** The flag goes out as '1' or '0'. */
    KDCCommand(String name, boolean flag) {
        this(name, flag ? "1" : "0");
    }

    /** The value goes out as decimal text. */
    KDCCommand(String name, int value) {
        this(name, Integer.toString(value));
    }

    KDCCommand(String name, String argument) {
        this(name, argument == null ? new byte[0] : argument.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** The date goes out as "yyMMddHHmmss". */
    KDCCommand(String name, Date date) {
        this(name, KDCConverter.FromDateTime(date));
    }

    /** A count (decimal text) followed by the text it counts. */
    KDCCommand(String name, int count, String data) {
        this(name, concat(Integer.toString(count).getBytes(StandardCharsets.US_ASCII),
                data == null ? new byte[0] : data.getBytes(StandardCharsets.ISO_8859_1)));
    }

    /** A count (decimal text) followed by the bytes it counts. */
    KDCCommand(String name, int count, byte[] data) {
        this(name, concat(Integer.toString(count).getBytes(StandardCharsets.US_ASCII),
                data == null ? new byte[0] : data));
    }

    /** A command given as raw bytes, sent as it is, with no terminator. */
    KDCCommand(byte[] raw) {
        this.name = null;
        this.argument = null;
        this.rawCommand = raw == null ? new byte[0] : raw.clone();
        this.terminator = "";
    }

    private KDCCommand(String name, byte[] argument) {
        this.name = name == null ? "" : name;
        this.argument = argument;
        this.rawCommand = null;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /** Replaces the terminator; returns this command so calls can be chained. */
    KDCCommand setTerminator(String terminator) {
        this.terminator = terminator == null ? "" : terminator;
        return this;
    }

    String getTerminator() {
        return terminator;
    }

    /** Sets the time to wait for the reply, in ms; returns this command. */
    KDCCommand setWaitTime(int waitTime) {
        this.waitTime = waitTime;
        return this;
    }

    int getWaitTime() {
        return waitTime;
    }

    String getName() {
        return name;
    }

    /** The command with its terminator. */
    byte[] getCommand() {
        return getCommand(true);
    }

    /** The command, with or without its terminator. */
    byte[] getCommand(boolean withTerminator) {
        if (rawCommand != null)
            return rawCommand.clone();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        out.write(nameBytes, 0, nameBytes.length);
        out.write(argument, 0, argument.length);
        if (withTerminator) {
            byte[] term = terminator.getBytes(StandardCharsets.US_ASCII);
            out.write(term, 0, term.length);
        }
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return rawCommand != null ? "raw[" + rawCommand.length + "]" : name;
    }
}
