/*
 * Returns a user-facing device name, preferring the secure bluetooth_name setting.
 */
package app.album.move;

import android.content.Context;
import android.provider.Settings;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceNameHelper {

    public static final DeviceNameHelper INSTANCE = new DeviceNameHelper();

    private DeviceNameHelper() {
    }

    public final String getBluetoothName(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        // A null from the secure setting fails the not-null check, and that exception falls back
        // to the global device_name just like any other read failure; a null there is not caught
        // and goes to the caller.
        try {
            String string = Settings.Secure.getString(ctx.getContentResolver(), "bluetooth_name");
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            return string;
        } catch (Exception e) {
            String deviceName = Settings.Global.getString(ctx.getContentResolver(), "device_name");
            Intrinsics.checkNotNullExpressionValue(deviceName, "getString(...)");
            return deviceName;
        }
    }
}
