package com.tendcloud.tenddata;

/** Stands for TalkingData's TalkingDataSDKConfig (vendor zip, not served): accepts the collection switches. */
public class TalkingDataSDKConfig {
    public TalkingDataSDKConfig setIMEIAndMEIDEnabled(boolean enabled) { return this; }

    public TalkingDataSDKConfig setMACEnabled(boolean enabled) { return this; }

    public TalkingDataSDKConfig setAppListEnabled(boolean enabled) { return this; }

    public TalkingDataSDKConfig setLocationEnabled(boolean enabled) { return this; }
}
