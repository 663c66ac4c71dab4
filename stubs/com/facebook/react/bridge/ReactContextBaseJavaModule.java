// Stand-in for React Native's bridge, which can't run on the JVM.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    /**
     * The context is dropped here, while React Native's constructor keeps it for
     * getReactApplicationContext.
     */
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }

    @Override
    public boolean canOverrideExistingModule() {
        return false;
    }
}
