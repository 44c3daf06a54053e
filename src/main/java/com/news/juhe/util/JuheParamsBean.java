/*
 * Serializable pair of app id and ad id, so it can be passed as an Intent extra.
 * VideoRequestManager sends them as the app_id and ad_id query parameters.
 */
package com.news.juhe.util;

import java.io.Serializable;

/**
 * 打开视频广告页的参数（Intent 的 "params"）
 */
public class JuheParamsBean implements Serializable {
    private String appId;
    private String adId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }
}
