// Stand-in for React Native's bridge, which can't run on the JVM.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule {
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }

    public abstract String getName();

    public boolean canOverrideExistingModule() {
        return false;
    }
}
