/*
 * Stores app settings, ad data and audio playback state in one private SharedPreferences file
 * named by Constants.SHARED_NAME, behind a lazily created singleton. Callers get the instance
 * through getInstance and then use getter and setter pairs that share one key each. Every setter
 * writes through a single reused Editor and calls apply, so the value is visible to the getters at
 * once while the disk write happens in the background. Each getter supplies a default for a key
 * that was never written, so a fresh install reads those defaults.
 */
package com.obravio.HezaroYekShab.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.obravio.HezaroYekShab.models.Ad;

public class SharedManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SharedManager mInstance;

    private final SharedPreferences preferences;
    /**
     * Obtained once in the constructor and shared by all setters; each put is followed by apply,
     * so no change stays pending in the editor.
     */
    private final SharedPreferences.Editor editor;

    private final String VERSION_CODE = "version_code";
    private static final String AD = "ad";
    private static final String CURRENT_LANGUAGE = "current_language";
    private static final String RATE_DIALOG = "rate_dialog";
    private static final String DECRYPT_KEY = "decrypt_key";
    private static final String ENCRYPT_KEY = "encrypt_key";
    private static final String CUSTOM_DIALOG_SKIP_COUNT = "custom_dialog_skip_count";

    /**
     * INTERSTITIAL_FLAG and INTER_FLAG are different keys with different defaults (true and
     * false), so setting one never changes the other.
     */
    private static final String INTERSTITIAL_FLAG = "request_interSTITIAL_again";
    public static final String INTER_FLAG = "request_inter_again";
    public static final String APP_OPEN_FLAG = "app_open_flag";
    public static final String RECREATE_MAIN = "mainactivity_is_recreated_or_not";

    private SharedManager(Context context) {
        preferences = context.getSharedPreferences(Constants.SHARED_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Only the context from the first call opens the preferences; later contexts are ignored
     * because the stored instance is returned.
     */
    public static SharedManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedManager(context);
        }
        return mInstance;
    }

    /**
     * Returns null when no ad was stored, because Gson.fromJson returns null for a null string.
     */
    public Ad getAdObj() {
        Gson gson = new Gson();
        String json = preferences.getString(AD, null);
        return gson.fromJson(json, Ad.class);
    }

    /**
     * Serializes the whole Ad to JSON under one key, replacing any ad stored before.
     */
    public void setAdObj(Ad ad) {
        Gson gson = new Gson();
        String adObj = gson.toJson(ad);
        editor.putString(AD, adObj).apply();
    }

    /**
     * Falls back to a fixed literal default when the key has not been stored.
     */
    public String getDecryptKey() {
        return preferences.getString(DECRYPT_KEY, "YOUR_16_CHAR_KEY");
    }

    public String getEncryptKey() {
        return preferences.getString(ENCRYPT_KEY, "YOUR_16_CHAR_KEY");
    }

    public void setCurrentLanguage(String language) {
        editor.putString(CURRENT_LANGUAGE, language).apply();
    }

    public String getCurrentLanguage() {
        return preferences.getString(CURRENT_LANGUAGE, "");
    }

    public int loadVersionCode() {
        return preferences.getInt(VERSION_CODE, 0);
    }

    public void setVersionCode(int versionCode) {
        editor.putInt(VERSION_CODE, versionCode).apply();
    }

    public void setRateState(int state) {
        editor.putInt(RATE_DIALOG, state).apply();
    }

    /**
     * Reads 1 until a rate state is saved.
     */
    public int getRateState() {
        return preferences.getInt(RATE_DIALOG, 1);
    }

    public void setInterFlag(boolean from) {
        editor.putBoolean(INTER_FLAG, from).apply();
    }

    public boolean getInterFlag() {
        return preferences.getBoolean(INTER_FLAG, false);
    }

    public int getDialogSkipCount() {
        return preferences.getInt(CUSTOM_DIALOG_SKIP_COUNT, 0);
    }

    public void setDialogSkipCount(int value) {
        editor.putInt(CUSTOM_DIALOG_SKIP_COUNT, value).apply();
    }

    public void setIpValidation(boolean sts) {
        editor.putBoolean(Constants.IP_VALIDATION, sts).apply();
    }

    public boolean getIpValidation() {
        // Defaults to true, so validation counts as enabled until false is stored.
        return preferences.getBoolean(Constants.IP_VALIDATION, true);
    }

    /**
     * Uses a literal key, so this getter and its setter must keep the same string.
     */
    public int getInterstitialCount() {
        return preferences.getInt("count_how_many_times_inter_failed", 0);
    }

    public void setInterstitialCount(int value) {
        editor.putInt("count_how_many_times_inter_failed", value).apply();
    }

    public void setLoadingInter(int status) {
        editor.putInt(Constants.INTER_STATUS, status).apply();
    }

    public int getLoadingInter() {
        // Falls back to Constants.LOADING_INTER_STS when no status has been saved.
        return preferences.getInt(Constants.INTER_STATUS, Constants.LOADING_INTER_STS);
    }

    public void setInterstitialFlag(boolean from) {
        editor.putBoolean(INTERSTITIAL_FLAG, from).apply();
    }

    public boolean getInterstitialFlag() {
        return preferences.getBoolean(INTERSTITIAL_FLAG, true);
    }

    public void setAppOpenFlag(boolean value) {
        editor.putBoolean(APP_OPEN_FLAG, value).apply();
    }

    public boolean getAppOpenFlag() {
        return preferences.getBoolean(APP_OPEN_FLAG, false);
    }

    /**
     * Arabic and Persian text sizes default to 20 and 15; a null Float passed to either setter
     * fails when it is unboxed for putFloat.
     */
    public void setArTextSize(Float size) {
        editor.putFloat("ar_size", size).apply();
    }

    public Float getArTextSize() {
        return preferences.getFloat("ar_size", 20.0F);
    }

    public void setFaTextSize(Float size) {
        editor.putFloat("fa_size", size).apply();
    }

    public Float getFaTextSize() {
        return preferences.getFloat("fa_size", 15.0F);
    }

    public void setPlayedLastSign(boolean sts) {
        editor.putBoolean("play_last_sign", sts).apply();
    }

    public boolean isPlayedLastSign() {
        return preferences.getBoolean("play_last_sign", false);
    }

    public String getSortType() {
        return preferences.getString("episodes_list_sort", Constants.LATEST);
    }

    public void setSortType(String value) {
        editor.putString("episodes_list_sort", value).apply();
    }

    public void setBoundedAudio(boolean sts) {
        editor.putBoolean("is_bounded", sts).apply();
    }

    public boolean getBoundedAudio() {
        return preferences.getBoolean("is_bounded", false);
    }

    /**
     * The playing id and the playing position both read 0 when absent, while the last played id
     * reads 1.
     */
    public void setPlayingId(int episodeId) {
        editor.putInt("playing_id", episodeId).apply();
    }

    public int getPlayingId() {
        return preferences.getInt("playing_id", 0);
    }

    public void setPlayingPos(int currentPos) {
        editor.putInt("current_position", currentPos).apply();
    }

    public int getPlayingPos() {
        return preferences.getInt("current_position", 0);
    }

    /**
     * Logs every status change under the Media_player:: tag before saving it.
     */
    public void setPlayingStatus(boolean isPlaying) {
        Log.d("Media_player::", "sts: " + isPlaying);
        editor.putBoolean("is_playing_or _not", isPlaying).apply();
    }

    public boolean getPlayingStatus() {
        return preferences.getBoolean("is_playing_or _not", false);
    }

    public void setLastPlayedId(int lastPlayedId) {
        editor.putInt("last_playing_id", lastPlayedId).apply();
    }

    public int getLastPlayedId() {
        return preferences.getInt("last_playing_id", 1);
    }
}
