// Stand-in for React Native's bridge, which can't run on the JVM.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

/**
 * Only a holder for the interface here, whereas in React Native it is itself a native module.
 */
public class DeviceEventManagerModule {
    // the JS side's event emitter
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object params);
    }
}
