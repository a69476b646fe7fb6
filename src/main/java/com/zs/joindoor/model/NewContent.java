/*
 * Carries new-item counts named act, Dm, Sp and Mo, a last update time and a launch screen URL,
 * all as strings in a Serializable object. The class only stores these values: no count is parsed,
 * summed or checked, and the time is not parsed into a date, so callers must interpret each string
 * themselves. Unset fields stay null.
 */
package com.zs.joindoor.model;

import java.io.Serializable;

public class NewContent implements Serializable {
    private String newActCount;
    private String lastUpdateTime;
    private String newDmCount;
    private String newSpCount;
    private String newMoCount;
    private String appLaunchScreenUrl;

    public String getNewActCount() {
        return newActCount;
    }

    public void setNewActCount(String newActCount) {
        this.newActCount = newActCount;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getNewDmCount() {
        return newDmCount;
    }

    public void setNewDmCount(String newDmCount) {
        this.newDmCount = newDmCount;
    }

    public String getNewSpCount() {
        return newSpCount;
    }

    public void setNewSpCount(String newSpCount) {
        this.newSpCount = newSpCount;
    }

    public String getNewMoCount() {
        return newMoCount;
    }

    public void setNewMoCount(String newMoCount) {
        this.newMoCount = newMoCount;
    }

    public String getAppLaunchScreenUrl() {
        return appLaunchScreenUrl;
    }

    public void setAppLaunchScreenUrl(String appLaunchScreenUrl) {
        this.appLaunchScreenUrl = appLaunchScreenUrl;
    }
}
