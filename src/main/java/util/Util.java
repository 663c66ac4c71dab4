/*
 * Static Android helpers that report network state from ConnectivityManager, pick a cache
 * directory that prefers external storage, and read this app's own version from PackageManager.
 */
package util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.IOException;

public class Util {
    /**
     * 网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * 缓存目录: 外部缓存目录, 否则内部缓存目录
     */
    public static File getCacheDirectory(Context context) throws IOException {
        // This is null when external storage is unavailable, hence the fallback to the internal
        // cache.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // mkdirs runs only when the directory is missing, and failing to create it raises
        // IOException rather than returning a path that does not exist.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return dir;
    }

    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return getPackageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return getPackageInfo(context).versionName;
    }

    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        // Flags 0 requests no extra sections; versionCode and versionName are filled without any.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }
}
