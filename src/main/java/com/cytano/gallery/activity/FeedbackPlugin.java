/*
 * Exposes a feedback page's bridge calls: closing the page, installing an APK from an https link,
 * reporting app and device details, speech-to-text, and uploading a log archive. Each plugin
 * method first gets the hosting FeedbackActivity through requireActivity, so a call made while no
 * such activity hosts the plugin is rejected instead of run. UI work is posted to the activity's
 * UI thread through the public static wrappers, which forward to private helpers. Failures in any
 * step are caught as Throwable and handed to rejectWithLog, which logs them and sends an error
 * response through the call's bridge.
 */
package com.cytano.gallery.activity;

import android.app.Activity;
import android.os.Build;

import java.io.File;

import k3.activity.setting.plugin.CapacitorPlugin;
import k3.activity.setting.plugin.PluginMethod;
import k3.activity.setting.plugin.BasePlugin;
import k3.activity.setting.plugin.JsonBuilder;
import k3.activity.setting.plugin.PluginInvocation;

import org.json.JSONObject;

import timber.log.Timber;


@CapacitorPlugin(name = "feedback")
public final class FeedbackPlugin extends BasePlugin {

  /**
   * Held for uploadLogs; the one-argument constructor lets a caller supply its own client, while
   * the no-argument one builds a default.
   */
  private final UploadClient uploadClient;


  /**
   * The lambdas in the plugin methods call these public static entry points, which only forward to
   * the matching private helpers below.
   */
  public static void startApkInstall(FeedbackActivity activity, String url, String versionName) {
    FeedbackPlugin.installApk(activity, url, versionName);
  }

  public static void onSpeechResult(PluginInvocation call, FeedbackPlugin plugin, Object result) {
    FeedbackPlugin.handleSpeechResult(call, plugin, result);
  }

  public static void finishActivity(FeedbackActivity activity) {
    FeedbackPlugin.finishFeedback(activity);
  }

  public FeedbackPlugin(UploadClient uploadClient) {
    this.uploadClient = uploadClient;
  }

  public FeedbackPlugin() {
    this(new UploadClient());
  }

  @PluginMethod(returnType = "promise")
  public final void closePage(PluginInvocation call) {
    Throwable e = null;
    try {
      FeedbackActivity activity = this.requireActivity();
      Timber.i("FeedbackBlockedDiag plugin closePage start activity=%s uri=%s", activity.getClass().getSimpleName(), activity.getFeedbackUri().toString());
      // Finishing is posted to the UI thread, so the promise is resolved with success before the
      // activity has actually finished.
      activity.runOnUiThread(() -> finishActivity(activity));
      JsonBuilder ret = new JsonBuilder();
      ret.put("success", true);
      call.resolve(ret);
    } catch (Throwable th) {
      e = th;
    }
    if (e != null) {
      this.rejectWithLog(call, "closePage", e);
    }
  }

  @PluginMethod(returnType = "promise")
  public final void downloadAndInstallApk(PluginInvocation call) {
    JSONObject data = call.data;
    Throwable e = null;
    try {
      FeedbackActivity activity = this.requireActivity();
      Object obj = data.opt("url");
      String apkUrl = (obj instanceof String ? (String) obj : "").trim();
      if (apkUrl.startsWith("https://")) {
        Object obj2 = data.opt("versionName");
        // A missing versionName also becomes empty here, and installApk turns an empty value into
        // null so the installer's versionName is left unset.
        String versionName = (obj2 instanceof String ? (String) obj2 : "").trim();
        activity.runOnUiThread(() -> startApkInstall(activity, apkUrl, versionName));
        JsonBuilder ret = new JsonBuilder();
        ret.put("success", true);
        call.resolve(ret);
      } else {
        throw new IllegalArgumentException("invalid apk url");
      }
    } catch (Throwable th) {
      e = th;
    }
    if (e != null) {
      this.rejectWithLog(call, "downloadAndInstallApk", e);
    }
  }

  @PluginMethod(returnType = "promise")
  public final void getAppInfo(PluginInvocation call) {
    Throwable e = null;
    try {
      FeedbackActivity activity = this.requireActivity();
      call.resolve(this.buildAppInfoJson(activity));
    } catch (Throwable th) {
      e = th;
    }
    if (e != null) {
      this.rejectWithLog(call, "getAppInfo", e);
    }
  }

  @PluginMethod(returnType = "promise")
  public final void speechToText(PluginInvocation call) {
    FeedbackActivity activity;
    try {
      activity = this.requireActivity();
    } catch (Throwable th) {
      this.rejectWithLog(call, "speechToText", th);
      return;
    }
    // The promise is not settled here; runWhenGranted's callback later settles it through
    // handleSpeechResult, with either the recognized text or a Throwable.
    activity.runWhenGranted(result -> onSpeechResult(call, this, result));
  }

