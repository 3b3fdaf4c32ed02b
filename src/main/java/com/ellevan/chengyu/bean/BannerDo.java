/*
 * One home-page banner with read-only fields: the image URL plus an action type and the URL that
 * goes with it.
 */
package com.ellevan.chengyu.bean;

public class BannerDo {
    private String bannerImageUrl;
    /** OPEN_URL, DOWNLOAD, INNER_JUMP or EVERYDAY_API. */
    private String bannerActionType;
    private String bannerActionUrl;

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public String getBannerActionType() {
        return bannerActionType;
    }

    public String getBannerActionUrl() {
        return bannerActionUrl;
    }
}
