/*
 * Stand-in for the MDC server: the data text format of the data sync (/syncserver, commands CMD_SYNCDATA,
 * CMD_SYNCALLDATA, CMD_SYNCDATA_SEND_ONLY, CMD_TABGEN), as the app writes it (sync/OutputWriter,
 * app/AppSyncProcessDb.unloadMagicData) and reads it (sync/InputReader).
 *
 * Lines end with '\n'; fields are separated by "|?|"; a newline inside a value is written "$#!NL!#$".
 *   VERSION=2                 format version; from 2 on the text must end with a line "#!#!--END--!#!#"
 *   T=<table>                 starts a table block
 *   TF=<col>|?|<col>...       its columns
 *   RO=<op>                   operation of the rows that follow: 1 or 2 insert-or-update, 3 delete (0 in uploads)
 *   V=<value>|?|<value>...    one row, as many values as TF has columns
 *   CMD=DELETE_ALL            the app empties its data tables (CMD=UPDATE_APP <url> asks for an app update)
 * Uploads add LASTUPDATED=<serverlastupdated the app holds>, TH=<table>|?|<row count>, TFT= (column types),
 * TKF=/TKT= (key columns and types) and VK= (key values of the row before).
 *
 * The server's own table files (data/tables/<area>/*.txt) use the same lines; blank lines and lines starting
 * with '#' are comments there.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SyncText {

    static final String SEP = "|?|";
    static final String NEW_LINE = "$#!NL!#$";
    static final String END = "#!#!--END--!#!#";
    static final int VERSION = 2;

    static final int OP_UPSERT = 1;
    static final int OP_DELETE = 3;

    private SyncText() {
    }

    /** A row with the operation it was listed under. */
    static final class Row {
        final int op;
        final List<String> values;

        Row(int op, List<String> values) {
            this.op = op;
            this.values = values;
        }
    }

    /** A table block: name, columns, rows. */
    static final class Table {
        final String name;
        final List<String> columns;
        final List<Row> rows = new ArrayList<>();

        Table(String name, List<String> columns) {
            this.name = name;
            this.columns = columns;
        }

        int column(String name) {
            for (int i = 0; i < columns.size(); i++) {
                if (columns.get(i).equalsIgnoreCase(name)) return i;
            }
            return -1;
        }

        /** A row as column -> value. */
        Map<String, String> asMap(Row row) {
            Map<String, String> m = new LinkedHashMap<>();
            for (int i = 0; i < columns.size(); i++) m.put(columns.get(i), row.values.get(i));
            return m;
        }
    }

    /** One part of a download in order: a table block or a command (the text after CMD=). */
    static final class Item {
        final Table table;
        final String command;

        private Item(Table table, String command) {
            this.table = table;
            this.command = command;
        }

        static Item of(Table table) {
            return new Item(table, null);
        }

        static Item command(String command) {
            return new Item(null, command);
        }
    }

    /** What the app uploaded. */
    static final class Upload {
        int version;
        /** LASTUPDATED, the serverlastupdated value the app holds; "" when it has none. */
        String lastUpdated = "";
        final List<Table> tables = new ArrayList<>();

        Table table(String name) {
            for (Table t : tables) {
                if (t.name.equalsIgnoreCase(name)) return t;
            }
            return null;
        }
    }

    /** A fault in a text, with the line it is on. */
    static final class FormatException extends IOException {
        private static final long serialVersionUID = 1L;

        FormatException(String where, int line, String message) {
            super(where + ":" + line + ": " + message);
        }
    }

    // ------------------------------------------------------------------------------------------ values

    /** Splits on "|?|", keeping empty fields ("a|?|" gives "a" and ""), and turns "$#!NL!#$" back into '\n'. */
    static List<String> split(String line) {
        List<String> out = new ArrayList<>();
        int from = 0;
        while (true) {
            int at = line.indexOf(SEP, from);
            if (at < 0) {
                out.add(unescape(line.substring(from)));
                return out;
            }
            out.add(unescape(line.substring(from, at)));
            from = at + SEP.length();
        }
    }

    static String join(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) sb.append(SEP);
            sb.append(escape(values.get(i)));
        }
        return sb.toString();
    }

    static String escape(String value) {
        if (value == null) return "";
        return value.replace("\r\n", "\n").replace("\n", NEW_LINE);
    }

    static String unescape(String value) {
        return value.replace(NEW_LINE, "\n");
    }

    // ------------------------------------------------------------------------------------------ server files

    /** Reads one of the server's table files (strict: every row must fit its TF line). */
    static List<Item> parseFile(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return parse(text, file.getPath());
    }

    static List<Item> parse(String text, String where) throws FormatException {
        List<Item> items = new ArrayList<>();
        Table table = null;
        int op = -1;
        String[] lines = text.split("\n", -1);
        for (int n = 0; n < lines.length; n++) {
            String line = lines[n].endsWith("\r") ? lines[n].substring(0, lines[n].length() - 1) : lines[n];
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("VERSION=")) continue;
            if (line.startsWith("T=")) {
                table = new Table(line.substring(2).trim(), null);
                op = -1;
            } else if (line.startsWith("TF=")) {
                if (table == null) throw new FormatException(where, n + 1, "TF= before T=");
                if (!table.rows.isEmpty()) throw new FormatException(where, n + 1, "TF= after rows of " + table.name);
                Table withColumns = new Table(table.name, split(line.substring(3)));
                table = withColumns;
                items.add(Item.of(table));
            } else if (line.startsWith("RO=")) {
                if (table == null || table.columns == null) throw new FormatException(where, n + 1, "RO= before T= and TF=");
                try {
                    op = Integer.parseInt(line.substring(3).trim());
                } catch (NumberFormatException e) {
                    throw new FormatException(where, n + 1, "RO= is not a number");
                }
                if (op != 1 && op != 2 && op != OP_DELETE) throw new FormatException(where, n + 1, "RO= must be 1, 2 or 3");
            } else if (line.startsWith("V=")) {
                if (op < 0) throw new FormatException(where, n + 1, "V= before RO=");
                List<String> values = split(line.substring(2));
                if (values.size() != table.columns.size()) {
                    throw new FormatException(where, n + 1, "table " + table.name + ": " + values.size()
                            + " values for " + table.columns.size() + " columns");
                }
                table.rows.add(new Row(op, values));
            } else if (line.startsWith("CMD=")) {
                items.add(Item.command(line.substring(4).trim()));
            } else if (line.trim().equals(END)) {
                break;
            } else {
                throw new FormatException(where, n + 1, "unknown line: " + abbreviate(line));
            }
        }
        return items;
    }

    // ------------------------------------------------------------------------------------------ downloads

    /**
     * The download as the texts to send: one text when it holds at most {@code pageRows} rows, else one text per
     * page of {@code pageRows} rows (the first goes with the sync answer, the others with CMD_TABGEN steps). Every
     * text starts with VERSION=2, repeats T=, TF= and RO= for the block it continues and ends with the end marker.
     */
    static List<String> pages(List<Item> items, int pageRows) {
        int max = Math.max(1, pageRows);
        List<String> pages = new ArrayList<>();
        StringBuilder page = newPage();
        int rowsInPage = 0;
        for (Item item : items) {
            if (item.command != null) {
                page.append("CMD=").append(item.command).append('\n');
                continue;
            }
            Table t = item.table;
            if (t.rows.isEmpty()) continue;
            boolean headerWritten = false;
            int op = -1;
            for (Row row : t.rows) {
                if (rowsInPage == max) {
                    pages.add(endPage(page));
                    page = newPage();
                    rowsInPage = 0;
                    headerWritten = false;
                }
                if (!headerWritten) {
                    page.append("T=").append(t.name).append('\n');
                    page.append("TF=").append(String.join(SEP, t.columns)).append('\n');
                    headerWritten = true;
                    op = -1;
                }
                if (row.op != op) {
                    page.append("RO=").append(row.op).append('\n');
                    op = row.op;
                }
                page.append("V=").append(join(row.values)).append('\n');
                rowsInPage++;
            }
        }
        pages.add(endPage(page));
        return pages;
    }

    static int rowCount(List<Item> items) {
        int n = 0;
        for (Item item : items) {
            if (item.table != null) n += item.table.rows.size();
        }
        return n;
    }

    private static StringBuilder newPage() {
        return new StringBuilder("VERSION=").append(VERSION).append('\n');
    }

    private static String endPage(StringBuilder page) {
        return page.append(END).append('\n').toString();
    }

    // ------------------------------------------------------------------------------------------ uploads

    /**
     * Reads an upload. The app does not escape newlines inside the values it sends (magicdata.data may hold JSON
     * written over several lines), so a V= line continues on the following lines until it has as many fields as
     * TF has columns. Checks: every V= has as many values as TF has columns, VK= is the key of its row, and the
     * row count of TH= matches.
     */
    static Upload parseUpload(String text) throws FormatException {
        Upload up = new Upload();
        Map<String, Integer> declared = new LinkedHashMap<>();
        List<String> keyColumns = null;
        Table table = null;
        int op = -1;
        String[] lines = text.split("\n", -1);
        for (int n = 0; n < lines.length; n++) {
            String line = lines[n];
            if (line.isEmpty()) continue;
            if (line.startsWith("VERSION=")) {
                try {
                    up.version = Integer.parseInt(line.substring(8).trim());
                } catch (NumberFormatException e) {
                    throw new FormatException("upload", n + 1, "VERSION= is not a number");
                }
            } else if (line.startsWith("LASTUPDATED=")) {
                up.lastUpdated = line.substring(12).trim();
            } else if (line.startsWith("TH=")) {
                List<String> th = split(line.substring(3));
                try {
                    declared.put(th.get(0).toLowerCase(), th.size() > 1 ? Integer.parseInt(th.get(1).trim()) : 0);
                } catch (NumberFormatException e) {
                    throw new FormatException("upload", n + 1, "TH= row count is not a number");
                }
            } else if (line.startsWith("T=")) {
                table = new Table(line.substring(2).trim().toLowerCase(), new ArrayList<>());
                up.tables.add(table);
                keyColumns = null;
                op = -1;
            } else if (line.startsWith("TF=")) {
                if (table == null) throw new FormatException("upload", n + 1, "TF= before T=");
                table.columns.addAll(split(line.substring(3)));
            } else if (line.startsWith("TKF=")) {
                keyColumns = split(line.substring(4));
            } else if (line.startsWith("TFT=") || line.startsWith("TKT=")) {
                continue;
            } else if (line.startsWith("RO=")) {
                if (table == null) throw new FormatException("upload", n + 1, "RO= before T=");
                try {
                    op = Integer.parseInt(line.substring(3).trim());
                } catch (NumberFormatException e) {
                    throw new FormatException("upload", n + 1, "RO= is not a number");
                }
            } else if (line.startsWith("V=")) {
                if (table == null || op < 0) throw new FormatException("upload", n + 1, "V= before T= and RO=");
                StringBuilder joined = new StringBuilder(line.substring(2));
                List<String> values = split(joined.toString());
                while (values.size() < table.columns.size() && n + 1 < lines.length && !lines[n + 1].startsWith("VK=")) {
                    joined.append('\n').append(lines[++n]);
                    values = split(joined.toString());
                }
                if (values.size() != table.columns.size()) {
                    throw new FormatException("upload", n + 1, "table " + table.name + ": " + values.size()
                            + " values for " + table.columns.size() + " columns");
                }
                table.rows.add(new Row(op, values));
            } else if (line.startsWith("VK=")) {
                if (table == null || table.rows.isEmpty() || keyColumns == null) {
                    throw new FormatException("upload", n + 1, "VK= without a row and TKF=");
                }
                List<String> key = split(line.substring(3));
                Row row = table.rows.get(table.rows.size() - 1);
                List<String> expected = new ArrayList<>();
                for (String k : keyColumns) {
                    int i = table.column(k);
                    expected.add(i < 0 ? "" : row.values.get(i));
                }
                if (!expected.equals(key)) {
                    throw new FormatException("upload", n + 1, "VK= " + key + " is not the key " + expected + " of its row");
                }
            } else if (line.trim().equals(END)) {
                break;
            } else {
                throw new FormatException("upload", n + 1, "unknown line: " + abbreviate(line));
            }
        }
        for (Map.Entry<String, Integer> e : declared.entrySet()) {
            Table t = up.table(e.getKey());
            int got = t == null ? 0 : t.rows.size();
            if (got != e.getValue()) {
                throw new FormatException("upload", lines.length, "TH= announces " + e.getValue() + " rows of "
                        + e.getKey() + ", got " + got);
            }
        }
        return up;
    }

    private static String abbreviate(String line) {
        return line.length() > 60 ? line.substring(0, 60) + "..." : line;
    }

    static List<String> list(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }
}
