/*
 * Handler subclass that hands every message it receives to a HandleCallback given at construction.
 * This lets OSHandler receive messages without extending Handler. The one-argument constructor
 * binds to the constructing thread's looper, and the other binds to the given looper.
 */
package com.belsaro.mdc.android.support.os;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class OSHandlerCallback extends Handler {

    // Locals
    private HandleCallback mHandleCalback;

    // Build
    OSHandlerCallback(HandleCallback handleCallbackfromHolder) {
        super();
        mHandleCalback = handleCallbackfromHolder;
    }

    OSHandlerCallback(Looper looper, HandleCallback handleCallbackfromHolder) {
        super(looper);
        mHandleCalback = handleCallbackfromHolder;
    }

    //------------------------------------
    //  EVENTS
    //------------------------------------
    @Override
    public void handleMessage(Message msg) {
        mHandleCalback.handleMessage(msg);
    }

    //------------------------------------
    //  INTERFACE
    //------------------------------------
    public interface HandleCallback {
        void handleMessage(Message msg);
    }
}
