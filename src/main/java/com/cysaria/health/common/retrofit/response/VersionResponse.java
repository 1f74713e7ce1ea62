/*
 * Serializable holder for the version check reply: latest version string, update notes and
 * download URL. Callers can only read these fields through getters.
 */
package com.cysaria.health.common.retrofit.response;

import java.io.Serializable;

/**
 * 版本检查接口(version/sync/check.json)的返回数据
 */
public class VersionResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 最新版本号, 如 1.0.1 */
    private String version;
    /** 版本更新说明 */
    private String versionDesc;
    /** 安装包下载地址 */
    private String url;

    public String getVersion() {
        return version;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public String getUrl() {
        return url;
    }
}
