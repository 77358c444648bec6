package com.belsaro.mdc.android.support.messaging;

import android.app.Activity;
import android.os.Bundle;

import com.belsaro.mdc.android.store.entities.EntityManager;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import host.AppStart;

/** Firebase's side of a push: the app's messaging service, created and called as the SDK does. */
final class Fcm {

    /**
     * One service per Fcm, created once. destroy() must be called when the test ends.
     */
    private final ServiceController<FrBaseMessagingService> service =
            Robolectric.buildService(FrBaseMessagingService.class).create();

    /** Delivers a data message (key, value, key, value...). */
    void push(String... keyValues) {
        Bundle data = new Bundle();
        // Arguments come in pairs, so an odd count throws on the missing value. A repeated key
        // keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        service.get().onMessageReceived(new RemoteMessage(data));
        // Lets work posted by the message run before the caller checks.
        AppStart.idle();
    }

    /** Delivers a message with an "mdcx" payload. */
    void mdcx(String json) {
        push("mdcx", json);
    }

    FrBaseMessagingService get() {
        return service.get();
    }

    void destroy() {
        service.destroy();
    }

    /** The stored entity row, as JSON. */
    static String entity(String tabname, String key) throws Exception {
        return EntityManager.scan(tabname, key, null, false).toJson(false);
    }

    /** The user leaves the main screen (another app in front). */
    static void pause(Activity main) {
        // Hidden Activity methods, reached by reflection. performResume must match the signature
        // of the SDK that Robolectric runs.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");
        AppStart.idle();
    }

    /** The user comes back to the main screen. */
    static void resume(Activity main) {
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "test"));
        AppStart.idle();
    }
}
