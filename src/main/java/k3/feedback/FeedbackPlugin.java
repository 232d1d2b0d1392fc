package k3.feedback;

import android.app.Activity;
import android.os.Build;

import java.io.File;

import k3.activity.FeedbackActivity;
import k3.activity.setting.plugin.CapacitorPlugin;
import k3.activity.setting.plugin.PluginMethod;

import org.json.JSONObject;

import unnamed.ApkInstallRunnable;
import unnamed.ApkInstaller;
import unnamed.BaseActivity;
import unnamed.BasePlugin;
import unnamed.ClosePageRunnable;
import unnamed.CoroutineLauncher;
import unnamed.CharUtils;
import unnamed.DefaultArgsMarker;
import unnamed.DeviceInfo;
import unnamed.JsonBuilder;
import unnamed.JsonResult;
import unnamed.Logger;
import unnamed.Logger2;
import unnamed.LoggerFactory;
import unnamed.PrefUtils;
import unnamed.SpeechHandler;
import unnamed.StringPrefixUtils;
import unnamed.UploadClient;
import unnamed.UploadResult;
import unnamed.l34;
import unnamed.lk3;
import unnamed.o34;
import unnamed.q55;

@CapacitorPlugin(name = "feedback")
public final class FeedbackPlugin extends BasePlugin {

  private final UploadClient uploadClient;

  public FeedbackPlugin(UploadClient uploadClient, int mask, DefaultArgsMarker marker) {
    this((mask & 1) != 0 ? new UploadClient() : uploadClient);
  }

  public static void startApkInstall(FeedbackActivity activity, String url, String versionName) {
    FeedbackPlugin.installApk(activity, url, versionName);
  }

  public static q55 onSpeechResult(lk3 call, FeedbackPlugin plugin, o34 result) {
    return FeedbackPlugin.handleSpeechResult(call, plugin, result);
  }

  public static void finishActivity(FeedbackActivity activity) {
    FeedbackPlugin.finishFeedback(activity);
  }

  public FeedbackPlugin(UploadClient uploadClient) {
    this.uploadClient = uploadClient;
  }

  public FeedbackPlugin() {
    this(null, 1, null);
  }

  @PluginMethod(returnType = "promise")
  public final void closePage(lk3 call) {
    // Holds q55.a on success or an l34 wrapping the failure
    Object result;
    try {
      FeedbackActivity activity = this.requireActivity();
      LoggerFactory.a.e("FeedbackBlockedDiag plugin closePage start activity=%s uri=%s", new Object[] { activity.getClass().getSimpleName(), activity.getFeedbackUri().toString() });
      activity.runOnUiThread(new ClosePageRunnable(activity, 1));
      JsonBuilder ret = new JsonBuilder();
      ret.f(true);
      call.b(ret);
      result = q55.a;
    } catch (Throwable th) {
      result = new l34(th);
    }
    Throwable e = o34.a(result);
    if (e != null) {
      this.rejectWithLog(call, "closePage", e);
    }
  }

  @PluginMethod(returnType = "promise")
  public final void downloadAndInstallApk(lk3 call) {
    JSONObject data = call.e;
    Object result;
    try {
      Activity activity = this.requireActivity();
      Object obj = data.opt("url");
      String apkUrl = CharUtils.P0(obj instanceof String ? (String) obj : "").toString();
      if (StringPrefixUtils.k0(apkUrl, "http://", false) || StringPrefixUtils.k0(apkUrl, "https://", false)) {
        Object obj2 = data.opt("versionName");
        String versionName = CharUtils.P0(obj2 instanceof String ? (String) obj2 : "").toString();
        activity.runOnUiThread(new ApkInstallRunnable(activity, apkUrl, versionName, 29));
        JsonBuilder ret = new JsonBuilder();
        ret.f(true);
        call.b(ret);
      } else {
        throw new IllegalArgumentException("invalid apk url");
      }
      result = q55.a;
    } catch (Throwable th) {
      result = new l34(th);
    }
    Throwable e = o34.a(result);
    if (e != null) {
      this.rejectWithLog(call, "downloadAndInstallApk", e);
    }
  }

  @PluginMethod(returnType = "promise")
  public final void getAppInfo(lk3 call) {
    Object result;
    try {
      FeedbackActivity activity = this.requireActivity();
      call.b(this.buildAppInfoJson(activity));
      result = q55.a;
    } catch (Throwable th) {
      result = new l34(th);
    }
    Throwable e = o34.a(result);
    if (e != null) {
      this.rejectWithLog(call, "getAppInfo", e);
    }
  }

