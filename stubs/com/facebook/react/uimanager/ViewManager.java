// Stand-in for React Native's bridge: a plain class that lets the modules run off Android.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
