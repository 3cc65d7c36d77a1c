package com.obravio.HezaroYekShab.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.obravio.HezaroYekShab.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Small helpers shared by the screens, the adapter and MusicService.
 */
public class mUtils {

    /**
     * The wait shown before an interstitial; one at a time.
     */
    private static Dialog progressDialog;

    public static String decodeBase64(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * A duration in seconds as minutes and seconds, e.g. 754 gives "12:34".
     */
    public static String toMinute(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A position in milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        long seconds = milliseconds / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Whether the episode's audio is saved under getFilesDir(), where MusicService plays it from.
     */
    public static boolean isFileExist(String link, Context context) {
        return new File(context.getFilesDir(), link).exists();
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void showProgressBar(Activity activity) {
        progressDialog = new Dialog(activity);
        progressDialog.setContentView(R.layout.inter_loading);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgress(Activity activity) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public static void showSnackBar(View view, String text, Activity activity) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Opens this app's page in the store.
     */
    public static void openAppRating(Context context) {
        openSpecificUrl(context, Constants.google_play_baseUrl + context.getPackageName());
    }

    public static void openSpecificUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
