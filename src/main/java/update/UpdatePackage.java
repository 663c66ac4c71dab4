/*
 * Hands React Native one Update module built on the given React context; the tests take it as
 * element 0 of the returned list.
 */
package update;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * 向 React Native 注册 Update 模块
 */
public class UpdatePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new Update(reactContext));
    }
}
