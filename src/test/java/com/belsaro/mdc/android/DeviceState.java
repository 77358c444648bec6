package com.belsaro.mdc.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The device's state as tests set it: no network (host.Device puts it back online), free space. */
public final class DeviceState {

    private DeviceState() {
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** No active network. */
    public static void offline() {
        shadowOf(connectivity()).setDefaultNetworkActive(false);
    }

    /** Free space of the data partition, in MB. */
    public static void freeSpace(int megabytes) {
        // Free space is expressed as a count of ShadowStatFs.BLOCK_SIZE blocks.
        int blocks = megabytes * (1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        // The total is at least 1,000,000 blocks and never below the free blocks. Free and
        // available are set equal.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), Math.max(blocks, 1_000_000), blocks, blocks);
    }
}
