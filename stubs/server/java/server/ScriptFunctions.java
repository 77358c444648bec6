/*
 * Stand-in for the MDC server: the server script functions the app runs with CMD_FUNCTION (the task id names the
 * function, the body is its argument, usually JSON). A function is a file functions/<taskId>.json in the data
 * folder saying what it does with "op":
 *   echo     {"op":"echo"}: answers {function, user, area, body (parsed when JSON), serverTimeUtc}
 *   sum      {"op":"sum", "items":"<array in the body>", "value":["<field>", ...]}: for each element of the
 *            array the product of the named fields (or the element itself when it is a number); answers
 *            {count, total, min, max}
 *   lookup   {"op":"lookup", "table":"<table of the area>"}: the rows of that table (as sent with a sync) whose
 *            columns equal every member of the body object; answers {table, count, rows[{column:value}]}
 *   uploads  {"op":"uploads"}: the magicdata rows the user has uploaded with syncs, filtered like lookup;
 *            answers {count, rows[...]}
 * Optional "areas": [...] limits a function to those areas. Answer codes: 140 done (text = the JSON result),
 * 141 failed (text = {"error": reason}): unknown function, bad body, failing op.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import server.SyncText.Row;
import server.SyncText.Table;

import static server.Store.arr;
import static server.Store.str;

final class ScriptFunctions {

    static final int DONE = 140;
    static final int FAILED = 141;

    /** The answer of a function: code and text. */
    static final class Result {
        final int code;
        final String text;

        Result(int code, String text) {
            this.code = code;
            this.text = text;
        }
    }

    private static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;

        Failure(String message) {
            super(message);
        }
    }

    private final Store store;
    private final SyncData data;

    ScriptFunctions(Store store, SyncData data) {
        this.store = store;
        this.data = data;
    }

    File functionFile(String taskId) {
        return new File(new File(store.dataDir, "functions"), Store.safeName(taskId) + ".json");
    }

    Result run(String taskId, String body, Store.User user, String area) {
        try {
            File file = functionFile(taskId);
            if (taskId == null || taskId.isEmpty() || !file.isFile()) throw new Failure("Unknown function: " + taskId);
            JsonObject def = Store.readObject(file);
            if (def.has("areas") && !Store.contains(arr(def, "areas"), area)) {
                throw new Failure("Function " + taskId + " is not available in area " + area);
            }
            JsonElement result;
            String op = str(def, "op");
            switch (op) {
                case "echo":
                    result = echo(taskId, body, user, area);
                    break;
                case "sum":
                    result = sum(def, body);
                    break;
                case "lookup":
                    result = lookup(def, body, area);
                    break;
                case "uploads":
                    result = uploads(body, user);
                    break;
                default:
                    throw new Failure("Function " + taskId + " has an unknown op: " + op);
            }
            return new Result(DONE, Router.GSON.toJson(result));
        } catch (Failure | IOException e) {
            JsonObject err = new JsonObject();
            err.addProperty("error", e.getMessage());
            return new Result(FAILED, err.toString());
        }
    }

    private static JsonElement parse(String body) {
        try {
            return body == null || body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body);
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonObject bodyObject(String body) throws Failure {
        JsonElement e = parse(body);
        if (e == null || !e.isJsonObject()) throw new Failure("The body is not a JSON object");
        return e.getAsJsonObject();
    }

    private JsonElement echo(String taskId, String body, Store.User user, String area) {
        JsonObject out = new JsonObject();
        out.addProperty("function", taskId);
        out.addProperty("user", user.name());
        out.addProperty("area", area);
        JsonElement parsed = parse(body);
        if (parsed != null) out.add("body", parsed);
        else out.addProperty("body", body);
        out.addProperty("serverTimeUtc", System.currentTimeMillis());
        return out;
    }

    private JsonElement sum(JsonObject def, String body) throws Failure {
        JsonObject in = bodyObject(body);
        String itemsKey = str(def, "items");
        if (!in.has(itemsKey) || !in.get(itemsKey).isJsonArray()) throw new Failure("The body has no array \"" + itemsKey + "\"");
        JsonArray fields = arr(def, "value");
        double total = 0;
        Double min = null;
        Double max = null;
        int count = 0;
        for (JsonElement item : in.getAsJsonArray(itemsKey)) {
            double v;
            try {
                if (item.isJsonPrimitive()) {
                    v = item.getAsDouble();
                } else if (item.isJsonObject() && fields.size() > 0) {
                    v = 1;
                    for (JsonElement f : fields) {
                        JsonElement x = item.getAsJsonObject().get(f.getAsString());
                        if (x == null || x.isJsonNull()) throw new Failure("Element " + count + " has no \"" + f.getAsString() + "\"");
                        v *= x.getAsDouble();
                    }
                } else {
                    throw new Failure("Element " + count + " is not a number");
                }
            } catch (NumberFormatException | UnsupportedOperationException | IllegalStateException e) {
                throw new Failure("Element " + count + " is not a number");
            }
            total += v;
            min = min == null ? v : Math.min(min, v);
            max = max == null ? v : Math.max(max, v);
            count++;
        }
        JsonObject out = new JsonObject();
        out.addProperty("count", count);
        out.addProperty("total", total);
        if (min != null) {
            out.addProperty("min", min);
            out.addProperty("max", max);
        }
        return out;
    }

    private JsonElement lookup(JsonObject def, String body, String area) throws Failure, IOException {
        JsonObject filter = bodyObject(body);
        String tableName = str(def, "table");
        JsonArray rows = new JsonArray();
        boolean found = false;
        for (Table t : data.tables(area)) {
            if (!t.name.equalsIgnoreCase(tableName)) continue;
            found = true;
            for (String key : filter.keySet()) {
                if (t.column(key) < 0) throw new Failure("Table " + tableName + " has no column " + key);
            }
            for (Row row : t.rows) {
                if (row.op == SyncText.OP_DELETE) continue;
                JsonObject r = new JsonObject();
                for (Map.Entry<String, String> e : t.asMap(row).entrySet()) r.addProperty(e.getKey(), e.getValue());
                if (matches(r, filter)) rows.add(r);
            }
        }
        if (!found) throw new Failure("Area " + area + " has no table " + tableName);
        JsonObject out = new JsonObject();
        out.addProperty("table", tableName);
        out.addProperty("count", rows.size());
        out.add("rows", rows);
        return out;
    }

    private JsonElement uploads(String body, Store.User user) throws Failure {
        JsonObject filter = bodyObject(body);
        JsonArray rows = new JsonArray();
        for (JsonElement e : data.magicData(user.name())) {
            if (matches(e.getAsJsonObject(), filter)) rows.add(e);
        }
        JsonObject out = new JsonObject();
        out.addProperty("count", rows.size());
        out.add("rows", rows);
        return out;
    }

    /** Every member of the filter equals the row's value of that name (compared as text). */
    private static boolean matches(JsonObject row, JsonObject filter) {
        for (String key : filter.keySet()) {
            String want = filter.get(key).isJsonPrimitive() ? filter.get(key).getAsString() : filter.get(key).toString();
            String have = null;
            for (String k : row.keySet()) {
                if (k.equalsIgnoreCase(key)) have = str(row, k);
            }
            if (!want.equals(have)) return false;
        }
        return true;
    }
}
