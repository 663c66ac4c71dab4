/*
 * Robolectric tests of the Update module through the stub React bridge. Each test gets a fresh
 * activity, a context whose event emitter queues "name params" strings, and a local HTTP server
 * that serves one fixed 5000-byte APK. Results come back through Result promises, or as queued
 * events read with a 10-second timeout. The server honours Range requests, answers 404 for
 * missing.apk, and can hold each response body on mGo so that a test can act while a download is
 * in flight.
 */
package update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.caltevo.MainActivity;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import service.InstallAPPService;
import util.Util;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Filled from a Random seeded with 1, so the content is the same on every run.
     */
    private static final byte[] APK = new byte[5000];

    static {
        new java.util.Random(1).nextBytes(APK);
    }

    private final BlockingQueue<String> mEvents = new LinkedBlockingQueue<>();
    /**
     * Already complete by default, so bodies flow at once; the cancel test swaps in an open
     * future. It is volatile because the server's threads read it.
     */
    private volatile CompletableFuture<Void> mGo = CompletableFuture.completedFuture(null);//响应体等待
    private MainActivity mActivity;
    private Update mUpdate;
    private HttpServer mServer;
    private File mCache;

    // a promise that keeps what it got
    private static class Result implements Promise {
        /**
         * Starts as "none" so that assertNull proves resolve(null) was called rather than nothing;
         * a reject is stored as "code message".
         */
        Object value = "none";

        public void resolve(Object v) {
            value = v;
        }

        public void reject(String code, String message) {
            value = code + " " + message;
        }
    }

    @Before
    public void setUp() throws Exception {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building the activity ran onCreate, which must have set the static field.
        assertSame(mActivity, MainActivity.getMainActivity());
        ReactApplicationContext context = new ReactApplicationContext(mActivity);
        // Params print through the stub map's toString, giving strings such as "downloadLoading
        // {receiveBytes=5000, totalBytes=5000}".
        context.registerJSModule(RCTDeviceEventEmitter.class, (name, params) -> mEvents.add(name + " " + params));
        mUpdate = (Update) new UpdatePackage().createNativeModules(context).get(0);
        // The tests expect Update to use this same directory, so they plant and inspect files
        // here.
        mCache = Util.getCacheDirectory(mActivity);
        // serves APK but for missing.apk; a Range request, but for full.apk, gets 206 and the rest
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The server gets its own pool so that a body held on mGo blocks only its own exchange.
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // full.apk ignores Range, so a partly cached file gets a 200 reply with all 5000
            // bytes.
            String range = path.equals("/full.apk") ? null : ex.getRequestHeaders().getFirst("Range");
            // Takes N from "bytes=N-"; for example, "bytes=1200-" gives from 1200, and the reply
            // is 206 with 5000 - 1200 = 3800 bytes.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            if (path.equals("/missing.apk")) {
                // A length of -1 means the reply has no body.
                ex.sendResponseHeaders(404, -1);
            } else {
                // The headers go out before the join, so the client sees the response start while
                // the body is held.
                ex.sendResponseHeaders(range == null ? 200 : 206, APK.length - from);
                mGo.join();
                ex.getResponseBody().write(APK, from, APK.length - from);
            }
            ex.close();
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private String urls(String... names) {
        String url = "\"http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
        return "{\"urls\":[" + url + String.join("\"," + url, names) + "\"]}";
    }

    private String event() throws InterruptedException {
        // Gives null after 10 seconds without an event, so a missing event fails the assertion
        // instead of hanging the test.
        return mEvents.poll(10, TimeUnit.SECONDS);
    }

    private File cached(String name, byte[] data) throws IOException {
        File file = new File(mCache, name);
        // Overwrites any file already present under that name.
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void getVersion() {
        Result result = new Result();
        mUpdate.getVersion(result);
        assertEquals("{\"versionCode\":1,\"versionName\":\"1.0\"}", result.value);
    }

    @Test
    public void downloadTakesNextAddress() throws Exception {
        // Expects exactly one progress event, with all 5000 bytes received, before completion.
        mUpdate.download(urls("other.apk", "app.apk"), "app.apk");
        assertEquals("downloadLoading {receiveBytes=5000, totalBytes=5000}", event());
        File file = new File(mCache, "app.apk");
        assertEquals("downloadOnComplete {onCompleteData=" + file.getPath() + "}", event());
        assertArrayEquals(APK, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void cancel() throws Exception {
        // Holds the response body so that the download is still in flight when cancel is called.
        mGo = new CompletableFuture<>();
        mUpdate.download(urls("app.apk"), "app.apk");
        Result result = new Result();
        mUpdate.cancel(result);
        // The body is released only after cancel has returned.
        mGo.complete(null);
        // cancel itself is expected to resolve null.
        assertNull(result.value);
        String event;
        // Progress events may still arrive before the cancel event, so they are skipped.
        while ((event = event()).startsWith("downloadLoading")) {
        }
        // The reported name is the target with .file appended, the same in-progress name the
        // resume test plants.
        assertEquals("downloadCancel {cancelData=app.apk.file}", event);
        // No complete or error event may follow the cancel.
        assertNull(mEvents.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void findAndRemoveFile() throws Exception {
        File file = cached("app.apk", APK);
        Result result = new Result();
        mUpdate.findFilePath("app.apk", result);
        assertEquals(file.getPath(), result.value);
        mUpdate.removeFile("app.apk", result);
        // A successful removal resolves null.
        assertNull(result.value);
        assertFalse(file.exists());
        // Removing a file that is already gone is expected to leave the file's path in
        // result.value.
        mUpdate.removeFile("app.apk", result);
        assertEquals(file.getPath(), result.value);
        mUpdate.findFilePath("app.apk", result);
        // A file that is not found is reported as null.
        assertNull(result.value);
    }

    @Test
    public void installAPP() {
        Result result = new Result();
        // The path need not exist, because only the intents are checked.
        mUpdate.installAPP("/sdcard/app.apk", result);
        assertNull(result.value);
        ShadowApplication app = shadowOf(mActivity.getApplication());
        Intent service = app.getNextStartedService();
        // installAPP is expected to go through InstallAPPService rather than start the installer
        // itself.
        assertEquals(InstallAPPService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(InstallAPPService.class, service).create().startCommand(0, 1);
        Intent install = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File("/sdcard/app.apk")), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void AESDecrypt() throws Exception {
        // 16 UTF-8 bytes, which makes an AES-128 key.
        String key = "0123456789abcdef";
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        String data = Base64.getEncoder().encodeToString(cipher.doFinal("版本 1.0".getBytes(StandardCharsets.UTF_8)));
        Result result = new Result();
        mUpdate.AESDecrypt(data, key, result);
        assertEquals("版本 1.0", result.value);
        // At 5 bytes this is no valid AES key length, so init throws and the module is expected to
        // reject with code "error".
        mUpdate.AESDecrypt(data, "short", result);
        assertTrue(((String) result.value).startsWith("error "));
    }

    @Test
    public void downloadResumesOrReusesCache() throws Exception {
        for (String name : new String[] {"app.apk", "full.apk"}) {
            // Plants the first 1200 bytes as a partial download under the in-progress name.
            cached(name + ".file", java.util.Arrays.copyOf(APK, 1200));
            // For app.apk the server sends 206 with the remaining 3800 bytes, and for full.apk a
            // 200 with all 5000; either way the file must end up equal to APK.
            mUpdate.download(urls(name), name);
            assertTrue(event().startsWith("downloadLoading"));
            assertTrue(event().startsWith("downloadOnComplete"));
            assertArrayEquals(APK, Files.readAllBytes(new File(mCache, name).toPath()));
        }
        // already cached: completes at once with the file as it is
        File old = cached("app.apk", new byte[] {1});
        // A one-byte file already under the final name must be reported as it is, not downloaded
        // again.
        mUpdate.download(urls("app.apk"), "app.apk");
        assertEquals("downloadOnComplete {onCompleteData=" + old.getPath() + "}", event());
        assertEquals(1, old.length());
    }

    @Test
    public void downloadErrors() throws Exception {
        mUpdate.download(urls("other.apk", "missing.apk"), "missing.apk");
        // Only the missing.apk address returns 404, so this error shows that address was
        // requested.
        assertEquals("downloadError {errorData=java.lang.Exception: 404}", event());
        // A bare name is not JSON, so parsing the address list fails.
        mUpdate.download("app.apk", "app.apk");
        assertTrue(event().startsWith("downloadError {errorData=org.json.JSONException"));
        // With no active network, Util.isNetworkConnected returns false.
        shadowOf(mActivity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        mUpdate.download(urls("app.apk"), "app.apk");
        assertEquals("downloadError {errorData=java.lang.Exception: 网络未连接}", event());
    }
}
