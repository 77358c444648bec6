package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.Run;
import com.belsaro.mdc.android.app.AppConfig;
import com.facebook.react.bridge.CatalystInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import host.AppStart;
import host.rn.JsBridge;
import server.MdcServer;

/** The main screen's side and bottom bars, which the area's settings (configtable of the sync) switch on. */
@RunWith(RobolectricTestRunner.class)
public class FrmMdcAppTest {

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
    public void theAreasSidebarAndBottombarBundlesShowBesideTheFirstBundleAndTheBundlesDriveThem() {
        FrmMdcApp main = (FrmMdcApp) Run.signedIn("luca.ferri", "Luca2024x");
        // The bar bundles start after the first bundle, so wait until both run.
        Run.until(() -> JsBridge.runApplications().containsAll(Arrays.asList("sidebar", "bottombar")));
        assertFalse(JsBridge.events(JsBridge.instanceRunning("home"), "BUNDLE_DID_SHOW").isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_main_app_bar).getVisibility());
        // the toolbar's navigation button is the drawer toggle
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // A DrawerArrowDrawable as navigation icon means the button is the drawer toggle.
        assertTrue(toolbar.getNavigationIcon() instanceof DrawerArrowDrawable);

        CatalystInstance home = JsBridge.instanceRunning("home");
        CatalystInstance sidebar = JsBridge.instanceRunning("sidebar");
        CatalystInstance bottombar = JsBridge.instanceRunning("bottombar");
        // The sidebar receives the area's guisidebardef unchanged.
        assertEquals(AppConfig.getInstance().getStringValue("guisidebardef"),
                JsBridge.call(sidebar, "GuiSidebarModule", "getDefinition").await().value());
        assertTrue(((String) JsBridge.call(bottombar, "GuiBottombarModule", "getDefinition").await().value())
                .contains("\"btnInventory\""));

        // the bundle opens and closes the sidebar, hides and shows the bottom bar
        DrawerLayout drawer = main.findViewById(R.id.dlRoot);
        JsBridge.call(home, "GuiSidebarModule", "show").await();
        // The drawer's slide advances only while the window is drawn, so each poll draws once.
        // drawn() is always true; the drawer state decides.
        Run.until(() -> drawn(main) && drawer.isDrawerOpen(GravityCompat.START));
        JsBridge.call(home, "GuiSidebarModule", "hide").await();
        Run.until(() -> drawn(main) && !drawer.isDrawerOpen(GravityCompat.START));
        // and so does the toolbar's toggle
        toolbar.getChildAt(toolbar.getChildCount() - 1).performClick();
        Run.until(() -> drawn(main) && drawer.isDrawerOpen(GravityCompat.START));

        JsBridge.call(home, "GuiBottombarModule", "hide").await();
        Run.until(() -> main.findViewById(R.id.ll_main_app_bar).getVisibility() == View.GONE);
        JsBridge.call(home, "GuiBottombarModule", "show").await();
        Run.until(() -> main.findViewById(R.id.ll_main_app_bar).getVisibility() == View.VISIBLE);

        // a button selected by one bundle is told to both bars
        JsBridge.call(home, "GuiSidebarModule", "selectButton", "btnInventory").await();
        JsBridge.call(home, "GuiBottombarModule", "selectButton", "btnInventory").await();
        Run.until(() -> JsBridge.events(sidebar, "BUTTON_ID_SELECT").contains("btnInventory")
                && JsBridge.events(bottombar, "BUTTON_ID_SELECT").contains("btnInventory"));
        // The selection is relayed to both bars but never echoed back to the bundle that sent it.
        assertFalse(JsBridge.events(home, "BUTTON_ID_SELECT").contains("btnInventory"));
    }

    /** Draws the window once, as the display does each frame: the drawer's slide moves on while it is drawn. */
    private static boolean drawn(FrmMdcApp main) {
        View decor = main.getWindow().getDecorView();
        // createBitmap throws for a width or height of 0, which the decor has before layout, so at
        // least 1 is used.
        decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888)));
        // Always true, so it can be combined inside a Run.until condition.
        return true;
    }
}
