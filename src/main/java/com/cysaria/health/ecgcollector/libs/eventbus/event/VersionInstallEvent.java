/*
 * Holds an installable version's name, description and file path for an event. All three fields
 * are set once in the constructor, and the class has no setters, so they are only read afterwards.
 */
package com.cysaria.health.ecgcollector.libs.eventbus.event;

/**
 * 版本信息
 */
public class VersionInstallEvent {
    private String versionName;
    private String versionDescription;
    private String filePath;

    public VersionInstallEvent(String versionName, String versionDesc, String filePath) {
        this.versionName = versionName;
        this.versionDescription = versionDesc;
        this.filePath = filePath;
    }


    public String getVersionName() {
        return versionName;
    }

    public String getVersionDescription() {
        return versionDescription;
    }

    public String getFilePath() {
        return filePath;
    }
}
