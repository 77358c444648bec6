/*
 * Stand-in for the MDC server: reads a multipart/form-data body (RFC 7578) as the app's HTTP client writes it
 * for the media upload (/syncservermediamps): text fields and one file part per request.
 */
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class Multipart {

    /** One part: its field name, the file name when it is a file, and its bytes. */
    static final class Part {
        final String name;
        final String fileName;
        final byte[] data;

        Part(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** The parts by field name, in body order. */
    final Map<String, Part> parts = new LinkedHashMap<>();

    private Multipart() {
    }

    /** A text field, trimmed; "" when absent. */
    String field(String name) {
        Part p = parts.get(name);
        return p == null ? "" : p.text().trim();
    }

    Part part(String name) {
        return parts.get(name);
    }

    /**
     * Parses the body.
     *
     * @param contentType the request's Content-Type, which names the boundary
     * @throws IOException when it is not multipart/form-data or the body does not follow it
     */
    static Multipart parse(String contentType, byte[] body) throws IOException {
        String ct = contentType == null ? "" : contentType;
        if (!ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            throw new IOException("not multipart/form-data: " + ct);
        }
        String boundary = param(ct, "boundary");
        if (boundary.isEmpty()) throw new IOException("no boundary in " + ct);
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlfDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);

        Multipart m = new Multipart();
        int at = indexOf(body, delimiter, 0);
        if (at < 0) throw new IOException("boundary not found in the body");
        int pos = at + delimiter.length;
        while (true) {
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') return m; // closing delimiter
            pos = skipLineEnd(body, pos);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (headersEnd < 0) throw new IOException("part without a header end");
            String headers = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
            int dataStart = headersEnd + 4;
            int dataEnd = indexOf(body, crlfDelimiter, dataStart);
            if (dataEnd < 0) throw new IOException("part without a closing boundary");
            String disposition = "";
            for (String h : headers.split("\r\n")) {
                int colon = h.indexOf(':');
                if (colon > 0 && h.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition")) {
                    disposition = h.substring(colon + 1).trim();
                }
            }
            String name = param(disposition, "name");
            if (name.isEmpty()) throw new IOException("part without a name: " + headers);
            String fileName = disposition.contains("filename=") ? param(disposition, "filename") : null;
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            m.parts.put(name, new Part(name, fileName, data));
            pos = dataEnd + crlfDelimiter.length;
        }
    }

    /** A parameter of a header value (name="x" or name=x); "" when absent. */
    private static String param(String header, String key) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq <= 0 || !p.substring(0, eq).trim().equalsIgnoreCase(key)) continue;
            String v = p.substring(eq + 1).trim();
            if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
            return v;
        }
        return "";
    }

    private static int skipLineEnd(byte[] b, int pos) {
        if (pos < b.length && b[pos] == '\r') pos++;
        if (pos < b.length && b[pos] == '\n') pos++;
        return pos;
    }

    private static int indexOf(byte[] b, byte[] seq, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - seq.length; i++) {
            for (int j = 0; j < seq.length; j++) {
                if (b[i + j] != seq[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
