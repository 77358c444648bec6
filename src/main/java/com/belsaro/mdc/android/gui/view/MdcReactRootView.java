/*
 * A React Native root view that carries everything needed to start one JavaScript module: the
 * instance manager, module name, initial properties, bundle path, MdcPackage and the screen area
 * (side, bottom or main) it fills. All these values are fixed at construction. startApplication
 * hands them to startReactApplication and records that it ran. Two AtomicBoolean flags, started
 * and initialized, can be read from any thread. initialized changes only through setInitialized,
 * so the code that completes setup must set it.
 */
package com.belsaro.mdc.android.gui.view;

import android.content.Context;
import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.belsaro.mdc.android.modules.mdcpackage.MdcPackage;

import java.util.concurrent.atomic.AtomicBoolean;

public class MdcReactRootView extends ReactRootView {

    public enum Container {SIDE, BOTTOM, MAIN}

    private final Container container;
    private final MdcPackage mdcPackage;
    private final String bundleRootPath;
    private final String moduleName;
    private final ReactInstanceManager reactInstanceManager;
    private final Bundle initialProperties;
    private final AtomicBoolean appStarted = new AtomicBoolean(false);
    private final boolean devMode;
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Only stores its arguments; nothing starts until startApplication is called.
     */
    public MdcReactRootView(Context context,
                            Container container,
                            MdcPackage mdcPackage,
                            String bundleRootPath,
                            String moduleName,
                            ReactInstanceManager reactInstanceManager,
                            Bundle initialProperties,
                            boolean devMode) {
        super(context);
        this.container = container;
        this.mdcPackage = mdcPackage;
        this.bundleRootPath = bundleRootPath;
        this.reactInstanceManager = reactInstanceManager;
        this.moduleName = moduleName;
        this.initialProperties = initialProperties;
        this.devMode = devMode;
    }

    /**
     * The flag is set only after startReactApplication returns, so if that call throws,
     * isAppStarted stays false.
     */
    public void startApplication() {
        super.startReactApplication(reactInstanceManager, moduleName, initialProperties);
        appStarted.set(true);
    }

    public boolean isAppStarted() {
        return appStarted.get();
    }

    public Container getContainer() {
        return container;
    }

    public MdcPackage getMdcPackage() {
        return mdcPackage;
    }

    public String getBundleRootPath() {
        return bundleRootPath;
    }

    public String getModuleName() {
        return moduleName;
    }

    /**
     * Returns the manager given to the constructor, the same one passed to startReactApplication.
     */
    @Override
    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    public Bundle getInitialProperties() {
        return initialProperties;
    }

    public boolean isDevMode() {
        return devMode;
    }
    
    public boolean isInitialized() {
        return initialized.get();
    }

    public void setInitialized(boolean initialized) {
        this.initialized.set(initialized);
    }

}
