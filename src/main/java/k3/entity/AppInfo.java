/*
 * Serializable record of one build's metadata: a download count plus string fields for its key,
 * name, versions, icon, file, description and publish flags.
 */
package k3.entity;

import java.io.Serializable;

public class AppInfo implements Serializable {

    private int buildDownloadCount;
    private String buildKey, buildName, buildVersion,
            buildBuildVersion, buildVersionNo,buildIcon, buildIdentifier, buildFileName, buildFileSize, buildUpdateDescription, buildIsPublishComplete,
            buildIsDisplayInHistory, buildIsLastest, buildType, buildExtendsIsPublish, buildExtendsTimingDate, buildLauncherActivity;

    public AppInfo() {}
}
