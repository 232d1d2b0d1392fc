// Stands for the zenglb camerax CameraConfig: quality, ratio, save folder and media action of a CameraXFragment.
package com.zenglb.camerax.main;

public class CameraConfig {
    public final int cameraQuality, imageRatio, mediaAction;
    public final String savePath;

    private CameraConfig(Builder b) {
        cameraQuality = b.cameraQuality; imageRatio = b.imageRatio; mediaAction = b.mediaAction; savePath = b.savePath;
    }

    public static class Builder {
        private int cameraQuality, imageRatio, mediaAction;
        private String savePath = "";

        public Builder setCameraQuality(int v) { cameraQuality = v; return this; }
        public Builder setImageRatio(int v) { imageRatio = v; return this; }
        public Builder setSavePath(String v) { savePath = v; return this; }
        public Builder setMediaAction(int v) { mediaAction = v; return this; }
        public CameraConfig build() { return new CameraConfig(this); }
    }
}
