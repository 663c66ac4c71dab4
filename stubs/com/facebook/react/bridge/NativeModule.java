// Stand-in for React Native's bridge, which can't run on the JVM.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    boolean canOverrideExistingModule();
}
