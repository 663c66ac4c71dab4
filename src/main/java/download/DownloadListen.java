/*
 * Forwards download completion, errors, cancellation and progress to the JavaScript side as React
 * Native device events. Each public method builds a map of string values and emits it under its
 * own event name through the context given at construction. Every value, including byte counts, is
 * sent as a string, so the JavaScript listeners must parse numbers themselves.
 */
package download;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;

public class DownloadListen {
    private ReactContext mReactContext;
    //数据回调(向js)
    private void sendEvent(ReactContext reactContext,
                                  String eventName,
                                  @Nullable WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
    public DownloadListen(ReactContext reactContext) {
        mReactContext=reactContext;
    }
    public  void onComplete(File file) {
        WritableMap wm= Arguments.createMap();
        // Completion sends the full path of the file, while cancel below sends only its bare name.
        wm.putString("onCompleteData", file.getPath());
        sendEvent(mReactContext, "downloadOnComplete", wm);
    }
    public  void error(Exception err) {
        WritableMap wm= Arguments.createMap();
        wm.putString("errorData",err.toString());
        sendEvent(mReactContext, "downloadError", wm);
    }
    public void cancel(File file){
        WritableMap wm= Arguments.createMap();
        wm.putString("cancelData", file.getName());
        sendEvent(mReactContext, "downloadCancel", wm);
    }
    public void onloading(long total, long current) {
        WritableMap wm= Arguments.createMap();
        // Both counts are sent as decimal text; total is whatever DownloadManager probed, which is
        // -1 when the server sent no Content-Length.
        wm.putString("totalBytes", String.valueOf(total));
        wm.putString("receiveBytes",String.valueOf(current));
       sendEvent(mReactContext, "downloadLoading", wm);
    }
}
