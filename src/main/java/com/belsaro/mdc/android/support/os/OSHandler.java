/*
 * Wraps an Android Handler so that subclasses override handleMessage here instead of extending
 * Handler. Each constructor builds an OSHandlerCallback that forwards every delivered message to
 * this object's handleMessage through a method reference. A Runnable fixed at construction is what
 * post() and postDelayed(long) enqueue. The other methods pass their arguments straight to the
 * inner handler. Constructors without a Looper use Handler's no-argument constructor, which binds
 * to the calling thread's looper.
 */
package com.belsaro.mdc.android.support.os;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class OSHandler {

    // Vars
    private final Handler mHandler;
    private final Runnable mRun;

    // Build
    public OSHandler() {
        // The method reference binds this instance, so an override in a subclass receives every
        // message that reaches the inner handler.
        mHandler = new OSHandlerCallback(this::handleMessage);
        // With no Runnable given, mRun stays null for the object's whole life, because the field
        // is final.
        mRun = null;
    }

    public OSHandler(Looper looper) {
        mHandler = new OSHandlerCallback(looper, this::handleMessage);
        mRun = null;
    }

    public OSHandler(Runnable run) {
        mHandler = new OSHandlerCallback(this::handleMessage);
        mRun = run;
    }

    public OSHandler(Looper looper, Runnable run) {
        mHandler = new OSHandlerCallback(looper, this::handleMessage);
        mRun = run;
    }

    // Methods
    public void post() {
        // Enqueues the Runnable fixed at construction; each call queues it again, so two calls run
        // it twice.
        mHandler.post(mRun);
    }

    public void postDelayed(long delayMillis) {
        mHandler.postDelayed(mRun, delayMillis);
    }

    public void postDelayed(Runnable run, long delayMillis) {
        mHandler.postDelayed(run, delayMillis);
    }

    public void post(Runnable run) {
        mHandler.post(run);
    }

    public void sendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    public void sendMessageDelayed(Message msg, long delayMillis) {
        mHandler.sendMessageDelayed(msg, delayMillis);
    }

    public void sendEmptyMessage() {
        // Uses what code 0, so handleMessage cannot tell this apart from sendEmptyMessage(0).
        mHandler.sendEmptyMessage(0);
    }

    public void sendEmptyMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    public void sendEmptyMessageDelayed(int what, long delayMillis) {
        mHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeCallbacks(Runnable run) {
        mHandler.removeCallbacks(run);
    }

    public void removeCallbacksAndMessages(Object token) {
        mHandler.removeCallbacksAndMessages(token);
    }

    public Message obtainMessage() {
        return mHandler.obtainMessage();
    }

    public Message obtainMessage(int what) {
        return mHandler.obtainMessage(what);
    }

    public Message obtainMessage(final Object payload) {
        // Takes a message from the inner handler, so its target is already this handler. Only obj
        // is filled in, and what stays 0.
        final Message msg = obtainMessage();
        msg.obj = payload;
        return msg;
    }

    public final Message obtainMessage(int what, Object obj) {
        return mHandler.obtainMessage(what, obj);
    }

    public final Message obtainMessage(int what, int arg1, int arg2) {
        return mHandler.obtainMessage(what, arg1, arg2);
    }

    public final Message obtainMessage(int what, int arg1, int arg2, Object obj) {
        return mHandler.obtainMessage(what, arg1, arg2, obj);
    }

    //------------------------------------
    //  EVENTS
    //------------------------------------
    public void handleMessage(Message msg) {
    }
}
