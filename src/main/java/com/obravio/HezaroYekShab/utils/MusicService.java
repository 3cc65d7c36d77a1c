/*
 * Background service that plays one episode's audio at a time and is controlled through broadcast
 * actions and bound clients. initMusicPlayer reads the playing id from SharedManager, loads that
 * episode from the database, and either prepares a file from the app's files directory or starts a
 * DownloadSoundTask and prepares the saved file when the task finishes. When onPrepared runs, it
 * starts playback at the episode's stored time, broadcasts the duration and starts a 1000 ms loop
 * that saves the position. Pause, stop and track changes write the current position back through
 * DatabaseRepository.updateEpisode. Receivers registered in onCreate and unregistered in onDestroy
 * handle the player actions.
 */
package com.obravio.HezaroYekShab.utils;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.obravio.HezaroYekShab.DataBase.DatabaseRepository;
import com.obravio.HezaroYekShab.DataBase.Entities.Episode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, DownloadProgress {

    /**
     * Current player. It is null before the first initMusicPlayer and after onError,
     * stopMediaPlayer or onDestroy.
     */
    MediaPlayer player;
    Episode section;
    String link = "";
    SharedManager shared;
    /**
     * Position in milliseconds. Only pauseMusic writes it, and resumeMusic seeks back to it.
     */
    private int resumePosition;
    private final IBinder mBinder = new MusicBinder();
    /**
     * Id read from shared state at each init. Next and previous tracks are chosen by adding or
     * subtracting 1 from it.
     */
    int soundId;
    private DownloadSoundTask soundTask;
    private DownloadProgress dlProgress;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, so the
     * save loop runs there.
     */
    final Handler handler = new Handler();

    @Override
    public void onCreate() {
        // All seven receivers are registered once for each service instance. onDestroy unregisters
        // the same seven, and the two sets must stay matched because unregistering a receiver that
        // was never registered throws.
        super.onCreate();
        register_newPlayReceiver();
        register_btnPlayReceiver();
        register_next15Receiver();
        register_pre15Receiver();
        register_nextTrackReceiver();
        register_preTrackReceiver();
        register_seekbarChangesReceiver();
        Log.d("Media_player::", "onCreate service");
    }

    /**
     * Each call builds a new MediaPlayer for the episode whose id is stored as playing. The previous
     * player is released, and the previous track's download no longer prepares anything.
     */
    public void initMusicPlayer() {
        if (player != null) player.release();
        if (soundTask != null) soundTask.cancel(false);
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // shared is assigned only here, so any method that touches it depends on initMusicPlayer
        // having run at least once.
        shared=SharedManager.getInstance(getApplicationContext());
        soundId = shared.getPlayingId();
        section = new DatabaseRepository(getApplication()).getSectionInfo(soundId);
        link = section.getLink();
        String playerLink = "";
        if (mUtils.isFileExist(section.getLink(), getApplicationContext()))
        {
            playerLink = getApplicationContext().getFilesDir() + "/" + section.getLink();
            prepareVoice(playerLink);
        } else {
          playerLink=Constants.BASE_URL_SOUND + Uri.encode(link);

            List<String> links = new ArrayList<>();
            // The task receives the full URL first and the bare link second.
            links.add(Constants.BASE_URL_SOUND + link);
            links.add(link);

           String playerLinkFinal = getApplicationContext().getFilesDir() + "/" + link;
           soundTask = new DownloadSoundTask(new DownloadSoundTask.AsyncDLResponse() {
                @Override
                public void processStart() {
                }

                @Override
                public void processFinish() {
                    try {
                        // Once the task finishes, the player is prepared from the saved file.
                        prepareVoice(playerLinkFinal);

                    } catch (Exception e) {
                        Log.e("PLAYER==", "" + e.getMessage());
                    }
                }

                @Override
                public void processLoading(int percentage) {
                    Log.d("Media_player:::", "progress= " + percentage);
                    loading(percentage);
                }
            }, getApplicationContext());
            // On the thread pool executor this download runs in parallel with other AsyncTasks
            // instead of waiting on the default serial executor.
            soundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, links);
        }
        Log.d("Media_player::", "link: " + playerLink);
    }

    /**
     * Expects a freshly created player in its idle state. lastPlayedId is recorded only when
     * setDataSource and prepare both succeed, and any failure is only printed.
     */
    public void prepareVoice(String playerLink) {
        try {
            // prepare() blocks the calling thread until the source is ready.
            player.setDataSource(playerLink);
            player.prepare();
            Log.d("Media_player::", "set data link");
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(MusicService.this);
            player.setOnBufferingUpdateListener(MusicService.this);
            shared.setLastPlayedId(section.getId());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("Media_player::", "startcommand service");
        // Every start command rebuilds the player from the stored playing id. START_NOT_STICKY
        // tells the system not to recreate the service after killing it.
        initMusicPlayer();
        return START_NOT_STICKY;
    }

    public void resumeMusic() {
        // Does nothing if the player is already playing, so a repeated toggle does not restart
        // from resumePosition.
        if (!player.isPlaying()) {
            player.seekTo(resumePosition);
            player.start();
            shared.setPlayingStatus(true);
        }
    }

    public void playMusic() {
        Log.d("Media_player::", "play sound");
        if (!player.isPlaying()) {
            // After starting, playback jumps to the episode's stored time in milliseconds from the
            // row loaded at init. A stored 120000, for example, resumes at two minutes.
            player.start();
            int time = section.getL_time();
            player.seekTo(time);
            shared.setPlayingStatus(true);

        }
    }

    public void pauseMusic() {
        // A player that is not playing is left alone, so neither the database nor the status flag
        // changes.
        if (player.isPlaying()) {

            player.pause();
            resumePosition = player.getCurrentPosition();
            // The episode row is updated with the keys "id" and "time", the same map shape that
            // stopMusic and stopMediaPlayer build.
            Map<String, Integer> params = new HashMap<>();
            params.put("id", soundId);
            params.put("time", player.getCurrentPosition());
            new DatabaseRepository(getApplication()).updateEpisode(params);

            shared.setPlayingStatus(false);
        }
    }

    /**
     * The position is saved only if audio is playing, but the playing status is set to false in
     * every case once a player exists. A stopped MediaPlayer must be prepared again before start.
     */
    public void stopMusic() {
        if (player == null) return;
        if (player.isPlaying()) {
            Map<String, Integer> params = new HashMap<>();
            params.put("id", soundId);
            params.put("time", player.getCurrentPosition());
            new DatabaseRepository(getApplication()).updateEpisode(params);
            player.stop();
        }
        shared.setPlayingStatus(false);
        Log.d("Media_player::", "stop music");

    }

    @Override
    public void onDestroy() {
        // Once onError has nulled the player, this block is skipped, so neither the stop nor the
        // bounded-audio flag reset runs.
        if (player != null) {
            stopMusic();
            player.release();
            player = null;
            Log.d("Media_player::", "Destroy service");
            shared.setBoundedAudio(false);

        }

        unregisterReceiver(newPlayReceiver);
        unregisterReceiver(btnPlayReceiver);
        unregisterReceiver(next15Receiver);
        unregisterReceiver(pre15Receiver);
        unregisterReceiver(nextTrackReceiver);
        unregisterReceiver(preTrackReceiver);
        unregisterReceiver(seekbarChangesReceiver);
        // Removes the pending 1000 ms save runnable so it does not run after the service is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("Media_player::", "onUnbind is called");
        // Returning false means onRebind will not be called when a client binds again.
        return false;

    }

    @Override
    public void loading(int percentage) {
        // Download progress goes out on the same action as buffering progress, with the extra
        // "downloadPercent" instead of "bufferPercent".
        Intent sendLevel = new Intent(Constants.Broadcast_BUFFERING);
        sendLevel.putExtra("downloadPercent", percentage);
        sendBroadcast(sendLevel);

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (player != null) {
            // The finally block nulls the player even if stop throws in the error state, and other
            // methods check for null before they use it.
            try {
                player.stop();
                player.release();
                Log.d("Media_player::", "onError service");
            } finally {
                player = null;
            }
        }
        shared.setPlayingStatus(false);
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Saves the position first, then ends the service, which leads to onDestroy.
        stopMusic();
        stopSelf();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Intent sendLevel = new Intent(Constants.Broadcast_BUFFERING);
        sendLevel.putExtra("bufferPercent", percent);
        sendBroadcast(sendLevel);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d("Media_player::", "on prepared");
        playMusic();
        Intent intent = new Intent();
        intent.putExtra("musicDuration", mp.getDuration());
        intent.setAction(Constants.Broadcast_MUSIC_PREPARED);
        sendBroadcast(intent);

        // Saves the position every 1000 ms while playing. The runnable reposts itself until the
        // next track is prepared or the service is destroyed, and the null check keeps it harmless
        // after release.
        final Runnable r = new Runnable() {
            public void run() {

                if (player != null && player.isPlaying()) {
                    shared.setPlayingPos(player.getCurrentPosition());
                }
                handler.postDelayed(this, 1000);
            }
        };

        // Clearing the handler first keeps only one save loop. Without it, each prepared track
        // would add another loop running every 1000 ms.
        handler.removeCallbacksAndMessages(null);
        handler.post(r);


    }

    @Override
    public boolean stopService(Intent name) {
        Log.d("Media_player::", "stop service");
        shared.setPlayingStatus(false);
        return super.stopService(name);
    }

    /**
     * A client bound in the same process gets the service from this binder and calls methods such
     * as playMusic on it directly.
     */
    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * Saves the position before releasing, because the position can't be read afterwards. The
     * player ends up null, so callers follow this with initMusicPlayer.
     */
    private void stopMediaPlayer() {
        Log.v("TAG", "Stopping MediaPlayer");
        shared.setPlayingStatus(false);
        Map<String, Integer> params = new HashMap<>();
        params.put("id", soundId);
        params.put("time", player.getCurrentPosition());
        new DatabaseRepository(getApplication()).updateEpisode(params);
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
    }

    //      broadcast parts
    private final BroadcastReceiver newPlayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            // Saves the old track's position, then rebuilds the player from whatever playing id
            // the sender stored in shared state.
            stopMusic();
            initMusicPlayer();
        }
    };

    private final BroadcastReceiver btnPlayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            // The PAUSE or PLAY broadcast that follows reports the state after the toggle.
            if (player.isPlaying()) {

                pauseMusic();
                sendBroadcast(new Intent(Constants.Broadcast_PAUSE));
            } else {
                resumeMusic();
                sendBroadcast(new Intent(Constants.Broadcast_PLAY));
            }
        }
    };

    private final BroadcastReceiver next15Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            // At 590000 ms of a 600000 ms track, the target of 605000 is past the end, so the seek
            // goes to 600000.
            int newPos = player.getCurrentPosition() + 15000;
            if (newPos <= player.getDuration()) {
                player.seekTo(newPos);
            } else {
                player.seekTo(player.getDuration());
            }
        }
    };

    private final BroadcastReceiver pre15Receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context c, Intent i) {
            // At 9000 ms the target is -6000, so the seek goes to 0.
            int newPos = player.getCurrentPosition() - 15000;
            if (newPos >= 0) {
                player.seekTo(newPos);
            } else {
                player.seekTo(0);
            }
        }
    };

    private final BroadcastReceiver nextTrackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            List<Episode> list = new DatabaseRepository(getApplication()).getAllEpisodes();
            // The next episode is picked by id arithmetic, not by list position. With a last id of
            // 50 and soundId 50, 51 is out of range and playback wraps to the first id. An empty
            // list makes get throw.
            int lastEp = list.get(list.size() - 1).getId();
            int firstEp = list.get(0).getId();
            if (soundId + 1 <= lastEp) {
                shared.setPlayingId(soundId + 1);
            } else {
                shared.setPlayingId(firstEp);
            }
            // The new playing id must be stored before initMusicPlayer, which reads it.
            stopMediaPlayer();
            initMusicPlayer();
            Intent intent = new Intent(Constants.Broadcast_NEXT_RESPONSE);
            sendBroadcast(intent);
        }
    };

    private final BroadcastReceiver preTrackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            List<Episode> list = new DatabaseRepository(getApplication()).getAllEpisodes();
            int lastEp = list.get(list.size() - 1).getId();
            int firstEp = list.get(0).getId();
            // With a first id of 1 and soundId 1, 0 is below the range, so playback wraps to the
            // last id.
            if (soundId - 1 >= firstEp) {
                shared.setPlayingId(soundId - 1);
            } else {
                shared.setPlayingId(lastEp);
            }
            stopMediaPlayer();
            initMusicPlayer();
            Intent intent = new Intent(Constants.Broadcast_PRE_RESPONSE);
            sendBroadcast(intent);
        }
    };
    private final BroadcastReceiver seekbarChangesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int progress = intent.getIntExtra("progress", 0);
            player.seekTo(progress * 1000);
            // Stores the position read back from the player rather than the requested one.
            shared.setPlayingPos(player.getCurrentPosition());
        }
    };

    private void register_newPlayReceiver() {
        IntentFilter filter = new IntentFilter(Constants.Broadcast_PLAY_NEW_AUDIO);
        // From Android O on, the receiver is registered as not exported, so only broadcasts from
        // this app reach it. Older versions register it without a flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.registerReceiver(newPlayReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(newPlayReceiver, filter);
        }
    }

    public void register_btnPlayReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.registerReceiver(btnPlayReceiver, new IntentFilter(Constants.Broadcast_PLAY_PAUSE), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(btnPlayReceiver, new IntentFilter(Constants.Broadcast_PLAY_PAUSE));
        }
    }

    public void register_next15Receiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.registerReceiver(next15Receiver, new IntentFilter(Constants.Broadcast_FIFTEEN_SEC_FORWARD), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(next15Receiver, new IntentFilter(Constants.Broadcast_FIFTEEN_SEC_FORWARD));
        }
    }

    public void register_pre15Receiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.registerReceiver(pre15Receiver, new IntentFilter(Constants.Broadcast_FIFTEEN_SEC_BACK), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pre15Receiver, new IntentFilter(Constants.Broadcast_FIFTEEN_SEC_BACK));
        }
    }

    public void register_nextTrackReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.registerReceiver(nextTrackReceiver, new IntentFilter(Constants.Broadcast_PLAY_NEXT), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(nextTrackReceiver, new IntentFilter(Constants.Broadcast_PLAY_NEXT));
        }
    }

    public void register_preTrackReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.registerReceiver(preTrackReceiver, new IntentFilter(Constants.Broadcast_PLAY_PRE), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(preTrackReceiver, new IntentFilter(Constants.Broadcast_PLAY_PRE));
        }
    }

    public void register_seekbarChangesReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.registerReceiver(seekbarChangesReceiver, new IntentFilter(Constants.Broadcast_SEEKBAR_CHANGES), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(seekbarChangesReceiver, new IntentFilter(Constants.Broadcast_SEEKBAR_CHANGES));
        }
    }

}
