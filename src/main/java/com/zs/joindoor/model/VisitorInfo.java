/*
 * Holds a visitor's identity for the app: a visitor id, a push token and a recommendation code,
 * all as plain strings. The class stores them without checks, so an unset field stays null.
 */
package com.zs.joindoor.model;

public class VisitorInfo {
    private String vid;// 游客id
    private String APNSToken;// 推送token
    private String recommendCode; //推荐码

    public String getRecommendCode() {
        return recommendCode;
    }

    public void setRecommendCode(String recommendCode) {
        this.recommendCode = recommendCode;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getAPNSToken() {
        return APNSToken;
    }

    public void setAPNSToken(String aPNSToken) {
        APNSToken = aPNSToken;
    }
}
