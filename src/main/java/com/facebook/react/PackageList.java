package com.facebook.react;

import android.app.Application;

import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The class React Native's autolinking generates for the application: it lists the React packages
 * of the native modules installed with the JS dependencies. The app links no third-party native
 * module through autolinking, so the list holds the core package alone.
 */
public class PackageList {

  private final Application application;

  public PackageList(Application application) {
    this.application = application;
  }

  /**
   * A new mutable list is built on every call, so a caller may add packages to it.
   */
  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new MainReactPackage()
    ));
  }
}
