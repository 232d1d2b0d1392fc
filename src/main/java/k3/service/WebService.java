package k3.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.List;

import unnamed.CharUtils;
import unnamed.ContextUtils;
import unnamed.CoroutineLauncher;
import unnamed.DelayedTask;
import unnamed.PackageUtils;
import unnamed.SuspendBlock;

public final class WebService extends Service {
    public static final int DEFAULT_CODE = 0;

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(ContextUtils.wrap(base));
    }




    @Override
    public final IBinder onBind(Intent intent) {
        // A null intent throws; binding is not supported.
        intent.getClass();
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        try {
            PackageInfo packageInfo = PackageUtils.getPackageInfo(getApplicationContext());
            if (packageInfo != null) {
                String str = packageInfo.versionName;
                if (str != null) {
                    // Example: "71.2.0" splits into "71", "2", "0", and major 71 passes the check.
                    List listSplit$default = CharUtils.split(str, new String[]{"."}, 6);
                    // Nothing is started when the major version is below 70
                    if (listSplit$default.size() > 1) {
                        if (Long.parseLong((String) listSplit$default.get(0)) < 70L) {
                            return;
                        }
                    }
                    // Posted to the main looper so the task runs on the main thread even if
                    // onCreate is entered elsewhere.
                    new Handler(Looper.getMainLooper()).post(new DelayedTask(this, 29));
                    CoroutineLauncher.launch(CoroutineLauncher.scope(), null, null, new SuspendBlock(2, null, 19), 3);
                }
            }
        } catch (Throwable th) {
        }
    }

    @Override
    public final void onTimeout(int startId) {
        super.onTimeout(startId);
        System.out.println((Object) "\u8d85\u65f6\u4e86");
        // Stops the service once the system reports its time limit has passed.
        stopSelf();
    }
}
