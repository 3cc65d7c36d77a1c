/*
 * Launches the app through AppHost and checks what the splash does before it hands over to
 * MainActivity: picking or applying the language, setting the IP flag, and loading the ad settings
 * into shared state. Under the default setup the first start picks Farsi and sets the flag. Tests
 * that call startServer with an empty set see the language dialog or a false flag instead. A
 * stopped server still lets the splash go on, while a server without settings for the package
 * keeps it on the login error.
 */
package com.obravio.HezaroYekShab.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.obravio.HezaroYekShab.AppTestBase;
import com.obravio.HezaroYekShab.R;
import com.obravio.HezaroYekShab.host.AppHost;
import com.obravio.HezaroYekShab.models.Ad;
import com.obravio.HezaroYekShab.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Set;

/**
 * The first start picks and stores the language; the splash loads the ad settings
 * and goes on to the main screen.
 */
public class SplashActivityTest extends AppTestBase {

    /**
     * A one-element array lets the lambda passed to waitFor store the Intent it polled, since a
     * lambda cannot assign a local variable.
     */
    private Intent[] next = new Intent[1];

    private Activity launchUntilMainOpens() throws Exception {
        Activity splash = AppHost.launch().get();
        // Polls until some activity start is recorded, then requires it to be MainActivity.
        waitFor(() -> (next[0] = nextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return splash;
    }

    @Test
    public void firstStartFromAValidAddressPicksFarsi() throws Exception {
        Activity splash = launchUntilMainOpens();

        assertEquals("fa", shared.getCurrentLanguage());
        assertTrue(shared.getIpValidation());
        assertEquals("هزار و یک شب", ((TextView) view(splash, R.id.title_splash_2)).getText().toString());
        // No dialog was shown, so the language was chosen without asking.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void firstStartInEnglishAsksForTheLanguage() throws Exception {
        startServer(Set.of());
        Activity splash = AppHost.launch().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Submitting before picking a language shows the choose_lang toast and leaves the dialog
        // open.
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals(splash.getString(R.string.choose_lang), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // The last tap is the choice.
        dialog.findViewById(R.id.layout_en).performClick();
        dialog.findViewById(R.id.layout_fa).performClick();
        dialog.findViewById(R.id.btn_submit).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("fa", shared.getCurrentLanguage());
        // Choosing Farsi by hand leaves the IP flag false.
        assertFalse(shared.getIpValidation());
        assertEquals("هزار و یک شب", ((TextView) view(splash, R.id.title_splash_2)).getText().toString());
    }

    @Test
    public void storedLanguageIsAppliedAndTheIpFlagRefreshed() throws Exception {
        shared.setCurrentLanguage("en");
        shared.setIpValidation(true);
        startServer(Set.of());
        Activity splash = launchUntilMainOpens();

        // The stored language reaches the activity's own configuration, not just shared state.
        assertEquals("en", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The stored true flag is overwritten by the fresh check.
        assertFalse(shared.getIpValidation());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void adSettingsAreDecodedAndStoredBeforeTheMainScreen() throws Exception {
        Activity splash = launchUntilMainOpens();

        Ad ad = shared.getAdObj();
        assertEquals("ca-app-pub-0000000000000000/0000000001", ad.getBanner_id());
        assertEquals("http://files.example/privacy.html", ad.getPrivacy_google());
        assertEquals(1500, ad.getTimeout());
        // Both ad network switches end up on once the settings are loaded.
        assertTrue(Constants.IS_GOOGLE_ADMOB);
        assertTrue(Constants.IS_GOOGLE_APPBRAIN);
        // No app-open ad could be shown, so the next interstitial gate is not skipped.
        assertFalse(shared.getInterFlag());
        // The splash finishes itself after starting the main screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutTheNetworkTheSplashStillGoesOn() throws Exception {
        // With the server stopped, no ad settings can load. The splash still reaches the main
        // screen with no ad object stored.
        server.stop(0);
        launchUntilMainOpens();

        assertNull(shared.getAdObj());
        assertTrue(Constants.IS_GOOGLE_ADMOB);
    }

    @Test
    public void aRefusedPackageShowsTheLoginErrorAndStays() throws Exception {
        // A settings server that has no settings for this package.
        System.setProperty("stubserver.dir", Files.createTempDirectory("no-ads").toString());
        // The property is in force only during the startServer call and is cleared even if that
        // call throws, so later tests do not inherit it.
        try {
            startServer(Set.of("127.0.0.1"));
        } finally {
            System.clearProperty("stubserver.dir");
        }
        Activity splash = AppHost.launch().get();
        // Waits for the login error text to appear on screen.
        waitFor(() -> shownText(splash).contains(splash.getString(R.string.login_error)));

        // Even after 5 more seconds, no activity has been started and no ad settings have been
        // stored.
        idle(5000);
        assertNull(nextStartedActivity());
        assertNull(shared.getAdObj());
    }
}
