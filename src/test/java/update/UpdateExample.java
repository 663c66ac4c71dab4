/*
 * A Robolectric harness that drives the Update module the way a JavaScript caller would. It builds
 * the activity and a React context whose event emitter prints each event, then runs each
 * semicolon-separated call from the calls property by reflection on the public @ReactMethod of
 * that name. A download call arms a latch that a downloadOnComplete, downloadError or
 * downloadCancel event releases, and every later call except cancel waits on it first. After each
 * call, any service it started is run by hand, and the activity that service launched is printed.
 */
package update;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.caltevo.MainActivity;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/**
 * Plays the React Native host: runs the calls in -Dcalls on NativeModules.Update, e.g.
 * mvn -q test -Dtest=UpdateExample -Dcalls='getVersion; findFilePath app.apk'
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateExample {
    /**
     * Null when no download is outstanding; it is set before each download call and cleared by
     * waitDownload.
     */
    private CountDownLatch mDownload;//下载结束

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(activity);
        context.registerJSModule(RCTDeviceEventEmitter.class, (name, params) -> {
            System.out.println("event: " + name + " " + params);
            // Only these three events end a download, while downloadLoading progress events are
            // just printed.
            if (name.matches("download(OnComplete|Error|Cancel)")) {
                mDownload.countDown();
            }
        });
        NativeModule update = new UpdatePackage().createNativeModules(context).get(0);
        ShadowApplication app = shadowOf(activity.getApplication());
        // Defaults to getVersion. For example, 'getVersion; findFilePath app.apk' gives the word
        // lists [getVersion] and [findFilePath, app.apk] after trimming and splitting on runs of
        // spaces.
        for (String call : System.getProperty("calls", "getVersion").split(";")) {
            String[] words = call.trim().split(" +");
            // cancel must not wait, because it is meant to act on the download still running.
            if (!words[0].equals("cancel")) {
                waitDownload();
            }
            if (words[0].equals("download")) {
                // The latch is armed before the call so that an end event from the worker thread
                // cannot arrive while mDownload is still null.
                mDownload = new CountDownLatch(1);
            }
            Method method = null;
            // The last public method with this name and @ReactMethod is kept, and an unknown name
            // leaves method null.
            for (Method m : update.getClass().getMethods()) {
                if (m.getName().equals(words[0]) && m.isAnnotationPresent(ReactMethod.class)) {
                    method = m;
                }
            }
            // The words after the method name fill the leading parameters as strings; for example,
            // findFilePath(String, Promise) with words [findFilePath, app.apk] gets args [app.apk,
            // null] here.
            Object[] args = new Object[method.getParameterCount()];
            System.arraycopy(words, 1, args, 0, words.length - 1);
            // The counts are equal exactly when one slot, the last, is left over for the promise;
            // in the example, 2 parameters match 2 words.
            if (method.getParameterCount() == words.length) {
                args[words.length - 1] = new Promise() {
                    public void resolve(Object value) {
                        System.out.println("resolve: " + value);
                    }

                    public void reject(String code, String message) {
                        System.out.println("reject: " + code + " " + message);
                    }
                };
            }
            method.invoke(update, args);
            // start the service as Android would, and show what it started
            Intent service = app.getNextStartedService();
            // Robolectric only records startService, so null means the call started no service.
            if (service != null) {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, service).create().startCommand(0, 1);
                Intent started = app.getNextStartedActivity();
                System.out.println("started: " + started.getAction() + " " + started.getData() + " " + started.getType());
            }
        }
        // Keeps the test running until a download started by the last call ends.
        waitDownload();
    }

    private void waitDownload() throws InterruptedException {
        if (mDownload != null) {
            // Waits at most 30 seconds, and on timeout carries on as if the download had ended.
            mDownload.await(30, TimeUnit.SECONDS);
            mDownload = null;
        }
    }
}
