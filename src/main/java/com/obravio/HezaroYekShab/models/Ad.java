/*
 * Holds the ad settings that Gson builds from the server's JSON. The class has no annotations, so
 * under Gson's default mapping each JSON key fills the field with the same name, and renaming a
 * field breaks that key's mapping. The string ids have setters, so decoded text can replace the
 * Base64 text in the same object. The two flags, the timeout and the nested AutoUpdate and
 * CustomDialog parts have only getters, so only deserialization sets them.
 */
package com.obravio.HezaroYekShab.models;

/**
 * The ad settings as the ad-settings server sends them (read by Gson). The string fields arrive
 * Base64-encoded; SplashActivity decodes them before the object is stored.
 */
public class Ad {

    /**
     * The string ids with setters are the values that can be rewritten after parsing; the others
     * keep what Gson put in them.
     */
    private String id;
    private String packagename;
    private String app_id;
    private String banner_id;
    private String inter_id;
    private String rate_id;
    private String native_id;
    private String reward_id;
    private String privacy_google;
    private String open_app_id;
    private String content_rating;
    /**
     * There is no setter, so this stays false unless the JSON carries true for this key.
     */
    private boolean google_admob;
    private boolean google_apbrain;
    /**
     * This stays 0 when the key is missing, because an int field has no null.
     */
    private int timeout;
    /**
     * This is null when the JSON has no object under this key, and getAutoUpdate then returns
     * null.
     */
    private AutoUpdate autoUpdate;
    /**
     * The JSON key is "dialog", matching the field name and not the type name; it is null when the
     * key is absent.
     */
    private CustomDialog dialog;

    public String getId() {
        return id;
    }

    /**
     * Setters like this one let decoded text replace the Base64 text in the same object, so the
     * stored Ad holds the decoded values.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getBanner_id() {
        return banner_id;
    }

    public void setBanner_id(String banner_id) {
        this.banner_id = banner_id;
    }

    public String getInter_id() {
        return inter_id;
    }

    public void setInter_id(String inter_id) {
        this.inter_id = inter_id;
    }

    public String getRate_id() {
        return rate_id;
    }

    public void setRate_id(String rate_id) {
        this.rate_id = rate_id;
    }

    public String getNative_id() {
        return native_id;
    }

    public void setNative_id(String native_id) {
        this.native_id = native_id;
    }

    public String getReward_id() {
        return reward_id;
    }

    public void setReward_id(String reward_id) {
        this.reward_id = reward_id;
    }

    public String getPrivacy_google() {
        return privacy_google;
    }

    public void setPrivacy_google(String privacy_google) {
        this.privacy_google = privacy_google;
    }

    public String getOpen_app_id() {
        return open_app_id;
    }

    public void setOpen_app_id(String open_app_id) {
        this.open_app_id = open_app_id;
    }

    public String getContent_rating() {
        return content_rating;
    }

    public void setContent_rating(String content_rating) {
        this.content_rating = content_rating;
    }

    public boolean isGoogle_admob() {
        return google_admob;
    }

    public boolean isGoogle_apbrain() {
        return google_apbrain;
    }

    public int getTimeout() {
        return timeout;
    }

    public AutoUpdate getAutoUpdate() {
        return autoUpdate;
    }

    public CustomDialog getDialog() {
        return dialog;
    }
}
