/*
 * Manages React Native root views, one per module name, each with its own ReactInstanceManager,
 * and places them in one of three view groups: main, bottom or side. initModuleIfNeeded builds a
 * view from a bundle file on disk or in assets, or in dev mode without one, and registers it by
 * module name. showModule then swaps the registered view into its container and records it as that
 * container's active view. A background thread waits until the React context reports ready, then
 * the view is attached through a delayed handler. Activity lifecycle calls are forwarded to the
 * instance managers, and events reach JavaScript through native modules looked up by name in each
 * view's package. clear tears everything down, after which modules must be initialized again
 * before showModule can find them.
 */
package com.belsaro.mdc.android.gui.support;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.common.LifecycleState;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.FileNameUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppDevSettings;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.gui.view.MdcReactRootView;
import com.belsaro.mdc.android.modules.BundleModuleMdcReact;
import com.belsaro.mdc.android.modules.GuiBottombarModuleMdcReact;
import com.belsaro.mdc.android.modules.GuiSidebarModuleMdcReact;
import com.belsaro.mdc.android.modules.GuiTopbarModuleMdcReact;
import com.belsaro.mdc.android.modules.SyncModuleMdcReact;
import com.belsaro.mdc.android.modules.mdcpackage.MdcPackage;
import com.belsaro.mdc.android.modules.mdcpackage.MdcPackageList;
import com.belsaro.mdc.android.support.os.OSHandler;
import com.belsaro.mdc.android.util.ThreadUtil;
import com.swmansion.reanimated.ReanimatedJSIModulePackage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MdcReactRootViewManager {

    public final static String TAG = "MDC_REACT_ROOT_VIEW_MANAGER";

    /**
     * Called once the requested module is attached and visible, or at once when it is already the
     * foreground module of its container.
     */
    public interface ShowCallback {
        void onShow();
    }

	/**
	 * INITIALIZED means a new view was built, ALREADY_INITIALIZED means the registered view was
	 * kept, and ERROR covers a missing bundle or a failure while building.
	 */
	public enum InitModuleState { INITIALIZED, ALREADY_INITIALIZED, ERROR }

	/**
	 * Every built root view, keyed by module name, whether shown or hidden; lifecycle forwarding
	 * walks all of them, and the sidebar and bottombar events find their views here by fixed
	 * names.
	 */
	private final HashMap<String, MdcReactRootView> mHmModuleNameReactRootViewExt;
	/**
	 * The view currently shown in each container; the MAIN entry is the target of intents,
	 * activity results, focus changes and most JavaScript events.
	 */
	private final HashMap<MdcReactRootView.Container, MdcReactRootView> mHmContainerMdcReactRootView;
	/**
	 * Names of modules that have been attached at least once; only membership is checked, so
	 * repeated adds of the same name change nothing.
	 */
	private final ArrayList<String> mShowedModuleList;
	private final ViewGroup mVGSideContainer;
	private final ViewGroup mVGBottomContainer;
	private final ViewGroup mVGMainContainer;
	private final FrmMdcApp mFrmMdcApp;

    /**
     * Extra wait after the React context is ready and before the view is attached: 300 ms on a
     * module's first show, 150 ms on later shows with params, 75 ms otherwise.
     */
    private static final int SHOW_MODULE_FIRST_TIME_DELAY_MILLIS = 300;
    private static final int SHOW_MODULE_WITH_PARAMS_DELAY_MILLIS = 150;
    private static final int SHOW_MODULE_WITHOUT_PARAMS_DELAY_MILLIS = 75;

	/**
	 * The three view groups must be non-null, because clear and getContainer use them without
	 * checks.
	 */
	public MdcReactRootViewManager(FrmMdcApp frmMdcApp, ViewGroup vgSideContainer, ViewGroup vgBottomContainer, ViewGroup vgMainContainer) {
		super();
		mVGSideContainer = vgSideContainer;
		mVGBottomContainer = vgBottomContainer;
		mVGMainContainer = vgMainContainer;
		mFrmMdcApp = frmMdcApp;
		mHmModuleNameReactRootViewExt = new HashMap<>();
		mHmContainerMdcReactRootView = new HashMap<>();
		mShowedModuleList = new ArrayList<>();
	}

	/**
	 * Each instance manager is paused and hidden, then destroyed, and an exception from one view
	 * is swallowed so the rest are still torn down. After the maps are emptied, showModule returns
	 * false until modules are initialized again.
	 */
	public void clear() { 
		for (MdcReactRootView reactRootView : mHmModuleNameReactRootViewExt.values()) {
			if (reactRootView != null) {
				try {
					if (reactRootView.getReactInstanceManager()!=null) {
						reactRootView.getReactInstanceManager().onHostPause(mFrmMdcApp);
						reactRootView.setVisibility(View.GONE);
						reactRootView.getReactInstanceManager().destroy();
					}
				} catch (Exception ignored) {}

			}
		}
		mHmModuleNameReactRootViewExt.clear(); 
		mHmContainerMdcReactRootView.clear();
		mShowedModuleList.clear();
	    mVGSideContainer.removeAllViews();
	    mVGBottomContainer.removeAllViews();
	    mVGMainContainer.removeAllViews();
	}
	
	/* 
	 * =================================
	 *  Functions - Life Cicle
	 * =================================
	 */
	
	public void onResume() {
		// Resumes every registered instance manager, including those of views that are currently
		// detached.
		for (MdcReactRootView reactRootView : mHmModuleNameReactRootViewExt.values()) {
			try {
				if (reactRootView != null) {
					if (reactRootView.getReactInstanceManager()!=null) reactRootView.getReactInstanceManager().onHostResume(mFrmMdcApp);
				}
                Logger.d(TAG, "onResume() - {}", reactRootView);
			} catch (Exception ignored) {}
		}
		
	}

	/**
	 * Pauses every registered instance manager; the entries stay registered.
	 */
	public void onPause() {
		for (MdcReactRootView reactRootView : mHmModuleNameReactRootViewExt.values()) {
			try {
				if (reactRootView != null) {
					if (reactRootView.getReactInstanceManager()!=null) reactRootView.getReactInstanceManager().onHostPause(mFrmMdcApp);
	            }
                Logger.d(TAG, "onPause() - {}", reactRootView);
            } catch (Exception ignored) {}
		}
	}

	/**
	 * Only notifies each manager of host destruction; the managers are not destroyed and no entry
	 * is removed, which clear does.
	 */
	public void onDestroy() {
		for (MdcReactRootView reactRootView : mHmModuleNameReactRootViewExt.values()) {
			try {
				if (reactRootView != null) {
					if (reactRootView.getReactInstanceManager()!=null) reactRootView.getReactInstanceManager().onHostDestroy(mFrmMdcApp);
				}
                Logger.d(TAG, "onDestroy() - {}", reactRootView);
			} catch (Exception ignored) {}
		}
	}
	
	/**
	 * Returns true only when the main container has an active view with a manager, so the caller
	 * can handle the intent itself otherwise.
	 */
	public boolean onNewIntent(Intent intent) {
		MdcReactRootView reactRootView = mHmContainerMdcReactRootView.get(MdcReactRootView.Container.MAIN);
		if (reactRootView != null && reactRootView.getReactInstanceManager() != null) {
			reactRootView.getReactInstanceManager().onNewIntent(intent);
			return true;
		}
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		MdcReactRootView reactRootView = mHmContainerMdcReactRootView.get(MdcReactRootView.Container.MAIN);
		if (reactRootView != null && reactRootView.getReactInstanceManager() != null) {
			reactRootView.getReactInstanceManager().onActivityResult(mFrmMdcApp, requestCode, resultCode, data);
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		MdcReactRootView reactRootView = mHmContainerMdcReactRootView.get(MdcReactRootView.Container.MAIN);
		if (reactRootView != null && reactRootView.getReactInstanceManager() != null) {
			reactRootView.getReactInstanceManager().onWindowFocusChange(hasFocus);
		}
	}

	/*
	 * ============================
	 * Functions - Layout Changed
	 * ============================
	 */

	public void onLayoutChanged() { 
		// showModule attaches a view with the container's height in pixels at that moment, so this
		// reapplies the current height to every visible, started view after a resize. The cast
		// relies on the views having been added with LinearLayout params by showModule.
		for (MdcReactRootView moduleReactRootView : mHmModuleNameReactRootViewExt.values()) {
			if (moduleReactRootView !=  null && 
				moduleReactRootView.getContainer() != null && 
				moduleReactRootView.isInitialized() && 
				moduleReactRootView.isAppStarted() && 
				moduleReactRootView.getVisibility() == View.VISIBLE
			) {
		        ViewGroup container = getContainer(moduleReactRootView.getContainer());
		        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) moduleReactRootView.getLayoutParams();
		        if (layoutParams != null) {
		        	layoutParams.height = container.getHeight();
		        	moduleReactRootView.setLayoutParams(layoutParams);
		        }
			}
		}
	}	
	
	/*
	 * ============================================
	 * Functions - Send javascript Events
	 * ============================================
	 */
	
	public void sendBundleEventDidShow(String moduleParamsJson) {
		// Blank params become "{}", so JavaScript always receives JSON object text.
		moduleParamsJson = StringUtils.trim(moduleParamsJson);
		if (moduleParamsJson.isEmpty()) moduleParamsJson = "{}";
		MdcReactRootView activeReactRootView =  mHmContainerMdcReactRootView.get(MdcReactRootView.Container.MAIN);
        Logger.d(TAG, "sendBundleEventDidShow({},{})", (activeReactRootView != null)?activeReactRootView.getModuleName():"null", moduleParamsJson);
        Logger.d(TAG, "sendBundleEventDidShow.mdcReactRootView({})", activeReactRootView);
        if (activeReactRootView != null) {
            try {
                // The module is looked up by name in the active view's package; a missing module
                // or a failed cast is logged and not thrown.
                BundleModuleMdcReact bundleModule = (BundleModuleMdcReact)activeReactRootView.getMdcPackage().getMdcNativeModule("BundleModule");
                bundleModule.sendEventDidShow(moduleParamsJson);
                Logger.d(TAG, "don sendBundleEventDidShow({})", moduleParamsJson);
            } catch (Exception e) {
                Logger.e(TAG, e, "sendBundleEventDidShow()");
            }
        }
	}
	
	/**
	 * Sends both the active module's name and the target moduleName, so the shown module learns
	 * which module is about to replace it.
	 */
	public void sendBundleEventShouldHide(String moduleName, String moduleParamsJson) {
		moduleParamsJson = StringUtils.trim(moduleParamsJson);
		if (moduleParamsJson.isEmpty()) moduleParamsJson = "{}";
		MdcReactRootView activeReactRootView =  mHmContainerMdcReactRootView.get(MdcReactRootView.Container.MAIN);
        Logger.d(TAG, "sendBundleEventShouldHide({},{})", (activeReactRootView != null)?activeReactRootView.getModuleName():"null", moduleParamsJson);
        Logger.d(TAG, "sendBundleEventShouldHide.mdcReactRootView({})", activeReactRootView);
        if (activeReactRootView != null) {
            try {
                BundleModuleMdcReact bundleModule = (BundleModuleMdcReact)activeReactRootView.getMdcPackage().getMdcNativeModule("BundleModule");
                bundleModule.sendEventShouldHide(activeReactRootView.getModuleName(), moduleName, moduleParamsJson);
                Logger.d(TAG, "sendEventShouldHide({}, {}, {})",
                        activeReactRootView.getModuleName(), moduleName, moduleParamsJson
                );
            } catch (Exception e) {
                Logger.e(TAG, e, "sendEventShouldHide()");
            }
		}
	}

	public void sendBundleEventNewParams(String moduleParamsJson) {
		moduleParamsJson = StringUtils.trim(moduleParamsJson);
		if (moduleParamsJson.isEmpty()) moduleParamsJson = "{}";
		MdcReactRootView activeReactRootView =  mHmContainerMdcReactRootView.get(MdcReactRootView.Container.MAIN);
        Logger.d(TAG, "sendBundleEventNewParams({},{})", (activeReactRootView != null)?activeReactRootView.getModuleName():"null", moduleParamsJson);
        Logger.d(TAG, "sendBundleEventNewParams.mdcReactRootView({})", activeReactRootView);
        if (activeReactRootView != null) {
            try {
                BundleModuleMdcReact bundleModule = (BundleModuleMdcReact)activeReactRootView.getMdcPackage().getMdcNativeModule("BundleModule");
                bundleModule.sendEventNewParams(moduleParamsJson);
                Logger.d(TAG, "done sendEventNewParams({})", moduleParamsJson);
            } catch (Exception e) {
                Logger.e(TAG, e, "sendBundleEventNewParams()");
            }
		}
	}
	
    /**
     * Unlike the other bundle events, the arguments are passed through as given, with no
     * normalizing.
     */
    public void sendBundleEventEndSync(boolean isOk, boolean isCanceled, String errorMessage, boolean isFullSync) {
        MdcReactRootView activeReactRootView =  mHmContainerMdcReactRootView.get(MdcReactRootView.Container.MAIN);
        Logger.d(TAG, "sendBundleEventEndSync({},{},{},{},{})", (activeReactRootView != null)?activeReactRootView.getModuleName():"null", isOk, isCanceled, errorMessage, isFullSync);
        if (activeReactRootView != null) {
            try {
                SyncModuleMdcReact syncModule = (SyncModuleMdcReact)activeReactRootView.getMdcPackage().getMdcNativeModule("SyncModule");
                syncModule.sendEventSyncEnd(isOk, isCanceled, errorMessage, isFullSync);
                Logger.d(TAG, "done sendBundleEventEndSync({},{},{},{})", isOk, isCanceled, errorMessage, isFullSync);
            } catch (Exception e) {
                Logger.e(TAG, e, "sendBundleEventEndSync()");
            }
		}
	}

	/**
	 * Each bar is looked up by its fixed module name and notified in its own try block, so a
	 * failure on the sidebar does not stop the bottombar event.
	 */
	public void sendSidebarAndBottombarSyncEnd() {
		MdcReactRootView sidebarReactRootView =  mHmModuleNameReactRootViewExt.get("sidebar");
		MdcReactRootView bottombarReactRootView =  mHmModuleNameReactRootViewExt.get("bottombar");
		if (sidebarReactRootView != null) {
	        try {
	        	GuiSidebarModuleMdcReact module = (GuiSidebarModuleMdcReact)sidebarReactRootView.getMdcPackage().getMdcNativeModule("GuiSidebarModule");
	        	module.sendEventSyncEnd();
	        	Logger.d(TAG, "sidebarSendEventSyncEnd({})");
            } catch (Exception e) {
				Logger.e(TAG, e, "sidebarSendEventSyncEnd()");
            }
		}
		if (bottombarReactRootView != null) {
	        try {
	        	GuiBottombarModuleMdcReact module = (GuiBottombarModuleMdcReact)bottombarReactRootView.getMdcPackage().getMdcNativeModule("GuiBottombarModule");
	        	module.sendEventSyncEnd();
	        	Logger.d(TAG, "bottombarSendEventSyncEnd({})");
            } catch (Exception e) {
				Logger.e(TAG, e, "bottombarSendEventSyncEnd()");
            }
		}
	}
	
	/**
	 * Does nothing when no module named "sidebar" is registered.
	 */
	public void sendSidebarEventButtonIdSelect(String buttonId) {
		MdcReactRootView sidebarReactRootView =  mHmModuleNameReactRootViewExt.get("sidebar");
		if (sidebarReactRootView != null) {
	        try {
	        	GuiSidebarModuleMdcReact module = (GuiSidebarModuleMdcReact)sidebarReactRootView.getMdcPackage().getMdcNativeModule("GuiSidebarModule");
	        	module.sendEventButtonIdSelect(buttonId);
	        	Logger.d(TAG, "sendSidebarEventButtonIdSelect({})", buttonId);
            } catch (Exception e) {
				Logger.e(TAG, e, "sendSidebarEventButtonIdSelect()");
            }
		}
    }
	
	/**
	 * Does nothing when no module named "bottombar" is registered.
	 */
	public void sendBottombarEventButtonIdSelect(String buttonId) {
		MdcReactRootView bottombarReactRootView =  mHmModuleNameReactRootViewExt.get("bottombar");
		if (bottombarReactRootView != null) {
	        try {
	        	GuiBottombarModuleMdcReact module = (GuiBottombarModuleMdcReact)bottombarReactRootView.getMdcPackage().getMdcNativeModule("GuiBottombarModule");
	        	module.sendEventButtonIdSelect(buttonId);
	        	Logger.d(TAG, "sendBottombarEventButtonIdSelect({})", buttonId);
            } catch (Exception e) {
				Logger.e(TAG, e, "sendBottombarEventButtonIdSelect()");
            }
		}
    }
	
	/**
	 * Topbar clicks go only to the module active in the main container.
	 */
	public void sendTopbarEventRightButtonClcikToActiveReactView(int buttonId) {
		MdcReactRootView activeReactRootView =  mHmContainerMdcReactRootView.get(MdcReactRootView.Container.MAIN);
		if(activeReactRootView != null) {
	        try {
	        	GuiTopbarModuleMdcReact module = (GuiTopbarModuleMdcReact)activeReactRootView.getMdcPackage().getMdcNativeModule("GuiTopbarModule");
	        	module.sendEventRightButtonClick(buttonId);
	        	Logger.d(TAG, "sendTopbarEventRightButtonClcik({})", buttonId);
            } catch (Exception e) {
				Logger.e(TAG, e, "sendTopbarEventRightButtonClcik()");
            }
		}
    }

	public void sendTopbarEventLeftButtonClcikToActiveReactView(int buttonId) {
		MdcReactRootView activeReactRootView =  mHmContainerMdcReactRootView.get(MdcReactRootView.Container.MAIN);
		if(activeReactRootView != null) {
	        try {
	        	GuiTopbarModuleMdcReact module = (GuiTopbarModuleMdcReact)activeReactRootView.getMdcPackage().getMdcNativeModule("GuiTopbarModule");
	        	module.sendEventLeftButtonClick(buttonId);
	        	Logger.d(TAG, "sendTopbarEventLeftButtonClcik({})", buttonId);
            } catch (Exception e) {
				Logger.e(TAG, e, "sendTopbarEventLeftButtonClcik()");
            }
		}
    }

	public void sendBarcodeDataToActiveReactView(String barcodeData) {
		// Scans go only to the module active in the main container, as topbar clicks do.
		MdcReactRootView activeReactRootView =  mHmContainerMdcReactRootView.get(MdcReactRootView.Container.MAIN);
		if(activeReactRootView != null) {
	        try {
	        	BundleModuleMdcReact bundleModule = (BundleModuleMdcReact)activeReactRootView.getMdcPackage().getMdcNativeModule("BundleModule");
	        	bundleModule.sendEventBarcodeData(barcodeData);
            } catch (Exception e) {
				Logger.e(TAG, e, "sendBarcodeDataToActiveReactView()");
            }
		}
    }

	/**
	 * Unlike most events, back presses go to the active view of the given container rather than
	 * always to the main one.
	 */
	public void sendOnBackPressedToActiveReactView(MdcReactRootView.Container container) {
		try {
			MdcReactRootView activeReactRootView =  mHmContainerMdcReactRootView.get(container);
			if (activeReactRootView != null && activeReactRootView.getReactInstanceManager() != null) {
				activeReactRootView.getReactInstanceManager().onBackPressed();
			}
        } catch (Exception e) {
			Logger.e(TAG, e, "sendOnBackPressed()");
        }
	}

	/*
	 * ================================
	 * Functions - GET module on puppose
	 * ================================
	 */
	
	public String getCurrentModuleName(MdcReactRootView.Container container) {
		// Returns the active view's JavaScript module name, or an empty string when the container
		// has no active view or the lookup throws. showModule compares this with the registered
		// name to detect a module that is already in front.
		try {
			MdcReactRootView activeReactRootView = mHmContainerMdcReactRootView.get(container);
			if (activeReactRootView != null) return activeReactRootView.getJSModuleName();
        } catch (Throwable e) {
			Logger.e(TAG, e, "getCurrentModuleName()");
        }
		return "";
	}
	
	/*
	 * ============================
	 * Functions - MODULES
	 * ============================
	 */

    public String getBundleRootPath(String moduleName) {
        // Returns the path the module was built from, or an empty string when no view is
        // registered under that name.
        MdcReactRootView reactRootView = mHmModuleNameReactRootViewExt.get(moduleName);
        return (reactRootView != null)?reactRootView.getBundleRootPath():"";
	}

	/**
	 * True once the module has been attached at least once since the last clear.
	 */
	public boolean isModuleInShowedList(String moduleName) {
		return mShowedModuleList.contains(moduleName);
	}

	public void showModule(String moduleName, ShowCallback callback) {
		showModule(moduleName, null, null, false, callback);
	}
	
	public void showModule(String moduleName, boolean forceReInit, ShowCallback callback) {
		showModule(moduleName, null, null, forceReInit, callback);
	}
	
	/**
	 * Returns true when showing was scheduled, not when it finished; the callback marks
	 * completion. With forceReInit and a registered view that has a manager, the host is
	 * destroyed, the view leaves the active map if it was active, and it is rebuilt with the same
	 * bundle path and container. If there is no view, or it has no manager, the entry is dropped
	 * and the method returns false.
	 */
	public boolean showModule(String moduleName, String moduleParams, String animation, boolean forceReInit, ShowCallback callback) {
		Logger.d(TAG, "showModule(moduleName: {}, moduleParams: {}, animation: {}, force: {})", moduleName, moduleParams, animation, forceReInit);

		//destroy view
		if (forceReInit) {

			MdcReactRootView reactRootView = mHmModuleNameReactRootViewExt.get(moduleName);
			if (reactRootView != null && reactRootView.getReactInstanceManager()!=null) {
				reactRootView.getReactInstanceManager().onHostDestroy(mFrmMdcApp);
				if (mHmContainerMdcReactRootView.get(reactRootView.getContainer()) == reactRootView) mHmContainerMdcReactRootView.remove(reactRootView.getContainer());
				initModuleIfNeeded(moduleName, reactRootView.getBundleRootPath(), moduleParams, false, true, reactRootView.getContainer());
			}
			else {
				mHmModuleNameReactRootViewExt.remove(moduleName);
			}
		}
		// Read again after the block above, because a rebuild replaces the registered view.
		final MdcReactRootView mdcReactRootView = mHmModuleNameReactRootViewExt.get(moduleName);
		
		//CHECK IF MODULE EXISTS
		if (mdcReactRootView != null) { 

			final MdcReactRootView.Container container = mdcReactRootView.getContainer();
			//SKIP IF MODULE IS IN FOREGROUND
			if (moduleName.equals(getCurrentModuleName(container))) { 
				Logger.d(TAG, "showModule((moduleName: {}) skip because module is already in foreground", moduleName);	
				if (callback != null) callback.onShow();
				return true;
			}		
			// Marked active before it is attached, so events sent to the main container during the
			// delay already go to this module.
			mHmContainerMdcReactRootView.put(container, mdcReactRootView);
			//REMOVE/HIDE ALL MODULES AND PAUSE REACT NATIVE APP
			for (String key : mHmModuleNameReactRootViewExt.keySet()) {
				MdcReactRootView moduleReactRootView = mHmModuleNameReactRootViewExt.get(key);
				//SKIP IF container is different OR CURRENT MODULE
				if (moduleReactRootView == null || moduleReactRootView.getContainer() != container) continue;
				if (key.equals(moduleName)) continue;
				// Only visible siblings in the same container are paused and detached; they stay
				// registered with live managers, so showing them again needs no rebuild.
				if (moduleReactRootView.getVisibility() == View.VISIBLE) {
					if (moduleReactRootView.getReactInstanceManager() != null)  moduleReactRootView.getReactInstanceManager().onHostPause(mFrmMdcApp);
					getContainer(container).removeView(moduleReactRootView);
				}
			}       
			// For example, a module never shown waits 300 ms; one shown before with params
			// "{\"id\":1}" waits 150 ms; one shown before with null or empty params waits 75 ms.
			int waitTime = (!isModuleInShowedList(moduleName))?SHOW_MODULE_FIRST_TIME_DELAY_MILLIS:(moduleParams != null && !moduleParams.isEmpty())?SHOW_MODULE_WITH_PARAMS_DELAY_MILLIS:SHOW_MODULE_WITHOUT_PARAMS_DELAY_MILLIS;
			// The runnable attaches the view at full width and the container's current height,
			// makes it visible, resumes its manager, records the show and then calls back.
			final OSHandler startAppHandler = new OSHandler(() -> {
				ViewGroup container1 = getContainer(container);
				container1.addView(mdcReactRootView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						container1.getHeight()
				));
				mdcReactRootView.setVisibility(View.VISIBLE);
				if (mdcReactRootView.getReactInstanceManager()!=null) mdcReactRootView.getReactInstanceManager().onHostResume(mFrmMdcApp);
				mShowedModuleList.add(moduleName);
				if (callback != null) callback.onShow();
			});
			
			// wait for the react context to be initialized before showing the view
			new Thread(){
				@Override
				public void run() {
					long t0 = System.currentTimeMillis();
					while (!mdcReactRootView.isInitialized()) {
						ThreadUtil.sleep(100);
					}
					startAppHandler.postDelayed(waitTime);
				}
			}.start();

			return true;
		}
		else {
			return false;
		}
	}
	
	/*
	 * ==================================================
	 * Functions - MODULE INITIALIZATION
	 * ==================================================
	 */
	
	public InitModuleState initModuleIfNeeded(final String moduleName, final String bundleRootPath, boolean isDevMode, MdcReactRootView.Container container) {
		// Passes empty params and isFirstShow false, and hands the boolean argument on as
		// forceReInit, so true rebuilds a module that is already registered.
		return initModuleIfNeeded(moduleName, bundleRootPath, "", false, isDevMode, container);
	}
	
	/**
	 * Dev mode is used only when the user's params have debugging enabled and this module has an
	 * enabled dev setting; that setting's prefs are applied before the view is built.
	 */
	public InitModuleState initModuleIfNeeded(final String moduleName, final String bundleRootPath, String moduleParams, boolean isFirstShow, boolean forceReInit, MdcReactRootView.Container container) {
		InitModuleState retval = InitModuleState.ERROR;
		Logger.d(TAG, "initModule({})", moduleName);
		boolean isDevMode = false;
		final AppLogin appLogin = AppLogin.getInstance();

		//DEV-MODE ENABLE
		if (appLogin.getUserParams().isDebugEnabled()) {
			final AppDevSettings appDevSettings = AppDevSettings.getInstance();
			final AppDevSettings.DevSetting devSetting = appDevSettings.get(moduleName);
			if (devSetting != null && devSetting.isEnabled()) {
				appDevSettings.initDevPrefs(mFrmMdcApp, devSetting);
				isDevMode = true;
			}
		}
		final String BUNDLE_FILENAME = "index.android.jsbundle";
		String bundleFileName = ((bundleRootPath.endsWith("/"))?bundleRootPath.substring(0, bundleRootPath.length()-1):bundleRootPath) + "/" + moduleName + "/" + BUNDLE_FILENAME;
		Logger.d(TAG, "initModule({}) devMode enabled: {}", moduleName, isDevMode);
		Logger.d(TAG, "initModule({}) bundleFileName: {}", moduleName, bundleFileName);
		//CHECK IF BUNDLE EXISTS OR DEV MODE IS ENABLED
		if (bundleFileExists(bundleFileName) || isDevMode) {
			MdcReactRootView reactRootView = mHmModuleNameReactRootViewExt.get(moduleName);
			//EXIT IF MODULE ALREADY INITIALIZED (REACT NATIVE IS ALREADY LOADED)
			boolean needReload = forceReInit || (reactRootView != null && reactRootView.isDevMode() != isDevMode);
			Logger.d(TAG, "initModule({}) needReload: {}", moduleName, needReload);
			if (reactRootView != null && !needReload) {
				retval = InitModuleState.ALREADY_INITIALIZED;
				Logger.d(TAG, "initModule({}), skip because module already init", moduleName);
			}
			else {
				//REMOVE/DESTROY PREVIOUS VIEW
				if (reactRootView != null) {
					Logger.d(TAG, "initModule({}) remove and destroy previous same reactRootView", moduleName);
					// Each teardown step has its own try block, so a failure while detaching still
					// lets unmount and destroy run.
					try {
						getContainer(reactRootView.getContainer()).removeView(reactRootView);
					} catch (Exception ignored) { }
					//CALL REACT NATIVE METHOD TO DESTROY IT
					try {
						reactRootView.unmountReactApplication();
					} catch (Exception ignored) { }
					try {
						if (reactRootView.getReactInstanceManager()!=null) reactRootView.getReactInstanceManager().destroy();
					} catch (Exception ignored) {}
				}
				try {
					long t0 = System.currentTimeMillis();
					Logger.d(TAG, "initModule({}) creating reactRootView", moduleName);
		            // createRootView registers the new view under the module name, replacing the
		            // old entry; any exception it throws leaves retval as ERROR.
		            createRootView(moduleName, bundleFileName, bundleRootPath, moduleParams, isFirstShow, container, isDevMode);
					Logger.d(TAG, "initModule({}) created reactRootView in {} millis", moduleName, System.currentTimeMillis() - t0);
		            retval = InitModuleState.INITIALIZED;
	            } catch (Exception e) {
					Logger.e(TAG, e, "initModule({})", moduleName);
	            }
			}
		}
		else {
			Logger.e(TAG, "initModule({}), bundle file not found {}", moduleName, bundleFileName);
		}
		return retval;
	}
	
	/**
	 * Builds the package list, the initial data and the instance manager, wraps them in a hidden
	 * root view, starts the application and registers the view. Readiness is reported later and
	 * asynchronously through the listener.
	 */
	private void createRootView(String moduleName, String bundleFileName, String bundleRootPath, 
			String moduleParams, boolean isFirstShow, MdcReactRootView.Container container, boolean isDevMode) {
		long t0 = System.currentTimeMillis();
        Logger.d(TAG, "createRootView(\nmoduleName: {},\nbundleFileName :{},\nbundleRootPath: {},\nisDevMode: {})", 
        		moduleName, bundleFileName, bundleRootPath, isDevMode);
		
		MdcPackageList mdcPackageList = new MdcPackageList(mFrmMdcApp, moduleName);

		// Project packages come first and the module's built-in package last; the built-in package
		// is also handed to the view, and the send methods later look up native modules in it.
		List<ReactPackage> packages = new ArrayList<>();
        packages.addAll(mdcPackageList.getProjectPackages());
        packages.add(mdcPackageList.getBuiltInPackage());

		// Params
		Bundle initData = new Bundle();
		// Initial data for the view: the raw module params and whether this build is for a first
		// show.
		initData.putString("params", moduleParams);
		initData.putBoolean("firstShow", isFirstShow);

		ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
			.setApplication(App.getInstance())
            .setCurrentActivity(mFrmMdcApp)
            .setUseDeveloperSupport(isDevMode)
            .setJSBundleFile((isDevMode)?"":bundleFileName)
			.setJSMainModulePath("index")
			.setJSIModulesPackage(new ReanimatedJSIModulePackage())
            .addPackages(packages)
            .setInitialLifecycleState(LifecycleState.RESUMED)
            .setDefaultHardwareBackBtnHandler(mFrmMdcApp)
			.setNativeModuleCallExceptionHandler(exception -> {
				Logger.e(TAG, "NativeModuleException: {}", exception);
			});

        ReactInstanceManager reactInstanceManager = builder.build();


		long initStart = System.currentTimeMillis();
			MdcReactRootView mdcReactRootView = new MdcReactRootView(mFrmMdcApp, container, (MdcPackage) mdcPackageList.getBuiltInPackage(),
					bundleRootPath, moduleName, reactInstanceManager, initData, isDevMode
			);

			// Stays hidden until showModule attaches it, and onLayoutChanged skips it while it is
			// hidden.
			mdcReactRootView.setVisibility(View.GONE);

			Logger.d(TAG, "createRootView -  mdcReactRootView.isInitialized(): {}", mdcReactRootView.isInitialized());
			// This listener is the only place that sets the initialized flag, and the polling
			// thread in showModule waits on it. It is registered before startApplication is
			// called.
			reactInstanceManager.addReactInstanceEventListener(reactContext -> {
				mdcReactRootView.setInitialized(true);
				Logger.d(TAG, "createRootView - onReactContextInitialized moduleName: {}, timespent: {}",
						moduleName,
						(System.currentTimeMillis() - initStart)
				);
			});
			mdcReactRootView.startApplication();
        // Registration replaces any earlier view under the same module name.
        mHmModuleNameReactRootViewExt.put(moduleName, mdcReactRootView);
		long timespent = (System.currentTimeMillis() - t0);
		Logger.d(TAG, "createRootView moduleName: {}, initialized: {}, timeSpent: {} millis",
				moduleName,
				reactInstanceManager.getLifecycleState(),
				timespent
		);
	}

	private boolean bundleFileExists(String bundleFileName) {
		boolean retval = false;
		if (!bundleFileName.startsWith("assets://")) {
			retval = new File(bundleFileName).exists();
		}
		else {
			bundleFileName = StringUtils.replace(bundleFileName, "assets://", "/");
			try {
				String path = FileNameUtils.getPath(bundleFileName);
				String name = FileNameUtils.getName(bundleFileName); 
				String[] fileNames = mFrmMdcApp.getAssets().list(path);
				for (String fileName : fileNames) {
					if (fileName.equals(name)) {
						retval = true;
						break;
					}
				}
			} catch (Exception ignored) {}			
		}
		return retval;
	}	
	

	/**
	 * A container value other than the three known ones falls back to the main view group.
	 */
	private ViewGroup getContainer(MdcReactRootView.Container container) {
		if (container == MdcReactRootView.Container.MAIN) return mVGMainContainer;
		if (container == MdcReactRootView.Container.BOTTOM) return mVGBottomContainer;
		if (container == MdcReactRootView.Container.SIDE) return mVGSideContainer;
		return mVGMainContainer;
	}
}
