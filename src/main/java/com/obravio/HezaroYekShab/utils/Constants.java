/*
 * Central holder of app-wide names and values: the database file and table names, string keys,
 * language codes, the broadcast action strings used by MusicService, and a set of non-final static
 * flags, counters and status codes that act as shared mutable state for any class that reads or
 * assigns them.
 */
package com.obravio.HezaroYekShab.utils;

public class Constants {
    public static final String DB_NAME = "data.db";
    public static final String TBL_SECTION = "tbl_section";
    public static final String TBL_BOOK = "tbl_book";
    public static final String TBL_SECTION_EN = "tbl_section_en";
    public static final String TBL_BOOK_EN = "tbl_book_en";
    public static final String AD = "AD";
    public static final String BASE_URL = "https://www.google.com";
    public static final String SHARED_NAME = "1001nights_shared_preferences";
    public static final String IP_VALIDATION = "ip_is_valid_or_not";
    public static final String PLAYED = "sound_is_playing";
    public static final String DOWNLOADING = "start_download";
    public static final String DOWNLOADED = "finished_download";
    public static final String LANG_FARSI = "fa";
    public static final String LANG_ENGLISH = "en";
    public static final String DECRYPT_KEY = "decrypt_key";
    public static final String ENCRYPT_KEY = "encrypt_key";
    /**
     * Unlike most keys here these are not final, so any class can reassign them at runtime and
     * every later reader sees the new value.
     */
    public static String rated_or_not = "ratedOrNot";
    public static String rate_flag = "rate_flag";
    public static final String SKIP_DLI_COUNT = "skip_dialog_count";
    public static final String RATE_STATE = "rate_state";
    public static final int RATE_COUNT =3;
    public static String interstitial_flag = "interstitial_flag";
    public static final String audio_URL = "audio_url";
    /**
     * The value ends in the id query parameter, so an app id appended directly to it forms a store
     * details address.
     */
    public static final String google_play_baseUrl = "https://play.google.com/store/apps/details?id=";
    public static final String NEWEST = "newest_episodes";
    public static final String CURRENT_LANG = "current_language";
    public static final String LATEST = "latest_episodes";
    public static final int CHECK_NEW_VERSION = 6;
    public static final int SPLASH_CHOOSE_LANG = 4;
    public static final int SPLASH_START_ACTIVITY = 5;
    public static final int CUSTOM_DIALOG = 7;
    public static final int FIRST_INSTALL = 8;
    public static final String CUSTOM_DIALOG_SKIP_COUNT = "custom_dialog_skip_count";
    public static String show_rate_dli = "show_rate_dli";
    /**
     * These static flags and the counter below are not final and start as false or 0, so they hold
     * process-wide state that any class can change.
     */
    public static boolean IS_GOOGLE_ADMOB = false;
    public static boolean IS_GOOGLE_APPBRAIN = false;
    public static final String INTER_STATUS = "interstitial_ad_status";
    public static final String BANNER_TURN = "banner_ad_turn_appbrain_pandora";
    public static final String INTER_TURN = "interstitial_ad_turn_appbrain_pandora";
    /**
     * Interstitial states: loading is 0, loaded is 1 and failed is 2. They are not final, and
     * comparisons against them only work while the three values stay distinct.
     */
    public static int FAILED_INTER_STS = 2;
    public static int LOADED_INTER_STS = 1;
    public static int LOADING_INTER_STS = 0;
    public static boolean isAppbrainBanner = false;
    public static boolean BANNER_FAILED = false;
    public static boolean BTN_AD_LOADED = false;
    public static int BANNER_FAILED_COUNT = 0;

    public static String DIALOG_TYPE_URL = "1";
    public static String VERSION_CODE = "version_code";

    /////////////////////////////////player////////////////////////////////
    public final static String Broadcast_PLAY_NEW_AUDIO = "playNewMusic";
    /**
     * MusicService registers one receiver for each action from here down to the seekbar action, so
     * sending an intent with the same string is what triggers it.
     */
    public final static String Broadcast_PLAY_PAUSE = "playPauseMusic";
    public final static String Broadcast_PLAY_NEXT = "playNext";
    public final static String Broadcast_PLAY_PRE = "playPrevious";
    /**
     * MusicService moves playback 15000 ms for the forward and back actions.
     */
    public final static String Broadcast_FIFTEEN_SEC_FORWARD = "10secForward";
    /**
     * A back seek never goes below 0, and a forward seek never goes past the track's duration.
     */
    public final static String Broadcast_FIFTEEN_SEC_BACK = "10secBack";
    /**
     * The intent carries an int extra "progress" in seconds. The service seeks to progress * 1000
     * ms, so 75 lands at 75000 ms, and a missing extra seeks to 0.
     */
    public final static String Broadcast_SEEKBAR_CHANGES = "seekbarChanging";
    /**
     * The service sends this action and the previous-track response after it has switched episodes
     * and begun loading the new one.
     */
    public final static String Broadcast_NEXT_RESPONSE = "nextSoundResponse";
    public final static String Broadcast_PRE_RESPONSE = "previousSoundResponse";
    /**
     * Carries an int extra "musicDuration" holding the prepared player's duration in milliseconds.
     */
    public final static String Broadcast_MUSIC_PREPARED = "musicPrepared";
    /**
     * Sent after the play/pause toggle, with this action and the pause action reporting the
     * resulting state.
     */
    public final static String Broadcast_PLAY = "play";
    public final static String Broadcast_PAUSE = "pause";
    public final static String Broadcast_DOWNLOADING = "bufferUpdater";
    /**
     * Shares its string with the downloading action, so a receiver for either gets both.
     * MusicService tells them apart by the extras "downloadPercent" and "bufferPercent".
     */
    public final static String Broadcast_BUFFERING = "bufferUpdater";
    /**
     * MusicService puts this prefix in front of an episode's link with no separator added, which
     * is why the value ends in a slash.
     */
    public static final String BASE_URL_SOUND = "http://sounds.example/";
    public static final String key_pc1 = "pc1";
    public static final String key_tn = "tn";


}
