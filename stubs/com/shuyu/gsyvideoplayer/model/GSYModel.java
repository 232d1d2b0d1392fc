// Stands for GSYVideoPlayer's GSYModel: what one play request carries to the player manager.
package com.shuyu.gsyvideoplayer.model;

import java.io.File;
import java.util.Map;

public class GSYModel {
    private final String url;
    private final Map<String, String> mapHeadData;
    private final boolean looping;
    private final float speed;
    private final boolean cache;
    private final File cachePath;

    public GSYModel(String url, Map<String, String> mapHeadData, boolean loop, float speed, boolean cache, File cachePath) {
        this.url = url;
        this.mapHeadData = mapHeadData;
        this.looping = loop;
        this.speed = speed;
        this.cache = cache;
        this.cachePath = cachePath;
    }

    public String getUrl() { return url; }
    public Map<String, String> getMapHeadData() { return mapHeadData; }
    public boolean isLooping() { return looping; }
    public float getSpeed() { return speed; }
    public boolean isCache() { return cache; }
    public File getCachePath() { return cachePath; }
}
