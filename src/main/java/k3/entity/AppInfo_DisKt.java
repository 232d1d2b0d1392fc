/*
 * Builds a JSON object holding the same seven keys that AppInfo_Dis.Companion.fromJson reads, so
 * an object can be rebuilt from its output.
 */
package k3.entity;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppInfo_DisKt {

  /**
   * 将AppInfo_Dis转为json对象
   */
  public static final JSONObject toJson(AppInfo_Dis dis) throws JSONException {
    JSONObject obj = new JSONObject();
    // JSONObject.put removes the key when the value is null, so a null version name is omitted and
    // fromJson later reads it back as an empty string.
    obj.put("versionName", dis.getVersionName());
    obj.put("versionCode", dis.getVersionCode());
    obj.put("release", dis.isRelease());
    obj.put("latest", dis.isLatest());
    obj.put("downloadLink", dis.getDownloadLink());
    obj.put("changeLog", dis.getChangeLog());
    obj.put("timeStamp", dis.getTimeStamp());
    return obj;
  }

}
