/*
 * Starts MusicService through the base class's controller after writing the episode id into shared
 * state, then steers it with package-scoped broadcasts, as the screens do. Robolectric's
 * MediaPlayer shadows reveal the player states and data sources. The first test also checks that
 * destroying the service leaves no receivers and no scheduled main-thread work. The second test
 * mixes real sleeps with looper idling because the downloads finish off the main thread.
 */
package com.obravio.HezaroYekShab.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;

import com.obravio.HezaroYekShab.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * MusicService as the screens drive it, by its start and their broadcasts.
 */
public class MusicServiceTest extends AppTestBase {

    private MusicService startService(int episodeId) {
        // The id is written before create and startCommand, so the service starts on that episode.
        shared.setPlayingId(episodeId);
        return musicService.create().startCommand(0, 1).get();
    }

    private void send(String action) {
        // setPackage limits delivery to this app, which matches the receivers being registered as
        // not exported.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
    }

    @Test
    public void aNewTrackReleasesTheOldPlayerAndNothingRunsOnAfterTheService() throws Exception {
        saveEpisodeFile("night01.wav");
        saveEpisodeFile("night02.wav");
        MusicService service = startService(1);
        idle(100);
        MediaPlayer first = service.player;
        shared.setPlayingId(2);
        send(Constants.Broadcast_PLAY_NEW_AUDIO);
        idle(2000);
        // END is the shadow state of a released player, so switching tracks frees the old instance
        // and starts a new one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.player).getState());

        musicService.destroy();
        assertTrue(receiversOf(MusicService.class).isEmpty());
        // Duration.ZERO as the next task time means nothing is left queued on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aTrackSkippedWhileDownloadingLeavesOnlyTheNextOnePlayingFromItsSavedFile() throws Exception {
        // Collects every MUSIC_PREPARED broadcast, so the count shows how many tracks reached the
        // prepared stage.
        List<Intent> prepared = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                prepared.add(intent);
            }
        }, new IntentFilter(Constants.Broadcast_MUSIC_PREPARED), Context.RECEIVER_NOT_EXPORTED);
        MusicService service = startService(1);
        send(Constants.Broadcast_PLAY_NEXT);
        // Night 1's download ends before the skip is handled.
        Path first = app.getFilesDir().toPath().resolve("night01.wav");
        // The download runs on another thread, so this sleeps for real, up to 1000 × 20 ms = 20 s,
        // instead of idling the looper.
        for (int i = 0; i < 1000 && !Files.exists(first); i++) Thread.sleep(20);
        Thread.sleep(300);
        Path second = app.getFilesDir().toPath().resolve("night02.wav");
        waitFor(() -> Files.exists(second) && !prepared.isEmpty());
        idle(1000);

        // Only one prepared broadcast arrives, so the skipped track never reports itself ready.
        assertEquals(1, prepared.size());
        assertEquals(2, shared.getPlayingId());
        // The player reads episode 2 from its saved file in the app's files directory.
        assertEquals(DataSource.toDataSource(second.toString()), shadowOf(service.player).getDataSource());
    }
}
