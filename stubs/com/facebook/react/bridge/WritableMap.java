// Stand-in for React Native's bridge, which can't run on the JVM.
package com.facebook.react.bridge;

public interface WritableMap {
    /**
     * React Native's WritableMap also has putInt, putMap and other typed setters; only putString
     * is here.
     */
    void putString(String key, String value);
}
