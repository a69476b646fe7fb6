/*
 * Describes a released app version: its number, OS, release date, note, upgrade information, a URL
 * and flags for must-update and for a newer version. Every field is a String, the flags included,
 * so callers compare text rather than booleans and must parse the date themselves. Nothing is
 * validated, and unset fields stay null.
 */
package com.zs.joindoor.model;

public class VersionInfo {
    private String number;
    private String OS;
    private String ReleaseDate;
    private String Note;
    private String versionNeedUpgrade;
    /**
     * This flag is stored as text, and how it is spelled and read is left to callers.
     */
    private String MustUpdate;
    private String URL;
    private String HasNewVersion;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getOS() {
        return OS;
    }

    public void setOS(String oS) {
        OS = oS;
    }

    public String getReleaseDate() {
        return ReleaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        ReleaseDate = releaseDate;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public String getVersionNeedUpgrade() {
        return versionNeedUpgrade;
    }

    public void setVersionNeedUpgrade(String versionNeedUpgrade) {
        this.versionNeedUpgrade = versionNeedUpgrade;
    }

    public String getMustUpdate() {
        return MustUpdate;
    }

    public void setMustUpdate(String mustUpdate) {
        MustUpdate = mustUpdate;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String uRL) {
        URL = uRL;
    }

    public String getHasNewVersion() {
        return HasNewVersion;
    }

    public void setHasNewVersion(String hasNewVersion) {
        HasNewVersion = hasNewVersion;
    }
}
