package com.tendcloud.tenddata;

import android.content.Context;

/** Stands for TalkingData's analytics SDK (vendor zip, not served): accepts the calls, collects and sends nothing. */
public final class TalkingDataSDK {
    private TalkingDataSDK() {}

    public static void setConfig(TalkingDataSDKConfig config) {}

    public static void setVerboseLogDisable() {}

    public static void initSDK(Context context, String appId, String channelId, String custom) {}

    public static void startA(Context context) {}
}
