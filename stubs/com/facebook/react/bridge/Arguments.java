// Stand-in for React Native's bridge, which can't run on the JVM.
package com.facebook.react.bridge;

import java.util.TreeMap;

public class Arguments {
    // a map that keeps what is put and prints it
    private static class Map extends TreeMap<String, Object> implements WritableMap {
        @Override
        public void putString(String key, String value) {
            put(key, value);
        }
    }

    public static WritableMap createMap() {
        return new Map();
    }
}
