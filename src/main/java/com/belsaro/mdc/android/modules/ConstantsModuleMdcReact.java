/*
 * Supplies the constants React Native reads from this module for one bundle, gathered from several
 * app-wide singletons and the host activity. getConstants builds a fresh map with the language,
 * non-empty client config values, sidebar and bottom bar flags, theme colors, cache path, version
 * strings and this bundle's asset root. The asset root comes from the dev-settings host when debug
 * is on for both the user and the bundle; otherwise formatResourcePath turns the bundle root path
 * into a file: URL. Modules named sidebar or bottombar also get a map of asset roots for every
 * stored bundle.
 */
package com.belsaro.mdc.android.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppDevSettings;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppLang;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.gui.support.MdcReactRootViewManager;
import com.belsaro.mdc.android.store.datamodelext.BundleExt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ConstantsMdcReact Module
 */

public class ConstantsModuleMdcReact extends AModuleMdcReact {


  // ********************************************************************************
  //       CONST
  // ********************************************************************************

  public static final String NAME = "ConstantModule"; // MDC Bridge name
  public static final String TAG  = "CONSTANTS_MODULE";        // TAG

  /**
   * Prefix passed to AppConfig.readValues to select which config entries become constants.
   */
  private static final String CLIENT_CONSTANT_PREFIX = "CLIENT_CONSTANT_";


  // ********************************************************************************
  //       CONSTRUCTOR
  // ********************************************************************************

  public ConstantsModuleMdcReact(ReactApplicationContext reactContext, FrmMdcApp frmMdcApp, String moduleName) {
    super(reactContext, frmMdcApp, moduleName);
  }

  @Override
  public Map<String, Object> getConstants() {

    // A new map, not super.getConstants(), so the base NATIVE_MODULE_API_LEVEL entry is not part
    // of this module's constants.
    Map<String, Object> constants = new HashMap<>();

    // Current language
    String lang = AppLang.getInstance().getLang();
    constants.put("INIT_LANG", lang);


    // Add client constants
    HashMap<String,String> clientConstants = AppConfig.getInstance().readValues(CLIENT_CONSTANT_PREFIX);
    for (String key : clientConstants.keySet()){
      String value = clientConstants.get(key);
      // Null or empty values are skipped, so JS sees such a key as absent rather than as an empty
      // string.
      if (value != null && !value.isEmpty()) constants.put(key, clientConstants.get(key));
    }



    // Sidebar enabled
    boolean sideBarEnabled = getFrmMdcApp().getMdcToolbarAndSidebar().isSideBarEnabled();
    // The bottom bar counts as enabled only when its definition is non-empty.
    boolean bottomBarEnabled = !getFrmMdcApp().getMdcBottombar().getDefinition().isEmpty();

    // Add colors constants
    HashMap<String, String> colors = getColorsConstants();

    constants.put("SIDEBAR_ENABLED", sideBarEnabled);
    constants.put("BOTTOMBAR_ENABLED", bottomBarEnabled);
    constants.put("COLORS", colors);

    // Temporary path
    String temporaryPath = getFrmMdcApp().getCacheDir().getAbsolutePath();
    constants.put("TEMPORARY_PATH", temporaryPath);


    // Module version
    constants.put("MODULE_VERSION", String.valueOf(3));
    // Both versions are sent as the string "3", unlike the integer 3 the base class exposes.
    constants.put("API_LEVEL", String.valueOf(3));


    MdcReactRootViewManager rootViewManager = getFrmMdcApp().getMdcReactRootViewManager();
    if (isDebugEnabled(getModuleName())){
      // Debug
      String assetsRootPath = getDebugHost(getModuleName()) + "/assets/";
      constants.put("ASSETS_ROOT_PATH", assetsRootPath);
      Logger.d(TAG, "ASSETS_ROOT_PATH: {}", "" + assetsRootPath);
    }else{
      // Bundle root path
      String assetsRootPath = formatResourcePath(rootViewManager.getBundleRootPath(getModuleName()), getModuleName());
      // An empty result means no bundle root path, and then ASSETS_ROOT_PATH is left out entirely.
      if (!assetsRootPath.isEmpty()){
        constants.put("ASSETS_ROOT_PATH", assetsRootPath);
        Logger.d(TAG, "ASSETS_ROOT_PATH: {}", "" + assetsRootPath);
      }
    }

    // SIDEBAR
    // BOTTOMBAR
    // Loading buttons JS from a different bundle
    if (getModuleName().equalsIgnoreCase("sidebar") || getModuleName().equalsIgnoreCase("bottombar")){
      try{

        // Every stored bundle, in DAO order, gets an entry keyed by its bundle id, resolved by the
        // same debug-or-path rule as this module's own root.
        List<BundleExt> bundles = AppDb.getInstance().getDAOFactory().getDAOBundle().getOrderedBundles();

        WritableNativeMap sidebarDefinitions = new WritableNativeMap();
        for (int i = 0, sz = bundles.size(); i < sz; i++){
          BundleExt bnd = bundles.get(i);

          if (isDebugEnabled(bnd.getBundleId())){
            // Debug
            String assetsRootPath = getDebugHost(bnd.getBundleId()) + "/assets/";
            sidebarDefinitions.putString(bnd.getBundleId(), assetsRootPath);

          }else{
            // Bundle root path
            String assetsRootPath = formatResourcePath(rootViewManager.getBundleRootPath(bnd.getBundleId()), bnd.getBundleId());
            if (!assetsRootPath.isEmpty()){
              sidebarDefinitions.putString(bnd.getBundleId(), assetsRootPath);
            }
          }
        }

        // The put runs only after the loop finishes, so if any step throws, the failure is logged,
        // the key is omitted, and the other constants are still returned.
        constants.put("BUNDLE_ASSETS_ROOT_PATHS", sidebarDefinitions);
        Logger.d(TAG, "BUNDLE_ASSETS_ROOT_PATHS: {}", sidebarDefinitions);


      }catch (Exception ex){
        Logger.e(TAG, ex , " getConstants()");
      }
    }




    return constants;
  }




