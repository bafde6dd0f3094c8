// Stand-in for React Native's bridge: a plain class that lets the modules run off Android.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;

/** Keeps its entries in the order put; printing it shows them. */
public class WritableNativeMap extends LinkedHashMap<String, String> implements WritableMap {
  @Override
  public void putString(String key, String value) {
    put(key, value);
  }
}
