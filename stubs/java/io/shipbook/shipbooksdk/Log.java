/*
 * Stand-in for io.shipbook.shipbooksdk.Log of the ShipBook remote logging SDK, which no public
 * registry serves: each call stores the line locally through ShipBook (see ShipBook.java).
 */
package io.shipbook.shipbooksdk;

public final class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        ShipBook.append("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        ShipBook.append("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        ShipBook.append("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        ShipBook.append("E", tag, msg);
    }
}
