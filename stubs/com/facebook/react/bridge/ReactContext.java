// Stand-in for React Native's bridge, which can't run on the JVM.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.Map;

public class ReactContext extends ContextWrapper {
    private final Map<Class<?>, JavaScriptModule> mJSModules = new HashMap<>();

    public ReactContext(Context base) {
        super(base);
    }

    // the JS side registers its implementation of a module
    public <T extends JavaScriptModule> void registerJSModule(Class<T> moduleInterface, T module) {
        mJSModules.put(moduleInterface, module);
    }

    /**
     * Gives null for an interface never registered. React Native has no registerJSModule and takes
     * JS modules from its catalyst instance.
     */
    public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
        return moduleInterface.cast(mJSModules.get(moduleInterface));
    }
}
