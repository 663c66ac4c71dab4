// Stand-in for React Native's bridge, which can't run on the JVM.
package com.facebook.react.bridge;

// a module that the JS side implements
public interface JavaScriptModule {
}
