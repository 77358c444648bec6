/*
 * Stand-in for the MDC server: the binary framing of the /syncserver* commands as the app writes them with
 * java.io.DataOutputStream (writeUTF strings, big-endian ints, gzip blocks) and the command header string
 * "<CMD>-<appversion>-SYV:<protocol>-<area>-<debug>-<deviceId>-<lang>" (network/client/MdcHttpHeader).
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

final class Wire {

    private Wire() {
    }

    /** The command header the app sends first in every binary request. */
    static final class Header {
        final String raw;
        final String command;
        final String appVersion;
        final String protocol;
        final String area;
        final String debug;
        final String deviceId;
        final String lang;

        private Header(String raw, String command, String appVersion, String protocol, String area, String debug,
                       String deviceId, String lang) {
            this.raw = raw;
            this.command = command;
            this.appVersion = appVersion;
            this.protocol = protocol;
            this.area = area;
            this.debug = debug;
            this.deviceId = deviceId;
            this.lang = lang;
        }

        /**
         * Splits on '-'. Only the app version has its dashes replaced by the app, so the fixed fields are taken
         * from both ends and whatever is left in the middle is the area.
         */
        static Header parse(String raw) throws IOException {
            String[] p = raw.split("-", -1);
            if (p.length < 7 || !p[2].startsWith("SYV:")) throw new IOException("bad command header: " + raw);
            int n = p.length;
            String area = String.join("-", Arrays.copyOfRange(p, 3, n - 3));
            return new Header(raw, p[0], p[1], p[2].substring(4), area, p[n - 3], p[n - 2], p[n - 1]);
        }

        @Override
        public String toString() {
            return command + " area=" + area + " device=" + deviceId + " lang=" + lang;
        }
    }

    static DataInputStream in(byte[] body) {
        return new DataInputStream(new ByteArrayInputStream(body));
    }

    /** Big-endian ints, as DataInputStream.readInt reads them. */
    static byte[] ints(int... values) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bos);
        for (int v : values) out.writeInt(v);
        out.flush();
        return bos.toByteArray();
    }

    /** Reads an int length followed by that many bytes of gzip data, and returns them unzipped. */
    static byte[] readGzipBlock(DataInputStream in) throws IOException {
        byte[] zipped = new byte[in.readInt()];
        in.readFully(zipped);
        try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            return gz.readAllBytes();
        }
    }

    static byte[] gzip(byte[] plain) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            gz.write(plain);
        }
        return bos.toByteArray();
    }
}
