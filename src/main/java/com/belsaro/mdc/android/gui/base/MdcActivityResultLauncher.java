/*
 * Wraps an AndroidX activity-result registration so callers can start an activity with
 * launch(Intent) and get its result code and data through a replaceable Callback. A result that
 * arrives while no callback is set is dropped.
 */
package com.belsaro.mdc.android.gui.base;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

public class MdcActivityResultLauncher {

    private final ActivityResultLauncher<Intent> mActivityLauncher;

    public MdcActivityResultLauncher(ComponentActivity activity) {
        // AndroidX requires registration before the activity reaches STARTED, so this object must
        // be built early, such as while the activity is being created.
        mActivityLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (mCallback != null) {
                        mCallback.onResult(result.getResultCode(), result.getData());
                    }
                });
    }

    public interface Callback {
        void onResult(int resultCode, Intent data);
    }

    private Callback mCallback = null;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void launch(Intent intent) {
        mActivityLauncher.launch(intent);
    }
}
