/*
 * Builds the React Native package that gives one JS bundle, identified by a bundle id, its set of
 * native modules and no view managers. The first createNativeModules call constructs each module
 * from the react context, the FrmMdcApp and the bundle id, keeps each in a field and collects them
 * in one list. Later calls reuse those instances, hand each the new context through
 * setReactContext and return the same list. getMdcNativeModule searches that list by the name each
 * module reports, so it finds nothing until createNativeModules has run once.
 */
package com.belsaro.mdc.android.modules.mdcpackage;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.modules.BeaconModuleMdcReact;
import com.belsaro.mdc.android.modules.BundleModuleMdcReact;
import com.belsaro.mdc.android.modules.CacheModuleMdcReact;
import com.belsaro.mdc.android.modules.ConstantsModuleMdcReact;
import com.belsaro.mdc.android.modules.CryptoModuleMdcReact;
import com.belsaro.mdc.android.modules.EntityModuleMdcReact;
import com.belsaro.mdc.android.modules.FormModuleMdcReact;
import com.belsaro.mdc.android.modules.GChatModuleMdcReact;
import com.belsaro.mdc.android.modules.GuiBottombarModuleMdcReact;
import com.belsaro.mdc.android.modules.GuiNavbarModuleMdcReact;
import com.belsaro.mdc.android.modules.GuiOrientationModuleMdcReact;
import com.belsaro.mdc.android.modules.GuiSidebarModuleMdcReact;
import com.belsaro.mdc.android.modules.GuiToastModuleMdcReact;
import com.belsaro.mdc.android.modules.GuiTopbarModuleMdcReact;
import com.belsaro.mdc.android.modules.ImageUtilModuleMdcReact;
import com.belsaro.mdc.android.modules.LegacyModuleMdcReact;
import com.belsaro.mdc.android.modules.LocalizationModuleMdcReact;
import com.belsaro.mdc.android.modules.LocationModuleMdcReact;
import com.belsaro.mdc.android.modules.LogModuleMdcReact;
import com.belsaro.mdc.android.modules.MetricModuleMdcReact;
import com.belsaro.mdc.android.modules.DalnedorFeaModuleMdcReact;
import com.belsaro.mdc.android.modules.ResourceModuleMdcReact;
import com.belsaro.mdc.android.modules.SessionModuleMdcReact;
import com.belsaro.mdc.android.modules.SyncModuleMdcReact;
import com.belsaro.mdc.android.modules.TaskModuleMdcReact;
import com.belsaro.mdc.android.modules.UtilModuleMdcReact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Java implementation of the React Native Package used to register new ViewManagers and NativeModules.
 * We are going to register {@link BundleModuleMdcReact} used to interact with the OS and the internal JS Engine
 * In the {@link MdcPackageList} we are going to register this pkg using the
 * {@link MdcPackageList#getBuiltInPackage()} method.
 *
 *
 */
public class MdcPackage implements ReactPackage {

    /**
     * Log tag used by every Logger call in this class.
     */
    public final static String TAG = "MDC_PACKAGE";

    /**
     * Every module field stays null until the first createNativeModules call. The else branch
     * there dereferences all of them, which is only reached once moduleCreated is true, so they
     * are never null at that point.
     */
    private ConstantsModuleMdcReact constantsModule = null;
    private EntityModuleMdcReact entityModule = null;
    private GuiTopbarModuleMdcReact guiToolbarModule = null;
    private GuiNavbarModuleMdcReact guiNavbarModule = null;
    private GuiBottombarModuleMdcReact guiBottombarModule = null;
    private GuiSidebarModuleMdcReact guiSidebarModule = null;
    private GuiOrientationModuleMdcReact guiOrientationModuleMdcReact = null;
    private BundleModuleMdcReact bundleModule = null;
    private LocalizationModuleMdcReact localizationModule = null;
    private MetricModuleMdcReact metricModule = null;
    private SessionModuleMdcReact sessionModule = null;
    private SyncModuleMdcReact syncModule = null;
    private ResourceModuleMdcReact resourceModule = null;
    private CacheModuleMdcReact cacheModuleMdcReact = null;
    private TaskModuleMdcReact taskModuleMdcReact = null;
    private GuiToastModuleMdcReact toastModuleMdcReact = null;
    private UtilModuleMdcReact utilModuleMdcReact = null;
    private ImageUtilModuleMdcReact imageUtilModuleMdcReact = null;
    private CryptoModuleMdcReact cryptoModuleMdcReact = null;
    private FormModuleMdcReact formModuleMdcReact = null;
    private DalnedorFeaModuleMdcReact dalnedorFeaModuleMdcReact = null;
    private LogModuleMdcReact logModuleMdcReact = null;
    private LegacyModuleMdcReact legacyModuleMdcReact = null;
    private LocationModuleMdcReact locationModuleMdcReact = null;
    private BeaconModuleMdcReact beaconModuleMdcReact = null;
    private GChatModuleMdcReact gchatModuleMdcReact = null;

    /**
     * Becomes true only at the end of the first successful createNativeModules and is never reset.
     * It chooses between building the modules and rebinding them, so the instances live as long as
     * this package object.
     */
    private boolean moduleCreated = false;

    /**
     * Passed unchanged, together with mBundleId, to every module constructor.
     */
    private final FrmMdcApp mFrmMdcApp;
    private final String mBundleId;
    /**
     * Filled once, in the order of the add calls, and then returned as the same list object from
     * every createNativeModules call. getMdcNativeModule scans it.
     */
    private final List<NativeModule> mModules;

    /**
     * Constructor
     * @param mFrmMdcApp
     * @param mBundleId
     */
    MdcPackage(FrmMdcApp mFrmMdcApp, String mBundleId) {
        this.mFrmMdcApp = mFrmMdcApp;
        this.mBundleId  = mBundleId;
        // Starts empty and stays empty until createNativeModules first runs, so lookups before
        // that return null.
        this.mModules   = new ArrayList<>();
    }

    /**
     * Create the views
     * @param reactContext
     * @return
     */
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Returns an immutable empty list, so this package contributes native modules only and no
        // custom views.
        Logger.d(TAG, "createViewManagers() bundleId {}", mBundleId);
        return Collections.emptyList();
    }

    /**
     * Create the modules
     * @param reactContext
     * @return
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {

        Logger.d(TAG, "createNativeModules() bundleId: {}, reactContext: {}", mBundleId, reactContext);

        // The first call builds everything. Any later call, whatever context it receives, keeps
        // the existing instances and only rebinds them.
        if(!moduleCreated) {

            // All modules take the same three arguments. Constructors all run before any add, so
            // if one throws, nothing is added, moduleCreated stays false and the next call starts
            // over from an empty list.
            constantsModule = new ConstantsModuleMdcReact(reactContext, mFrmMdcApp, mBundleId);
            entityModule = new EntityModuleMdcReact(reactContext, mFrmMdcApp, mBundleId);
            guiToolbarModule = new GuiTopbarModuleMdcReact(reactContext, mFrmMdcApp, mBundleId);
            guiNavbarModule = new GuiNavbarModuleMdcReact(reactContext, mFrmMdcApp, mBundleId);
            guiBottombarModule = new GuiBottombarModuleMdcReact(reactContext, mFrmMdcApp, mBundleId);
            guiSidebarModule = new GuiSidebarModuleMdcReact(reactContext, mFrmMdcApp, mBundleId);
            guiOrientationModuleMdcReact = new GuiOrientationModuleMdcReact(reactContext, mFrmMdcApp, mBundleId);
            bundleModule = new BundleModuleMdcReact(reactContext, mFrmMdcApp, mBundleId);
            localizationModule = new LocalizationModuleMdcReact(reactContext, mFrmMdcApp, mBundleId);
            metricModule = new MetricModuleMdcReact(reactContext, mFrmMdcApp, mBundleId);
            sessionModule = new SessionModuleMdcReact(reactContext, mFrmMdcApp, mBundleId);
            syncModule = new SyncModuleMdcReact(reactContext, mFrmMdcApp, mBundleId);
            resourceModule = new ResourceModuleMdcReact(reactContext, mFrmMdcApp, mBundleId);
            cacheModuleMdcReact = new CacheModuleMdcReact(reactContext, mFrmMdcApp, mBundleId);
            taskModuleMdcReact = new TaskModuleMdcReact(reactContext, mFrmMdcApp, mBundleId);
            toastModuleMdcReact = new GuiToastModuleMdcReact(reactContext, mFrmMdcApp, mBundleId);
            utilModuleMdcReact = new UtilModuleMdcReact(reactContext, mFrmMdcApp, mBundleId);
            imageUtilModuleMdcReact = new ImageUtilModuleMdcReact(reactContext, mFrmMdcApp, mBundleId);
            cryptoModuleMdcReact = new CryptoModuleMdcReact(reactContext, mFrmMdcApp, mBundleId);
            formModuleMdcReact = new FormModuleMdcReact(reactContext, mFrmMdcApp, mBundleId);
            dalnedorFeaModuleMdcReact = new DalnedorFeaModuleMdcReact(reactContext, mFrmMdcApp, mBundleId);
            logModuleMdcReact = new LogModuleMdcReact(reactContext, mFrmMdcApp, mBundleId);
            legacyModuleMdcReact = new LegacyModuleMdcReact(reactContext, mFrmMdcApp, mBundleId);
            locationModuleMdcReact = new LocationModuleMdcReact(reactContext, mFrmMdcApp, mBundleId);
            beaconModuleMdcReact = new BeaconModuleMdcReact(reactContext, mFrmMdcApp, mBundleId);
            gchatModuleMdcReact = new GChatModuleMdcReact(reactContext, mFrmMdcApp, mBundleId);

            // The add order differs from the construction order, with entity ahead of constants.
            // The list order decides which module getMdcNativeModule returns when two report the
            // same name, because it returns the first match.
            mModules.add(entityModule);
            mModules.add(constantsModule);
            mModules.add(guiToolbarModule);
            mModules.add(guiNavbarModule);
            mModules.add(guiBottombarModule);
            mModules.add(guiSidebarModule);
            mModules.add(guiOrientationModuleMdcReact);
            mModules.add(bundleModule);
            mModules.add(localizationModule);
            mModules.add(metricModule);
            mModules.add(sessionModule);
            mModules.add(syncModule);
            mModules.add(resourceModule);
            mModules.add(cacheModuleMdcReact);
            mModules.add(taskModuleMdcReact);
            mModules.add(toastModuleMdcReact);
            mModules.add(utilModuleMdcReact);
            mModules.add(imageUtilModuleMdcReact);
            mModules.add(cryptoModuleMdcReact);
            mModules.add(formModuleMdcReact);
            mModules.add(dalnedorFeaModuleMdcReact);
            mModules.add(logModuleMdcReact);
            mModules.add(legacyModuleMdcReact);
            mModules.add(locationModuleMdcReact);
            mModules.add(beaconModuleMdcReact);
            mModules.add(gchatModuleMdcReact);

            // Set only after all twenty-six modules are built and added, which guarantees the else
            // branch never meets a null field.
            moduleCreated = true;


        } else {
            // Modules already exist: only hand them the new react context
            constantsModule.setReactContext(reactContext);
            // Every module that was built gets the new context. A module added above without a
            // matching call here would keep the context from the first call.
            entityModule.setReactContext(reactContext);
            guiToolbarModule.setReactContext(reactContext);
            guiNavbarModule.setReactContext(reactContext);
            guiBottombarModule.setReactContext(reactContext);
            guiSidebarModule.setReactContext(reactContext);
            guiOrientationModuleMdcReact.setReactContext(reactContext);
            bundleModule.setReactContext(reactContext);
            localizationModule.setReactContext(reactContext);
            metricModule.setReactContext(reactContext);
            sessionModule.setReactContext(reactContext);
            syncModule.setReactContext(reactContext);
            resourceModule.setReactContext(reactContext);
            cacheModuleMdcReact.setReactContext(reactContext);
            taskModuleMdcReact.setReactContext(reactContext);
            toastModuleMdcReact.setReactContext(reactContext);
            utilModuleMdcReact.setReactContext(reactContext);
            imageUtilModuleMdcReact.setReactContext(reactContext);
            cryptoModuleMdcReact.setReactContext(reactContext);
            formModuleMdcReact.setReactContext(reactContext);
            dalnedorFeaModuleMdcReact.setReactContext(reactContext);
            logModuleMdcReact.setReactContext(reactContext);
            legacyModuleMdcReact.setReactContext(reactContext);
            locationModuleMdcReact.setReactContext(reactContext);
            beaconModuleMdcReact.setReactContext(reactContext);
            gchatModuleMdcReact.setReactContext(reactContext);
        }

        // Both branches return this same list object, holding the same instances, so a caller that
        // keeps the list sees no change after a later call.
        return mModules;
    }

    /**
     * Return a native module with name
     * @param name
     * @return
     */
    public NativeModule getMdcNativeModule(String name) {
        Logger.d(TAG, "getMdcNativeModule({}) bundleId {}", name, mBundleId);
        // Linear scan that compares each module's getName() with the requested name using equals.
        // A null name matches nothing, because String.equals(null) is false, and a name is matched
        // only when the case agrees exactly.
        for (NativeModule nativeModule : mModules) {
            if(nativeModule.getName().equals(name)) {
                Logger.d(TAG, "getMdcNativeModule() bundleId{}, return {}", mBundleId, nativeModule);
                return nativeModule;
            }
        }
        // Null when no module reports that name, including before createNativeModules has filled
        // the list, so callers must check for null.
        return null;
    }

}
