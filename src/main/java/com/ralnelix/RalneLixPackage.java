/*
 * Hands the bridge one new RalneLixModule built on the given context, and no view managers;
 * ExampleHost and RalneLixModuleTest both get the module from createNativeModules, the test taking
 * element 0 of the list.
 */
package com.ralnelix;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

// A React Native app registers RalneLixModule by adding this package to its packages.
public class RalneLixPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.singletonList(new RalneLixModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
