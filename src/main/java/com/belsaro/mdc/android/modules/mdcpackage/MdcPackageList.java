package com.belsaro.mdc.android.modules.mdcpackage;

import com.facebook.react.PackageList;
import com.facebook.react.ReactPackage;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.gui.FrmMdcApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the project react packages and the built-in {@link MdcPackage}.
 */
@SuppressWarnings("all")
public class MdcPackageList {

    public final static String TAG = "MDC_PACKAGE_LIST";

    private final ArrayList<ReactPackage> projectPackages;
    private final MdcPackage mdcPackage;
    private final FrmMdcApp mFrmMdcApp;
    private final String mBundleId;

    /**
     * Class Constructor
     * @param mFrmMdcApp
     * @param bundleId
     */
    public MdcPackageList(FrmMdcApp mFrmMdcApp, String bundleId) {
        this.mFrmMdcApp = mFrmMdcApp;
        this.mBundleId = bundleId;
        // Project packages come from the generated PackageList and are resolved once, at
        // construction, using the application instance.
        this.projectPackages = new PackageList(App.getInstance()).getPackages();
        // One MdcPackage per list, so the same module instances are reused each time the built-in
        // package is requested.
        this.mdcPackage = new MdcPackage(mFrmMdcApp, bundleId);
    }

    /**
     * Return the packages listed by the generated {@link PackageList}
     * @return
     */
    public ArrayList<ReactPackage> getProjectPackages() {
        // Returns the internal list; changes made by callers affect later reads.
        return this.projectPackages;
    }

    /**
     * Return main internal react package
     * @return
     */
    public ReactPackage getBuiltInPackage() {
        return mdcPackage;
    }

    /**
     * Add react package if is installed as native module
     * @param packages
     * @param className
     */
    private void addReactPackageIfExists(List<ReactPackage> packages, String className) {
        try {
            Class<?> reactPackageClass = Class.forName(className);
            // Requires a public no-argument constructor; the class must implement ReactPackage or
            // the cast fails and is caught below.
            ReactPackage reactPackage = (ReactPackage) reactPackageClass.newInstance();
            packages.add(reactPackage);
        } catch (Throwable e) {
            Logger.w(TAG, "addReactPackageIfExists, unable to add package '{}'", className);
        }
    }
}