  @PluginMethod(returnType = "promise")
  public final void uploadLogs(PluginInvocation call) {
    // Declared outside the try so the archive can still be deleted after a failure; it stays null
    // if archiving itself threw.
    File archiveFile = null;
    Throwable e = null;
    try {
      FeedbackActivity activity = this.requireActivity();
      DeviceInfo deviceInfo = DeviceInfo.of(activity);
      archiveFile = UploadClient.archiveLogs(activity, deviceInfo.entry);
      UploadClient uploadClient = this.uploadClient;
      String url = activity.getFeedbackUri().buildUpon().path("/api/attachments/log").clearQuery().build().toString();
      // The upload runs on the thread that invoked the plugin method, and its result fields are
      // copied into the resolved object one by one.
      UploadClient.UploadResult uploadResult = uploadClient.upload(url, archiveFile, deviceInfo);
      JsonBuilder ret = new JsonBuilder();
      ret.put("success", uploadResult.success);
      ret.put("attachmentId", uploadResult.attachmentId);
      ret.put("fileName", uploadResult.fileName);
      ret.put("size", uploadResult.size);
      ret.put("message", uploadResult.message);
      call.resolve(ret);
    } catch (Throwable th) {
      e = th;
    }
    if (e != null) {
      this.rejectWithLog(call, "uploadLogs", e);
    }
    // Runs after both the resolve and the reject path, so the local archive is removed whether or
    // not the upload succeeded.
    if (archiveFile != null) {
      archiveFile.delete();
    }
  }

  private final JsonBuilder buildAppInfoJson(FeedbackActivity activity) {
    DeviceInfo deviceInfo = DeviceInfo.of(activity);
    JsonBuilder json = new JsonBuilder();
    json.put("installId", deviceInfo.installId);
    // Version name, version code and channel are fixed constants; only the other fields come from
    // DeviceInfo or Build.BRAND.
    json.put("versionName", "0.1.59-beta01");
    json.put("versionCode", 100959);
    json.put("brand", Build.BRAND);
    json.put("model", deviceInfo.model);
    json.put("sdkInt", deviceInfo.sdkInt);
    json.put("entry", deviceInfo.entry);
    json.put("channel", "default");
    json.put("deviceFingerprint", deviceInfo.fingerprint);
    return json;
  }

  private static final void handleSpeechResult(PluginInvocation call, FeedbackPlugin plugin, Object value) {
    // A Throwable result rejects the call; any other value is cast to String and resolved as the
    // recognized text.
    if (!(value instanceof Throwable)) {
      String text = (String) value;
      JsonBuilder ret = new JsonBuilder();
      ret.put("success", true);
      ret.put("text", text);
      call.resolve(ret);
    }
    if (value instanceof Throwable) {
      plugin.rejectWithLog(call, "speechToText", (Throwable) value);
    }
  }

  private final FeedbackActivity requireActivity() {
    Activity it = this.getActivity();
    if (it instanceof FeedbackActivity) {
      return (FeedbackActivity) it;
    }
    // Thrown when the plugin has no activity or a different activity type; every plugin method
    // catches it and rejects the call.
    throw new IllegalStateException("FeedbackActivity unavailable");
  }

  private static final void finishFeedback(FeedbackActivity activity) {
    Timber.i("FeedbackBlockedDiag plugin closePage runOnUiThread finish start");
    activity.finish();
    Timber.i("FeedbackBlockedDiag plugin closePage runOnUiThread finish end");
  }

  private static final void installApk(FeedbackActivity activity, String url, String versionName) {
    ApkInstaller installer = new ApkInstaller(activity);
    if (versionName.trim().isEmpty()) {
      versionName = null;
    }
    installer.url = url.trim();
    if (versionName != null) {
      installer.versionName = versionName.trim();
    }
    installer.start();
  }

  private final void rejectWithLog(PluginInvocation call, String method, Throwable th) {
    Timber.e(th, "FeedbackPlugin %s error", method);
    String message = th.getMessage();
    if (message == null) {
      // A Throwable without a message is reported by its class name, e.g. a bare
      // NullPointerException yields "NullPointerException".
      message = th.getClass().getSimpleName();
    }
    JsonBuilder error = new JsonBuilder();
    error.put("message", message);
    error.put("code", null);
    // Sends the error object with a null result and a null code directly through the bridge,
    // instead of the call's own resolve path.
    call.bridge.sendResponse(call, null, error);
  }
}
