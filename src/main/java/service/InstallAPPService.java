/*
 * A started service that opens the system package installer on the APK path given in its intent
 * and then stops itself.
 */
package service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;

public class InstallAPPService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 打开安装器安装 apkPath
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        // The apkPath extra must be set, because a missing one makes new File throw
        // NullPointerException.
        install.setDataAndType(Uri.fromFile(new File(intent.getStringExtra("apkPath"))),
                "application/vnd.android.package-archive");
        // The activity is started from a service context, which has no task of its own, so this
        // flag is required.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(install);
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
