/*
 * Carries one int network-type code; the constructor does not check it against the three
 * constants.
 */
package com.belsaro.mdc.android.eventbus;

public class NetworkChangeEvent {

    public static final int NETWORK_STATUS_NOT_CONNECTED = 0;
    public static final int NETWORK_STATUS_WIFI = 1;
    public static final int NETWORK_STATUS_MOBILE = 2;

    private int mNetworkType;

    public NetworkChangeEvent(int networkType){
        this.mNetworkType = networkType;
    }

    public int getNetworkType() {
        return mNetworkType;
    }

    /**
     * Any code other than 0 counts as connected, so a code of 2 gives true.
     */
    public boolean isConnected() {
        return mNetworkType == NETWORK_STATUS_NOT_CONNECTED ? false : true;
    }

}
