package com.belsaro.mdc.android.network.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.eventbus.NetworkChangeEvent;

import okhttp3.HttpUrl;

/**
 * Network helpers: the current connection type and the base URL of a request (the prefix that
 * the session refresh path is appended to when a request must be replayed).
 */
public class NetworkUtil {

    private static final String TAG = "NETWORK_UTIL";

    public static final int TYPE_NOT_CONNECTED = NetworkChangeEvent.NETWORK_STATUS_NOT_CONNECTED;
    public static final int TYPE_WIFI = NetworkChangeEvent.NETWORK_STATUS_WIFI;
    public static final int TYPE_MOBILE = NetworkChangeEvent.NETWORK_STATUS_MOBILE;

    private static final String SYNCSERVER_SEGMENT = "/syncserver";

    private NetworkUtil() {}

    /**
     * Returns TYPE_WIFI or TYPE_MOBILE for a connected network and TYPE_NOT_CONNECTED when there is
     * none. Wired networks (ethernet, VPN, ...) count as TYPE_WIFI, since they are neither metered
     * mobile data nor offline.
     */
    public static int getConnectivityStatus(Context context) {
        if (context == null) {
            return TYPE_NOT_CONNECTED;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return TYPE_NOT_CONNECTED;
        }

        // From API 23 (M) the capabilities of the active network decide. Older devices use only
        // the deprecated NetworkInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return TYPE_NOT_CONNECTED;
            }
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            if (capabilities != null) {
                // A connected network without internet capability counts as not connected.
                if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    return TYPE_NOT_CONNECTED;
                }
                // Cellular wins even when the network also has other transports.
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return TYPE_MOBILE;
                }
                return TYPE_WIFI;
            }
            // No capabilities known for the active network: fall back to the network info below.
        }

        // Reached below API 23, or when the active network reported no capabilities.
        return getStatusFromNetworkInfo(cm.getActiveNetworkInfo());
    }

    @SuppressWarnings("deprecation")
    private static int getStatusFromNetworkInfo(NetworkInfo activeNetwork) {
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return TYPE_NOT_CONNECTED;
        }
        switch (activeNetwork.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
            // DUN and HIPRI are cellular sub-types. Every other type counts as TYPE_WIFI.
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                return TYPE_MOBILE;
            default:
                return TYPE_WIFI;
        }
    }

    /**
     * Base URL of a request URL:
     * - the configured sync server URL when the request is addressed to it
     *   (e.g. "https://collect.example/area/bundle/x" gives "https://collect.example/area");
     * - otherwise the part before a "/syncserver" segment, if there is one;
     * - otherwise scheme, host and port ("https://host:8443").
     * Returns an empty string for a URL that cannot be parsed, which disables the session
     * refresh for that request.
     */
    public static String getBaseUrl(String url) {
        if (url == null) {
            return "";
        }
        String trimmedUrl = url.trim();
        // HttpUrl.parse returns null for anything that is not a well-formed http or https URL.
        HttpUrl httpUrl = HttpUrl.parse(trimmedUrl);
        if (httpUrl == null) {
            Logger.d(TAG, "getBaseUrl - not a valid url: {}", trimmedUrl);
            return "";
        }

        String serverUrl = getConfiguredServerUrl();
        if (!serverUrl.isEmpty() && (trimmedUrl.equals(serverUrl) || trimmedUrl.startsWith(serverUrl + "/")
                || trimmedUrl.startsWith(serverUrl + "?"))) {
            return serverUrl;
        }

        int idx = trimmedUrl.indexOf(SYNCSERVER_SEGMENT);
        int schemeEnd = trimmedUrl.indexOf("://");
        if (idx > 0 && schemeEnd >= 0 && idx > schemeEnd + 3) {
            return trimmedUrl.substring(0, idx);
        }

        StringBuilder base = new StringBuilder();
        base.append(httpUrl.scheme()).append("://").append(httpUrl.host());
        // The port is written only when it is not the scheme's default (80 for http, 443 for
        // https). Path, query and fragment are dropped.
        if (httpUrl.port() != HttpUrl.defaultPort(httpUrl.scheme())) {
            base.append(':').append(httpUrl.port());
        }
        return base.toString();
    }

    /**
     * The sync server URL of the current connection without a trailing slash, or an empty string
     * when it cannot be read.
     */
    private static String getConfiguredServerUrl() {
        // Any failure reading the connection parameters gives an empty string, which skips the
        // first rule of getBaseUrl.
        try {
            String serverUrl = AppLogin.getInstance().getConnectionParams().getServerUrl();
            if (serverUrl == null) {
                return "";
            }
            serverUrl = serverUrl.trim();
            while (serverUrl.endsWith("/")) {
                serverUrl = serverUrl.substring(0, serverUrl.length() - 1);
            }
            return serverUrl;
        } catch (Exception e) {
            Logger.e(e);
            return "";
        }
    }
}
