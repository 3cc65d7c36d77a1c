/*
 * Drives the player screen under Robolectric by opening PlayingActivity with an Intent that
 * carries an episode read from the database and its list row. Each test then presses buttons,
 * drags the seek bar or taps list rows. It checks the shared state the playback writes (playing
 * id, status, position) and the labels on screen. openPlayer builds the activity and startPlayer
 * keeps only the instance. Tests that need sound call runStartedService after opening the player
 * and before waitUntilPlaying, which polls until shared state and the status view agree.
 */
package com.obravio.HezaroYekShab.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obravio.HezaroYekShab.AppTestBase;
import com.obravio.HezaroYekShab.DataBase.DatabaseRepository;
import com.obravio.HezaroYekShab.DataBase.Entities.Episode;
import com.obravio.HezaroYekShab.R;
import com.obravio.HezaroYekShab.host.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The player screen: its controls, its list, resume and its sort.
 */
public class PlayingActivityTest extends AppTestBase {

    /**
     * The Episode goes under "section_object" and its row under "section_position". setup() takes
     * the activity through create, start and resume, so its views exist when this returns.
     */
    private ActivityController<PlayingActivity> openPlayer(int episodeId, int position) {
        Intent intent = new Intent(app, PlayingActivity.class)
                .putExtra("section_object", new DatabaseRepository(app).getSectionInfo(episodeId))
                .putExtra("section_position", position);
        return Robolectric.buildActivity(PlayingActivity.class, intent).setup();
    }

    private PlayingActivity startPlayer(int episodeId, int position) {
        return openPlayer(episodeId, position).get();
    }

    /**
     * All three conditions must hold at once: the shared id matches, the shared status says
     * playing, and the status view is visible. So the screen and the shared state agree when this
     * returns.
     */
    private void waitUntilPlaying(PlayingActivity player, int episodeId) {
        waitFor(() -> shared.getPlayingId() == episodeId && shared.getPlayingStatus()
                && view(player, R.id.playing_status).getVisibility() == View.VISIBLE);
    }

    private static String title(PlayingActivity player) {
        return ((TextView) view(player, R.id.title_eps)).getText().toString();
    }

    private static void drag(SeekBar seekBar, float fraction) {
        // Maps the fraction onto the track between the paddings, for example with width 220 and 10
        // padding on each side, 0.5 gives 10 + 0.5 × 200 = 110.
        float x = seekBar.getPaddingLeft() + fraction * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time, with no move between, make a tap at x,
        // which the seek bar treats as a jump there.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, seekBar.getHeight() / 2f, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, seekBar.getHeight() / 2f, 0));
    }

    @Test
    public void controlsPlayPauseSeekAndSkip() throws Exception {
        shared.setCurrentLanguage("en");
        saveEpisodeFile("night01.wav");
        ActivityController<PlayingActivity> controller = openPlayer(1, 0);
        PlayingActivity player = controller.get();
        runStartedService();
        waitUntilPlaying(player, 1);
        // The seek bar works in seconds, so its max matches the label: 12 × 60 + 34 = 754.
        assertEquals("12:34", ((TextView) view(player, R.id.total_duration)).getText().toString());
        assertEquals(754, ((SeekBar) view(player, R.id.seekbar)).getMax());

        view(player, R.id.btn_play).performClick();
        idle(100);
        assertFalse(shared.getPlayingStatus());
        view(player, R.id.btn_play).performClick();
        idle(2000);
        assertTrue(shared.getPlayingStatus());

        int before = shared.getPlayingPos();
        view(player, R.id.btn_forward).performClick();
        idle(1000);
        // One forward press moves the position by at least 15,000 ms.
        assertTrue(shared.getPlayingPos() >= before + 15_000);
        view(player, R.id.btn_backward).performClick();
        idle(100);
        view(player, R.id.btn_backward).performClick();
        idle(1000);
        // Two backward presses bring the position back under 3 seconds.
        assertTrue(shared.getPlayingPos() < 3_000);

        drag(view(player, R.id.seekbar), 0.5f);
        idle(1000);
        // Half of 754 seconds is 377, and the check allows 378 ± 3 seconds. About 378 seconds is
        // 6:18, so the label starts with "06:".
        assertEquals(378, shared.getPlayingPos() / 1000, 3);
        assertTrue(((TextView) view(player, R.id.current_time)).getText().toString().startsWith("06:"));

        view(player, R.id.btn_next).performClick();
        idle(100);
        assertEquals("Night 2: The Old Man and the Gazelle", title(player));
        waitUntilPlaying(player, 2);
        view(player, R.id.btn_previous).performClick();
        waitUntilPlaying(player, 1);
        // Previous from episode 1 wraps around to episode 6.
        view(player, R.id.btn_previous).performClick();
        idle(100);
        assertEquals("Night 6: Ali Baba and the Forty Thieves", title(player));
        waitUntilPlaying(player, 6);

        // The fourth press: the ad wait shows, then the gate runs and the wait goes.
        view(player, R.id.btn_next).performClick();
        // The wait view is checked right after the click, before any idling.
        assertEquals(View.VISIBLE, view(player, R.id.waiting).getVisibility());
        idle(100);
        // Next from episode 6 wraps around to episode 1.
        assertEquals(1, shared.getPlayingId());
        idle(1500);
        assertEquals(View.GONE, view(player, R.id.waiting).getVisibility());

        assertNothingOutlives(controller, PlayingActivity.class, R.id.current_time);
    }