  private String formatResourcePath(String formatResourcePath, String moduleName){
    // The path is trimmed first. An empty path comes back as "", which the callers treat as having
    // no root.
    String resourcePath = StringUtils.trim(formatResourcePath);

    if (!resourcePath.isEmpty()){

      // ASSETS
      if (resourcePath.startsWith("assets://")){
        resourcePath = StringUtils.replace(resourcePath,
                "assets://",
                "file:" + getFrmMdcApp().getFilesDir().getAbsolutePath() + "/");

      }else{
        // PATH
        if (resourcePath.startsWith("/")){
          // Absolute paths get a file: scheme; any other form, such as an http URL, keeps its
          // prefix as it is.
          resourcePath = "file:" + resourcePath;
        }
      }

      // Ends with slash.. add
      if (!resourcePath.endsWith("/")) resourcePath += "/";

      // Add 'assets/' folder
      resourcePath += moduleName + "/assets/";
    }
    // Example: the path /sdcard/mdc and the module home end up as file:/sdcard/mdc/home/assets/.
    return resourcePath;
  }


  /**
   * Return true if:
   *
   * 1. Debug app is enabled
   * 2. dev setting is enabled for the module
   *
   * @param moduleName
   */
  private boolean isDebugEnabled(String moduleName){

    boolean isEnabled;

    // Is logged user enabled for debug ?
    if (AppLogin.getInstance().getUserParams().isDebugEnabled()){

      // Define the module to search
      AppDevSettings.DevSetting devSetting = AppDevSettings.getInstance().get(moduleName);

      Logger.d(TAG, "isDebugEnabled({}) devSetting: {}", moduleName, devSetting);
      // Debug needs both the logged-in user's debug flag and an enabled dev setting for this
      // module name; a missing dev setting counts as disabled.
      isEnabled = (devSetting != null && devSetting.isEnabled());

    }else{

      isEnabled = false;
    }


    Logger.d(TAG, "isDebugEnabled({}): {}", moduleName, isEnabled);
    return isEnabled;
  }


  /**
   * Get the debug host for the devSettings
   *
   * @param moduleName
   */
  private String getDebugHost(String moduleName){
    AppDevSettings.DevSetting devSetting = AppDevSettings.getInstance().get(moduleName);
    Logger.d(TAG, "getDebugHost({}) devSetting: {}", moduleName, devSetting);
    // In this class it is called only after isDebugEnabled returned true, which has already found
    // an enabled dev setting under the same name.
    return "http://" + devSetting.getHost();
  }


  private HashMap<String, String> getColorsConstants(){

    HashMap<String, String> map = new HashMap<>();

    int nColorPrimary = AppGuiCustomization.getInstance().getPrimaryColor();
    int nColorAccent = AppGuiCustomization.getInstance().getAccentColor();

    // ColorHelper turns both colors into hex strings, which go into the COLORS map under the keys
    // primary and accent.
    String strPrimaryColor = ColorHelper.getHexColor(nColorPrimary);
    String strAccentColor = ColorHelper.getHexColor(nColorAccent);


    map.put("primary", strPrimaryColor);
    map.put("accent", strAccentColor);

    return map;
  }

  // ********************************************************************************
  //       BRIDGE METHODS
  // ********************************************************************************


  /**
   * Return native module name
   *
   * @return String
   */
  @Override
  public String getName() {
    return NAME;
  }


}
