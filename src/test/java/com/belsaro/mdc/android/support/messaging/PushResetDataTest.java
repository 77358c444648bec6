package com.belsaro.mdc.android.support.messaging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.gui.FrmSingIn;
import com.belsaro.mdc.android.store.entities.EntityException;
import com.belsaro.mdc.android.support.notification.MdcNotificationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.AppStart;
import server.MdcServer;

/** The administrator wipes the device's data by a push. */
@RunWith(RobolectricTestRunner.class)
public class PushResetDataTest {

    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    private MdcServer server;
    private Fcm fcm;

    @Before
    public void startServer() throws Exception {
        server = AppStart.startServer(store.getRoot());
    }

    @After
    public void stop() {
        if (fcm != null) {
            fcm.destroy();
        }
        server.stop();
    }

    @Test
    public void aResetPushWaitingForTheMainScreenWipesTheDataAndSignsOut() throws Exception {
        Activity main = Run.signedIn("mario.rossi", "Mario2024");
        fcm = new Fcm();
        File bundle = new File(main.getFilesDir(), "modules/home/index.android.jsbundle");
        assertTrue(bundle.isFile());
        // The bundle file and a row are checked first, so their absence afterwards proves the
        // wipe.
        assertTrue(Fcm.entity("customers", "C001").contains("Bianchi Srl"));

        // it arrives while the user is in another app, and runs when the main screen comes back
        Fcm.pause(main);
        fcm.mdcx("{\"op\":{\"name\":\"ADMIN.RESET_DATA\"}}");
        // While the main screen is paused, the reset only waits, and the user stays signed in.
        assertTrue(AppLogin.getInstance().isLogged());
        Fcm.resume(main);
        // The reset runs on the main looper after resume, so it has to be idled before the checks.
        AppStart.idle();
        assertFalse(bundle.exists());
        assertFalse(AppLogin.getInstance().isLogged());
        // After the wipe, reading the entity throws rather than returning an empty row.
        assertThrows(EntityException.class, () -> Fcm.entity("customers", "C001"));
        // The pending reset must be cleared once it has run.
        assertNull(MdcNotificationManager.getInstance().getPendingNotificationResetData());
        Run.next(main, FrmSingIn.class.getName());
    }
}