    @Test
    public void pausingSavesThePositionAndPlayingAgainStartsThere() throws Exception {
        saveEpisodeFile("night01.wav");
        PlayingActivity player = startPlayer(1, 0);
        runStartedService();
        waitUntilPlaying(player, 1);
        idle(5000);
        view(player, R.id.btn_play).performClick();
        idle(100);
        // Pausing writes the position into the episode's L_time. After about 5 seconds of play,
        // 5000 ms ± 1500 allows for timing slack.
        int saved = new DatabaseRepository(app).getSectionInfo(1).getL_time();
        assertEquals(5000, saved, 1500);

        view(player, R.id.btn_next).performClick();
        waitUntilPlaying(player, 2);
        view(player, R.id.btn_previous).performClick();
        waitUntilPlaying(player, 1);
        idle(1000);
        // Returning to episode 1 resumes from the saved position, not from zero.
        assertTrue(shared.getPlayingPos() >= saved);
    }

    @Test
    public void theListHoldsTheOtherEpisodesAndATapOpensTheTappedOne() throws Exception {
        PlayingActivity player = startPlayer(3, 2);
        // Opened on episode 3, the list holds the other five in wrap-around order, starting after
        // the current one.
        assertEquals(List.of(4, 5, 6, 1, 2), ids(player.episodes));

        // Row 1 holds episode 5, so the tap should open that episode.
        player.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(100);
        Intent intent = nextStartedActivity();
        assertEquals(PlayingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(5, ((Episode) intent.getSerializableExtra("section_object")).getId());
        assertTrue(player.isFinishing());
        // The screen opened for episode 5 lists the others starting from 6 and wrapping around.
        assertEquals(List.of(6, 1, 2, 3, 4), ids(((PlayingActivity) AppHost.start(intent).get()).episodes));

        // Opened from the second row of the main list sorted newest.
        shared.setSortType("newest_episodes");
        // Under the newest sort the order runs 6 down to 1. Opened on episode 5, the list starts
        // after it and wraps: 4, 3, 2, 1, 6.
        assertEquals(List.of(4, 3, 2, 1, 6), ids(startPlayer(5, 1).episodes));
    }

    @Test
    public void sortPopupReordersThePlayerList() {
        PlayingActivity player = startPlayer(1, 0);
        view(player, R.id.btn_sort).performClick();
        // The sort choices sit in a popup window, reached through the latest popup the app shadow
        // recorded.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.newest_opt).performClick();

        assertEquals("newest_episodes", shared.getSortType());
        // After the choice, the list holds all six ids in descending order, the current episode
        // included.
        assertEquals(List.of(6, 5, 4, 3, 2, 1), ids(player.episodes));
    }

    /**
     * Keeps the list order, so the assertions compare order as well as contents.
     */
    private static List<Integer> ids(List<Episode> episodes) {
        List<Integer> ids = new ArrayList<>();
        for (Episode episode : episodes) ids.add(episode.getId());
        return ids;
    }
}
