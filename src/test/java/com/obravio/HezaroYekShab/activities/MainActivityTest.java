package com.obravio.HezaroYekShab.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obravio.HezaroYekShab.AppTestBase;
import com.obravio.HezaroYekShab.DataBase.Entities.Episode;
import com.obravio.HezaroYekShab.R;
import com.obravio.HezaroYekShab.adapters.EpisodesAdapter;
import com.obravio.HezaroYekShab.host.AppHost;
import com.obravio.HezaroYekShab.utils.Constants;
import com.obravio.HezaroYekShab.utils.MusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

/**
 * The main screen: the list, sort, download, play, the player's ways in, the menu, share, exit,
 * update prompts, the custom dialog and the ads.
 */
public class MainActivityTest extends AppTestBase {

    /**
     * Each call builds a new MainActivity, which reads the stored settings again. The 100 ms idle
     * lets posted work run before the caller inspects the screen.
     */
    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        return main;
    }

    private static View row(MainActivity main, int position) {
        // The scroll comes first because findViewHolderForAdapterPosition returns null for a row
        // with no bound holder, and .itemView would then throw.
        main.recyclerView.scrollToPosition(position);
        idle(50);
        return main.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowName(MainActivity main, int position) {
        return ((TextView) row(main, position).findViewById(R.id.item_name)).getText().toString();
    }

    /**
     * This expects the click to open a PopupWindow and returns the most recent one the shadow
     * application saw.
     */
    private PopupWindow clickForPopup(MainActivity main, int id) {
        view(main, id).performClick();
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void listShowsEachEpisodeByLanguageAndState() throws Exception {
        shared.setCurrentLanguage("fa");
        // The file is saved before the screen starts, so row 1 (night02) is treated as downloaded
        // and shows play instead of download.
        saveEpisodeFile("night02.wav");
        MainActivity main = startMain();

        assertEquals(6, main.adapter.getItemCount());
        assertEquals("شب اول: بازرگان و دیو", rowName(main, 0));
        // "12:34" is what mUtils.toMinute gives for 754 seconds, since 12*60 + 34 = 754.
        assertEquals("12:34", ((TextView) row(main, 0).findViewById(R.id.duration_txt)).getText().toString());
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.btn_download_item).getVisibility());
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.btn_play_item).getVisibility());
        assertEquals(View.VISIBLE, row(main, 1).findViewById(R.id.btn_play_item).getVisibility());
        ImageView cover = view(main, R.id.img_img);
        // The cover arrives over the network after the screen is up, so the test waits for a
        // bitmap instead of checking at once.
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);

        // The stored language is read only when a screen is built, so a second MainActivity is
        // started to see the English name.
        shared.setCurrentLanguage("en");
        assertEquals("Night 1: The Merchant and the Jinni", rowName(startMain(), 0));
    }

    @Test
    public void sortPopupReordersTheListAndTheOrderIsKept() {
        MainActivity main = startMain();
        PopupWindow popup = clickForPopup(main, R.id.btn_sort);
        popup.getContentView().findViewById(R.id.newest_opt).performClick();
        idle(100);

        assertEquals("newest_episodes", shared.getSortType());
        assertFalse(popup.isShowing());
        // Newest order puts the highest id, 6, first. A freshly started screen also begins with 6,
        // which shows the sort type is read back from storage.
        assertEquals(6, main.episodes.get(0).getId());
        assertEquals(6, startMain().episodes.get(0).getId());

        // The popup also opens from the sort label. latest_opt brings id 1 back to the top, and
        // this is checked on the same screen with no idle.
        clickForPopup(main, R.id.sort_txt).getContentView().findViewById(R.id.latest_opt).performClick();
        assertEquals(1, main.episodes.get(0).getId());
    }

    @Test
    public void downloadSavesTheAudioThenOffersPlay() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        row(main, 0).findViewById(R.id.btn_download_item).performClick();
        Path saved = app.getFilesDir().toPath().resolve("night01.wav");
        // The wait covers both the file and the row's buttons, because the file is renamed into
        // place on the background thread before the row is redrawn.
        waitFor(() -> Files.exists(saved) && row(main, 0).findViewById(R.id.btn_play_item).getVisibility() == View.VISIBLE);

        assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/media/night01.wav")), Files.readAllBytes(saved));
        assertEquals(100, main.adapter.progress);
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.btn_download_item).getVisibility());

        // A second download uses the same receiver, which leaves with the screen.
        row(main, 2).findViewById(R.id.btn_download_item).performClick();
        waitFor(() -> row(main, 2).findViewById(R.id.btn_play_item).getVisibility() == View.VISIBLE);
        // After two downloads there is still one receiver, not one per download.
        assertEquals(1, receiversOf(EpisodesAdapter.class).size());
        controller.pause().stop().destroy();
        assertTrue(receiversOf(EpisodesAdapter.class).isEmpty());
    }

    @Test
    public void playFromTheListStartsTheServiceAndTheMiniPlayerPausesResumesAndOpensIt() throws Exception {
        shared.setCurrentLanguage("en");
        saveEpisodeFile("night02.wav");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        row(main, 1).findViewById(R.id.btn_play_item).performClick();
        // The click only asks Android to start MusicService. runStartedService creates it and
        // delivers the start intent; without that step the mini player never appears.
        runStartedService();
        waitFor(() -> view(main, R.id.player_btn).getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, view(main, R.id.mini_player).getVisibility());
        assertEquals("Night 2: The Old Man and the Gazelle", ((TextView) view(main, R.id.name_player)).getText().toString());
        // The host's media player reports 1,800,000 ms for every file, which would show as 30:00.
        // So "21:05" here comes from the episode's own duration, not from the player.
        assertEquals("21:05", ((TextView) view(main, R.id.duration_player)).getText().toString());
        assertTrue(shared.getPlayingStatus());
        // Three seconds of clock let the playback position move past 00:00.
        idle(3000);
        assertNotEquals("00:00", ((TextView) view(main, R.id.time_player)).getText().toString());

        // play_player toggles: the first click pauses and the second resumes, and each change
        // shows in the stored playing status.
        view(main, R.id.play_player).performClick();
        idle(100);
        assertFalse(shared.getPlayingStatus());
        view(main, R.id.play_player).performClick();
        idle(100);
        assertTrue(shared.getPlayingStatus());

        // The mini player opens the player on the episode that is playing, id 2.
        view(main, R.id.mini_player).performClick();
        assertEquals(2, ((Episode) nextStartedActivity().getSerializableExtra("section_object")).getId());

        assertNothingOutlives(controller, MainActivity.class, R.id.time_player);
    }

    @Test
    public void aRowTapGoesThroughTheAdGateToThePlayerOnThatEpisode() {
        // With both ad networks on, a row tap goes through the interstitial wait instead of
        // opening the player at once.
        Constants.IS_GOOGLE_ADMOB = true;
        Constants.IS_GOOGLE_APPBRAIN = true;
        MainActivity main = startMain();
        row(main, 2).performClick();

        // The wait before the interstitial, then no ad to show, then the player.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Nothing has started yet while the wait dialog is up.
        assertNull(nextStartedActivity());
        // After a second with no ad loaded, the wait closes and the player starts.
        idle(1000);
        Intent intent = nextStartedActivity();
        assertEquals(PlayingActivity.class.getName(), intent.getComponent().getClassName());
        // In the default order, row position 2 holds id 3, so the intent carries both the episode
        // and its list position.
        assertEquals(3, ((Episode) intent.getSerializableExtra("section_object")).getId());
        assertEquals(2, intent.getIntExtra("section_position", -1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void thePlayCardOpensTheLastPlayedEpisode() {
        // Newest order puts id 6 first, not the last played id 4, so the card has to use the
        // stored id rather than a list position.
        shared.setSortType("newest_episodes");
        shared.setLastPlayedId(4);
        MainActivity main = startMain();
        view(main, R.id.card_play).performClick();
        idle(1000);

        assertEquals(4, ((Episode) nextStartedActivity().getSerializableExtra("section_object")).getId());
    }

    @Test
    public void menuRatesShowsThePrivacyPolicyAndSwitchesTheLanguage() throws Exception {
        shared.setCurrentLanguage("en");
        // The privacy URL in the stub settings is swapped for another one, so the opened link
        // proves it came from the stored settings.
        shared.setAdObj(adSettings("http://files.example/privacy.html", "http://files.example/policy.html"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        clickForPopup(main, R.id.btn_menu).getContentView().findViewById(R.id.rate_opt).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.obravio.HezaroYekShab",
                nextStartedActivity().getDataString());
        clickForPopup(main, R.id.btn_menu).getContentView().findViewById(R.id.privacy_opt).performClick();
        assertEquals("http://files.example/policy.html", nextStartedActivity().getDataString());

        // The English label is checked first, so the Persian label later shows that the screen was
        // rebuilt in the new language.
        assertTrue(shownText(main).contains("Sort"));
        clickForPopup(main, R.id.btn_menu).getContentView().findViewById(R.id.lang_opt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.layout_fa).performClick();
        dialog.findViewById(R.id.btn_submit).performClick();
        idle(100);
        assertEquals("fa", shared.getCurrentLanguage());
        // Changing the language recreates the activity, so the controller now holds a different
        // instance.
        assertNotSame(main, controller.get());
        assertTrue(shownText(controller.get()).contains("مرتب‌سازی"));
    }

    @Test
    public void shareSendsTheStoreLink() {
        MainActivity main = startMain();
        view(main, R.id.img_share).performClick();

        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.obravio.HezaroYekShab"));
    }

    @Test
    public void doubleBackExitsAndCountsTheExit() {
        // Starting from rate state 1, the exit raises it to 2. At state 3 (next tests), back shows
        // the rate dialog instead.
        shared.setRateState(1);
        MainActivity main = startMain();
        // The first back only shows the exit hint, and the screen stays open.
        main.onBackPressed();
        idle(100);
        assertTrue(shownText(main).contains(main.getString(R.string.exit_app)));
        assertFalse(main.isFinishing());

        // A second back right after it finishes the screen, sends the user home and stops
        // MusicService.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(2, shared.getRateState());
        assertTrue(nextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theRateDialogComesAtItsTurnAndFiveStarsOpenTheStore() {
        // AdMob is on, yet adView_rate stays empty because no ad loads on this host.
        Constants.IS_GOOGLE_ADMOB = true;
        shared.setRateState(3);
        MainActivity main = startMain();
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // When the dialog shows for state 3, the stored state becomes 2.
        assertEquals(2, shared.getRateState());
        assertEquals(0, ((android.view.ViewGroup) dialog.findViewById(R.id.adView_rate)).getChildCount());

        ((RatingBar) dialog.findViewById(R.id.mRating)).setRating(5);
        assertEquals(-1, shared.getRateState());
        assertFalse(dialog.isShowing());
        assertEquals("https://play.google.com/store/apps/details?id=com.obravio.HezaroYekShab",
                nextStartedActivity().getDataString());
    }

    @Test
    public void aLowRatingOnlyThanks() {
        shared.setRateState(3);
        MainActivity main = startMain();
        main.onBackPressed();
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.mRating)).setRating(3);
        idle(100);

        assertEquals(-1, shared.getRateState());
        assertNull(nextStartedActivity());
        assertTrue(shownText(main).contains(main.getString(R.string.rating_bar)));
    }

    @Test
    public void updatePromptsFollowTheSettings() throws Exception {
        // Type "2" with no store version given: nothing to compare with, nothing shows.
        shared.setAdObj(adSettings("\"last_playstore_version\": \"1\"", "\"last_playstore_version\": \"\""));
        // getLatestDialog stays null only if no earlier start in this test showed a dialog, so
        // each null also covers the starts before it.
        startMain();
        assertNull(ShadowDialog.getLatestDialog());
        // Type "1" asks Play's in-app update, which this host has no store for: nothing shows.
        shared.setAdObj(adSettings("\"type\": \"2\"", "\"type\": \"1\""));
        startMain();
        assertNull(ShadowDialog.getLatestDialog());
        // Type "2" with the installed version in the store: nothing to update.
        shared.setAdObj(adSettings());
        startMain();
        assertNull(ShadowDialog.getLatestDialog());

        // Store version 2 is above the installed version, which the previous case shows equals the
        // stub's "1", so the update dialog appears.
        shared.setAdObj(adSettings("\"last_playstore_version\": \"1\"", "\"last_playstore_version\": \"2\""));
        startMain();
        assertTrue(shownText(ShadowDialog.getLatestDialog()).contains("Update available"));
    }

    @Test
    public void withoutSettingsTheStorePageOffersTheUpdate() throws Exception {
        Path dir = Files.createDirectories(Files.createTempDirectory("store").resolve("store"));
        Files.writeString(dir.resolve(AppHost.PACKAGE + ".txt"), "2");
        System.setProperty("stubserver.dir", dir.getParent().toString());
        try {
            startServer(Set.of("127.0.0.1"));
        } finally {
            // The property is needed only while the server starts, so it is cleared at once and
            // later tests start their servers without it.
            System.clearProperty("stubserver.dir");
        }
        // No settings are stored, so the version comes from the store page over the network and
        // the test has to wait for the dialog.
        startMain();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shownText(dialog).contains(app.getString(R.string.update_title)));

        // button1 is the dialog's positive button, and it opens the store page.
        dialog.findViewById(android.R.id.button1).performClick();
        idle(100);
        assertEquals("https://play.google.com/store/apps/details?id=com.obravio.HezaroYekShab",
                nextStartedActivity().getDataString());
    }

    @Test
    public void theCustomDialogShowsOnceTheSkipCountIsPassed() throws Exception {
        shared.setAdObj(adSettings());
        // Starts one to three each raise the stored skip count by one and show no dialog. The
        // fourth start passes the stub's skip_count, shows the dialog and resets the count to 0.
        for (int start = 1; start <= 3; start++) {
            startMain();
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals(start, shared.getDialogSkipCount());
        }
        startMain();
        assertTrue(shownText(ShadowDialog.getLatestDialog()).contains("Enjoying the stories?"));
        assertEquals(0, shared.getDialogSkipCount());
    }

    @Test
    public void bannerPlacesStayEmptyWhenNoAdLoads() {
        Constants.IS_GOOGLE_ADMOB = true;
        Constants.IS_GOOGLE_APPBRAIN = true;
        MainActivity main = startMain();
        // A second of clock lets both networks fail to load, so the adbar container gets no child
        // view.
        idle(1000);

        assertEquals(0, ((android.view.ViewGroup) view(main, R.id.adbar)).getChildCount());
    }
}
