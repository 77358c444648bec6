package com.belsaro.mdc.android.modules;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.facebook.react.bridge.CatalystInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import host.AppStart;
import host.rn.JsBridge;
import server.MdcServer;

/** What a bundle does to the screen around it: top bar, system navigation bar, orientation, toasts. */
@RunWith(RobolectricTestRunner.class)
public class GuiModulesTest {

    /**
     * A fresh folder per test, so the server's store never carries state from one test into the
     * next.
     */
    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    private MdcServer server;

    @Before
    public void startServer() throws Exception {
        server = AppStart.startServer(store.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theBundleSetsTheTopbarTheNavbarTheOrientationAndShowsToasts() {
        FrmMdcApp main = (FrmMdcApp) Run.signedIn("mario.rossi", "Mario2024");
        CatalystInstance home = JsBridge.instanceRunning("home");
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        TextView title = main.findViewById(R.id.txtTitle);

        // top bar: title, a text button whose taps come back to the bundle, colours, status bar, visibility
        JsBridge.call(home, "GuiTopbarModule", "title", "Ordini").await();
        // The change may land on the view after the call resolves, so the view is polled, not
        // asserted at once.
        Run.until(() -> "Ordini".equals(title.getText().toString()) && title.getVisibility() == View.VISIBLE);
        Map<String, Object> save = new HashMap<>();
        save.put("icon", "");
        save.put("title", "Salva");
        save.put("buttonId", 7);
        // rightSet takes a list of buttons. An empty icon leaves this one as a text button.
        JsBridge.call(home, "GuiTopbarModule", "rightSet", Collections.singletonList(save)).await();
        ViewGroup actions = main.findViewById(R.id.llActions);
        Run.until(() -> actions.getChildCount() == 1);
        assertEquals("Salva", ((TextView) actions.getChildAt(0).findViewById(R.id.title)).getText().toString());
        actions.getChildAt(0).performClick();
        // The button's id comes back to the bundle as a JavaScript number, hence 7.0.
        Run.until(() -> JsBridge.events(home, "RIGHT_BUTTON_CLICK").equals(Collections.singletonList(7.0)));

        JsBridge.call(home, "GuiTopbarModule", "backgroundColor", "#0D47A1", "LIGHT").await();
        // A colour given without alpha is applied as fully opaque.
        Run.until(() -> ((ColorDrawable) toolbar.getBackground()).getColor() == 0xFF0D47A1);
        assertEquals("LIGHT", JsBridge.call(home, "GuiTopbarModule", "getStatusbarStyle").await().value());
        // the status bar icons follow the bar's colour: dark icons on a light bar
        JsBridge.call(home, "GuiTopbarModule", "backgroundColor", "#FFF9C4", "LIGHT").await();
        JsBridge.call(home, "GuiTopbarModule", "foregroundColor", "#212121").await();
        Run.until(() -> title.getCurrentTextColor() == 0xFF212121);
        assertEquals("DARK", JsBridge.call(home, "GuiTopbarModule", "getStatusbarStyle").await().value());
        // The size the getter reports must equal the constant the module exports to the bundle.
        assertEquals(JsBridge.constants(home, "GuiTopbarModule").get("STATUSBAR_SIZE"),
                JsBridge.call(home, "GuiTopbarModule", "getStatusbarSize").await().value());

        JsBridge.call(home, "GuiTopbarModule", "hide").await();
        Run.until(() -> toolbar.getVisibility() == View.GONE);
        JsBridge.call(home, "GuiTopbarModule", "show").await();
        Run.until(() -> toolbar.getVisibility() == View.VISIBLE);

        // system navigation bar
        JsBridge.call(home, "GuiNavbarModule", "backgroundColor", "#263238", "LIGHT").await();
        Run.until(() -> main.getWindow().getNavigationBarColor() == 0xFF263238);
        assertEquals("LIGHT", JsBridge.call(home, "GuiNavbarModule", "getStyle").await().value());
        JsBridge.call(home, "GuiNavbarModule", "style", "DARK").await();
        // The style change is not visible at once to the getter, so it is polled.
        Run.until(() -> "DARK".equals(JsBridge.call(home, "GuiNavbarModule", "getStyle").await().value()));
        // The colour is compared without its alpha and case, whichever form the getter returns it
        // in.
        assertEquals("#263238", ((String) JsBridge.call(home, "GuiNavbarModule", "getBackgroundColor").await().value())
                .toUpperCase().replace("#FF", "#"));
        // Numbers crossing the bridge arrive as Double.
        assertEquals(Double.class, JsBridge.call(home, "GuiNavbarModule", "getSize").await().value().getClass());

        // orientation
        JsBridge.call(home, "GuiOrientationModule", "setOrientation", "landscape").await();
        Run.until(() -> main.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The capitalised "Portrait" is accepted as well as the lower-case "landscape".
        JsBridge.call(home, "GuiOrientationModule", "setOrientation", "Portrait").await();
        Run.until(() -> main.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        JsBridge.call(home, "GuiOrientationModule", "setOrientation", "auto").await();
        // "auto" maps to following the sensor.
        Run.until(() -> main.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // toast
        JsBridge.call(home, "GuiToastModule", "show", Collections.singletonMap("message", "Ordine salvato")).await();
        Run.until(() -> "Ordine salvato".equals(ShadowToast.getTextOfLatestToast()));
    }
}
