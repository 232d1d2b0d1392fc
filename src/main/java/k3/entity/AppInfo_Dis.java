/*
 * Parcelable value object describing one released app version, with read-only getters and no
 * setters. Instances come from three places: the constructor, Companion.fromJson for a JSON
 * object, and CREATOR when a Parcel is read back. The write and read orders must match field for
 * field.
 */
package k3.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import org.json.JSONObject;

public final class AppInfo_Dis implements Parcelable {

    /**
     * fromJson is static, so this instance is not needed to call it.
     */
    public static final Companion Companion = new Companion();

    public static final Parcelable.Creator<AppInfo_Dis> CREATOR = new AppInfo_Dis.Creator();

    private String versionName;
    private int versionCode;
    private boolean release;
    private boolean latest;
    private String downloadLink;
    private String changeLog;
    private long timeStamp;

    public AppInfo_Dis(
            String versionName,
            int versionCode,
            boolean release,
            boolean latest,
            String downloadLink,
            String changeLog,
            long timeStamp
    ) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.release = release;
        this.latest = latest;
        this.downloadLink = downloadLink;
        this.changeLog = changeLog;
        this.timeStamp = timeStamp;
    }

    public final String getChangeLog() {
        return this.changeLog;
    }

    public final String getDownloadLink() {
        return this.downloadLink;
    }

    public final boolean isLatest() {
        return this.latest;
    }

    public final boolean isRelease() {
        return this.release;
    }

    public final long getTimeStamp() {
        return this.timeStamp;
    }

    public final int getVersionCode() {
        return this.versionCode;
    }

    public final String getVersionName() {
        return this.versionName;
    }

    @Override
    public final int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.versionName);
        dest.writeInt(this.versionCode);
        // Booleans are stored as 1 or 0 ints, and createFromParcel turns any nonzero int back into
        // true.
        dest.writeInt((int) (this.release ? 1 : 0));
        dest.writeInt(this.latest ? 1 : 0);
        dest.writeString(this.downloadLink);
        dest.writeString(this.changeLog);
        dest.writeLong(this.timeStamp);
    }

    public static final class Companion {

        public static AppInfo_Dis fromJson(JSONObject receiver) {
            // Missing keys fall back to defaults, e.g. an object holding only "versionCode": "12"
            // yields version code 12, both flags false, timestamp 0 and empty strings.
            String versionName = Objects.requireNonNull(receiver.optString("versionName", ""));
            int versionCode = receiver.optInt("versionCode", 0);
            boolean release = receiver.optBoolean("release", false);
            boolean latest = receiver.optBoolean("latest", false);
            String downloadLink = Objects.requireNonNull(receiver.optString("downloadLink", ""));
            String changeLog = Objects.requireNonNull(receiver.optString("changeLog", ""));
            long timeStamp = receiver.optLong("timeStamp", 0);

            return new AppInfo_Dis(versionName, versionCode, release, latest, downloadLink, changeLog, timeStamp);
        }
    }

    public static final class Creator implements Parcelable.Creator<AppInfo_Dis> {

        @Override
        public final AppInfo_Dis createFromParcel(Parcel parcel) {
            // Java evaluates arguments left to right, so these reads follow the write order:
            // string, int, two flag ints, two strings, then a long; reordering either side would
            // shift every later field.
            return new AppInfo_Dis(parcel.readString(), parcel.readInt(), parcel.readInt() != 0, parcel.readInt() != 0, parcel.readString(), parcel.readString(), parcel.readLong());
        }

        @Override
        public final AppInfo_Dis[] newArray(int size) {
            return new AppInfo_Dis[size];
        }
    }
}