  @PluginMethod(returnType = "promise")
  public final void speechToText(lk3 call) {
    Object activityOrFailure;
    try {
      activityOrFailure = this.requireActivity();
    } catch (Throwable th) {
      activityOrFailure = new l34(th);
    }
    Throwable e = o34.a(activityOrFailure);
    if (e != null) {
      this.rejectWithLog(call, "speechToText", e);
    }
    if (!(activityOrFailure instanceof l34)) {
      FeedbackActivity activity = (FeedbackActivity) activityOrFailure;
      activity.runWhenGranted(new SpeechHandler(13, call, this));
    }
  }

  @PluginMethod(returnType = "promise")
  public final void uploadLogs(lk3 call) {
    File archiveFile = null;
    Object result;
    try {
      FeedbackActivity activity = this.requireActivity();
      DeviceInfo deviceInfo = PrefUtils.e(activity);
      archiveFile = CoroutineLauncher.t(activity, deviceInfo.d);
      UploadClient uploadClient = this.uploadClient;
      String url = activity.getFeedbackUri().buildUpon().path("/api/attachments/log").clearQuery().build().toString();
      UploadResult uploadResult = uploadClient.a(url, archiveFile, deviceInfo);
      JsonBuilder ret = new JsonBuilder();
      ret.f(uploadResult.a);
      ret.e("attachmentId", uploadResult.b);
      ret.e("fileName", uploadResult.c);
      ret.c(uploadResult.d);
      ret.e("message", uploadResult.e);
      call.b(ret);
      result = q55.a;
    } catch (Throwable th) {
      result = new l34(th);
    }
    Throwable e = o34.a(result);
    if (e != null) {
      this.rejectWithLog(call, "uploadLogs", e);
    }
    if (archiveFile != null) {
      archiveFile.delete();
    }
  }

  private final JsonBuilder buildAppInfoJson(FeedbackActivity activity) {
    DeviceInfo deviceInfo = PrefUtils.e(activity);
    JsonBuilder json = new JsonBuilder();
    json.e("installId", deviceInfo.a);
    json.e("versionName", "0.1.59-beta01");
    json.b(100959, "versionCode");
    json.e("brand", Build.BRAND);
    json.e("model", deviceInfo.b);
    json.b(deviceInfo.c, "sdkInt");
    json.e("entry", deviceInfo.d);
    json.e("channel", "default");
    json.e("deviceFingerprint", deviceInfo.e);
    return json;
  }

  private static final q55 handleSpeechResult(lk3 call, FeedbackPlugin plugin, o34 result) {
    Object value = result.a;
    if (!(value instanceof l34)) {
      String text = (String) value;
      JsonBuilder ret = new JsonBuilder();
      ret.f(true);
      ret.e("text", text);
      call.b(ret);
    }
    Throwable e = o34.a(value);
    if (e != null) {
      plugin.rejectWithLog(call, "speechToText", e);
    }
    return q55.a;
  }

  private final FeedbackActivity requireActivity() {
    BaseActivity it = this.getActivity();
    if (it instanceof FeedbackActivity) {
      return (FeedbackActivity) it;
    }
    Logger2.l("FeedbackActivity unavailable");
    return null;
  }

  private static final void finishFeedback(FeedbackActivity activity) {
    LoggerFactory.a.e("FeedbackBlockedDiag plugin closePage runOnUiThread finish start");
    activity.finish();
    LoggerFactory.a.e("FeedbackBlockedDiag plugin closePage runOnUiThread finish end");
  }

  private static final void installApk(FeedbackActivity activity, String url, String versionName) {
    ApkInstaller installer = new ApkInstaller(activity);
    if (CharUtils.u0(versionName)) {
      versionName = null;
    }
    installer.c = CharUtils.P0(url).toString();
    installer.b = "";
    if (versionName != null && !CharUtils.u0(versionName)) {
      installer.e = CharUtils.P0(versionName).toString();
    }
    installer.c(false);
  }

  private final void rejectWithLog(lk3 call, String method, Throwable th) {
    LoggerFactory.a.d(th, "FeedbackPlugin %s error", method);
    String message = th.getMessage();
    if (message == null) {
      message = th.getClass().getSimpleName();
    }
    JsonResult error = new JsonResult(13, (byte) 0);
    try {
      error.s(message, "message");
      error.s(null, "code");
    } catch (Exception ex) {
      Object[] args = {ex};
      Logger logger = LoggerFactory.a;
      logger.h("Plugin");
      logger.c(ex.getMessage(), args);
    }
    call.a.b(call, null, error);
  }
}
