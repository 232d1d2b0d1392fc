/*
 * Serializable holder of build metadata, with every field a String except the integer download
 * count.
 */
package com.cytano.gallery.pojo.appinfo;

import java.io.Serializable;

/**
 * It declares no accessors or logic, so instances are read and written as whole objects, for
 * example through serialization.
 */
public class AppInfo implements Serializable {
    private String buildVersionNo;
    private String buildVersion;
    private String buildIdentifier;
    private String buildFileSize;
    private String buildName;
    private String buildKey;
    private String buildIcon;
    private String buildType;
    private String buildIsLastest;
    private int buildDownloadCount;
    private String buildIsDisplayInHistory;
    private String buildUpdateDescription;
    private String buildLauncherActivity;
    private String buildIsPublishComplete;
    private String buildFileName;
    private String buildExtendsTimingDate;
    private String buildBuildVersion;
    private String buildExtendsIsPublish;
}
