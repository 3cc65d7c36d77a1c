/*
 * Runs the app's home screen: the list of episodes, a mini player for the episode that is playing,
 * popup menus, exit and rating handling, and checks for new versions and for a custom dialog.
 * onCreate sets the language, calls initView (which sets activity and shared for every later
 * step), builds the list and ads, and runs the online checks only when the network is up. onResume
 * reloads and re-sorts the episodes, rebuilds the adapter, and restores the mini player from the
 * state in SharedManager. Playback goes through MusicService, driven by broadcasts and by the
 * playing id, status, position and bound flag kept in SharedManager. Each broadcast receiver is
 * registered at most once and all are unregistered in onDestroy.
 */
package com.obravio.HezaroYekShab.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.obravio.HezaroYekShab.DataBase.DatabaseRepository;
import com.obravio.HezaroYekShab.DataBase.Entities.Episode;
import com.obravio.HezaroYekShab.R;
import com.obravio.HezaroYekShab.adapters.EpisodesAdapter;
import com.obravio.HezaroYekShab.models.Ad;
import com.obravio.HezaroYekShab.models.AutoUpdate;
import com.obravio.HezaroYekShab.utils.AdmobManager;
import com.obravio.HezaroYekShab.utils.AppBrainManager;
import com.obravio.HezaroYekShab.utils.Constants;
import com.obravio.HezaroYekShab.utils.DownloadSoundTask;
import com.obravio.HezaroYekShab.utils.ItemClicked;
import com.obravio.HezaroYekShab.utils.LanguageUtil;
import com.obravio.HezaroYekShab.utils.MusicService;
import com.obravio.HezaroYekShab.utils.PlayerStatus;
import com.obravio.HezaroYekShab.utils.SharedManager;
import com.obravio.HezaroYekShab.utils.StartDownload;
import com.obravio.HezaroYekShab.utils.mUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * The sort order, language, ad flags and playback state all live in SharedManager, so they outlive
 * this activity; the fields here mostly cache views and the current episode list.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this in initView and used as the Context for adapters, popups and managers, so it is
     * null until initView has run.
     */
    MainActivity activity;
    RecyclerView recyclerView;
    EpisodesAdapter adapter;
    ImageButton btnMenu;
    LinearLayout btnSort;
    LinearLayout loading;
    ImageView loadingIcon;
    TextView sortTxt;
    CardView btnShare;

    /**
     * Singleton preferences store taken in initView; every read of sort type, language, playing id
     * or rate state goes through it.
     */
    SharedManager shared;
    /**
     * The list the adapter shows, in display order: repository order for LATEST, reversed for
     * NEWEST. playingPos indexes into this list, not into the database.
     */
    List<Episode> episodes;

    CardView playAll;
    ImageView shareImg;
    private boolean doubleBackToExitPressedOnce = false;
    ConstraintLayout miniPlayer;
    ConstraintLayout mainLayout;

    ImageView btnSource;
    private ServiceConnection serCon;
    /**
     * 1 after onServiceConnected and 0 after onServiceDisconnected; onDestroy unbinds only when it
     * is 1, so a bind that never connected is not unbound here.
     */
    int isBounded;
    /**
     * Index in episodes that openActivity passes to the player screen; row play, row tap, play-all
     * and onResume each set it before the player can open.
     */
    int playingPos = 0;
    /**
     * Episode shown in the mini player. It stays null until a row is played, play-all runs, or
     * onResume restores it from the stored playing id, and the mini player's play button reads its
     * id.
     */
    Episode playing;
    RelativeLayout playerBtn;
    ImageView bookImg;
    TextView playerName;
    TextView playerTime;
    ProgressBar loadingPlayer;
    TextView playerDuration;
    ImageView playerImg;
    RelativeLayout layout_ad_rate;
    /**
     * Request code passed to startUpdateFlowForResult for both the flexible and the immediate
     * update flow.
     */
    private static final int REQ_CODE_VERSION_UPDATE = 100;
    /**
     * Created in checkInAppUpdateAvailability and kept so the install snackbar can call
     * completeUpdate and the listener can be unregistered later.
     */
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateUpdatedListener;
    private final String TAG = MainActivity.class.getSimpleName();
    /**
     * Installed version code, filled by checkNewVersion just before the Play Store fetch starts,
     * so onPostExecute compares the fetched number against it.
     */
    int versionCode = 0;
    private boolean is_first_load = false;
    /**
     * Moves the mini player's progress bar to the downloadPercent extra of each download
     * broadcast; a broadcast without the extra sets it to 0.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadingPlayer.setProgress(intent.getIntExtra("downloadPercent", 0));
        }
    };
    /**
     * Runs when the service reports the audio prepared: hides the spinner, brings back the play
     * button as a pause icon and stores the playing id. It reads playing, which setSongAudio sets
     * before registering this receiver.
     */
    private final BroadcastReceiver preparedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Media_player::", " receive prepared");

            loadingPlayer.setVisibility(View.GONE);
            btnSource.setVisibility(View.VISIBLE);
            btnSource.setImageResource(R.drawable.ico_pause);
            shared.setPlayingId(playing.getId());
        }
    };
    /**
     * Switches the mini player button to the pause icon in white whenever the service reports
     * playback started.
     */
    private final BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            btnSource.setImageResource(R.drawable.ico_pause);
            btnSource.setColorFilter(ContextCompat.getColor(context, R.color.white));
            Log.d("Media_player::", "played");
        }
    };
    /**
     * Switches the mini player button to the play icon in white whenever the service reports
     * playback paused.
     */
    private final BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            btnSource.setImageResource(R.drawable.ico_play);
            btnSource.setColorFilter(ContextCompat.getColor(context, R.color.white));
            Log.d("Media_player::", "paused");
        }
    };
    private DownloadSoundTask soundTask;
    public static Boolean isAddedBanner = false;
    private MusicService musicService;
    /**
     * Receivers this screen has registered, each once; they are unregistered when it is destroyed.
     */
    private final Set<BroadcastReceiver> registeredReceivers = new HashSet<>();
    /**
     * Main-thread handler that runs the progress loop of trackProgress;
     * removeCallbacksAndMessages(null) on it stops that loop, which trackProgress and onDestroy
     * both do.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the layout and its strings are inflated after the stored
        // language has been applied.
        LanguageUtil.changeLanguage(this, SharedManager.getInstance(this).getCurrentLanguage());

        setContentView(R.layout.activity_main);
        // Runs before initView, because setupList, setupAds and the checks all use the views and
        // the shared store that initView sets.
        is_first_load = true;
        initView();
        Log.d("EXITT", "rTE: " + shared.getRateState());
        setupList();
        setupAds();
        // Both the custom dialog check and the version check are skipped when mUtils reports no
        // internet; nothing retries them later in this class.
        if (mUtils.isInternetAvailable(activity)) {
            checkCustomDialogPermitted();
            checkForNewVersion();
        }
    }

    /**
     * Reads every episode from the repository, keeps that order for LATEST and reverses it for
     * NEWEST, then hands the list to setupRecycler.
     */
    private void setupList() {
        episodes = new DatabaseRepository(getApplication()).getAllEpisodes();
        if (shared.getSortType().equals(Constants.NEWEST))
            Collections.reverse(episodes);

        setupRecycler(episodes);
    }

    /**
     * Builds a new layout manager and adapter on each call, so any earlier adapter and its
     * listeners are dropped. The listeners below read the episodes parameter, not the field, for
     * the row lookup. adapter.downloaded is true when nothing is playing.
     */
    private void setupRecycler(List<Episode> episodes) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new EpisodesAdapter(episodes, activity);
        recyclerView.setAdapter(adapter);
        adapter.downloaded = !shared.getPlayingStatus();
        adapter.setAdapterItemPlayed(new PlayerStatus() {
            @Override
            public void playEpisode(int pos, int id) {

                // Mini player play button on a row: pos indexes the list this adapter was built
                // with, and that episode becomes the one shown in the mini player.
                playing = episodes.get(pos);
                // The mini player opens the player on playingPos: keep it on the played row.
                playingPos = pos;
                miniPlayer.setVisibility(View.VISIBLE);
                // Shows the Farsi name when the stored language is Farsi and the English name
                // otherwise.
                playerName.setText(shared.getCurrentLanguage().equals(Constants.LANG_FARSI) ? playing.getName() : playing.getName_en());
                playerDuration.setText(mUtils.toMinute(playing.getDuration()));
                // The image URL is the fixed images path plus the episode's image name; Picasso
                // shows the gray color until the image arrives.
                String imgUrl = "http://media.example/imgs/" + playing.getImg();
                Picasso.get().load(imgUrl)
                        .placeholder(R.color.gray_times).into(playerImg);
                // Three cases. A different episode from the stored playing id starts fresh through
                // setSongAudio. The same episode while paused is resumed with the PLAY_PAUSE
                // broadcast. The same episode while playing is paused with that same toggle
                // broadcast. Example: stored id 4 playing, tap on id 4 gives the last branch and
                // the row shows DOWNLOADED.
                if (shared.getPlayingId() != playing.getId()) {

                    setSongAudio();
                    adapter.changePlayingStatus(playing.getId(), Constants.PLAYED);

                } else if (!shared.getPlayingStatus()) {
                    // Sets the pause icon before the toggle broadcast, so the button shows the new
                    // state at once without waiting for the service's play broadcast.
                    btnSource.setImageResource(R.drawable.ico_pause);
                    btnSource.setColorFilter(ContextCompat.getColor(activity, R.color.white));
                    sendBroadcast(new Intent(Constants.Broadcast_PLAY_PAUSE));
                    adapter.changePlayingStatus(playing.getId(), Constants.PLAYED);
                } else {
                    sendBroadcast(new Intent(Constants.Broadcast_PLAY_PAUSE));
                    btnSource.setImageResource(R.drawable.ico_play);
                    adapter.changePlayingStatus(playing.getId(), Constants.DOWNLOADED);
                }
                // Restarts the one-second timer loop so the mini player's time text follows the
                // stored position.
                trackProgress(playerTime);
            }
        });

        adapter.setAdapterItemClicked(new ItemClicked() {
            @Override
            public void Clicked(int position) {
                // A tap on the row itself, not its play button, stores the row index and opens the
                // player screen through the ad gate.
                playingPos = position;
                Log.i("GO_TO_PLAYER", "AdapterItemClicked : inter flag:" + shared.getInterFlag());
                openPlayerActivity();

            }
        });


        adapter.setAdapterStartDownload(new StartDownload() {
            @Override
            public void start(int ID) {

                // Looks the episode up again by ID from the database instead of from the list,
                // then starts only the download, without playback.
                DatabaseRepository repository = new DatabaseRepository(getApplication());
                Episode episode = repository.getSectionInfo(ID);
                justDownloadEpisode(episode);
            }
        });
    }

    /**
     * When the stored inter flag is true it is cleared and the player opens directly. Otherwise
     * showSplashAd runs first and the player opens in its callback whatever isAdDone is. So a true
     * flag lets exactly one open skip the ad step.
     */
    private void openPlayerActivity() {
        Log.i("GO_TO_PLAYER", "openPlayerActivity: inter flag:" + shared.getInterFlag());
        if (shared.getInterFlag()) {
            shared.setInterFlag(false);
            openActivity(playingPos, episodes);
        } else {
            showSplashAd(isAdDone -> openActivity(playingPos, episodes));
        }
    }

    /**
     * Passes the chosen episode object and its index in the given list to PlayingActivity, then
     * swaps in fade animations for the screen change.
     */
    private void openActivity(int position, List<Episode> episodes) {
        Intent intent = new Intent(activity, PlayingActivity.class);
        intent.putExtra("section_object", episodes.get(position));
        intent.putExtra("section_position", position);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        Log.i("GO_TO_PLAYER", "open player Activity: Interflag: " + shared.getInterFlag());
    }

    private void showInterstitial() {
        if (Constants.IS_GOOGLE_ADMOB) {

            AdmobManager.getInstance(activity).showInterstitialAd(new AdmobManager.IInterstitialListener() {
                @Override
                public void onAdClosed() {
                    shared.setInterFlag(true);
                    Log.i("GO_TO_PLAYER", "on ADMOB Closed: Interflag: " + shared.getInterFlag());
                    openActivity(playingPos, episodes);
                }

                @Override
                public void onAdNotLoaded() {
                    Log.i("GO_TO_PLAYER", "on ADMOB NotLoaded: Interflag: " + shared.getInterFlag());
                    if (Constants.IS_GOOGLE_APPBRAIN) {
                        AppBrainManager.getInstance(activity).showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                            @Override
                            public void onAdClosed() {
                                shared.setInterFlag(true);
                                Log.i("GO_TO_PLAYER", "on APPBRAIN Closed: Interflag: " + shared.getInterFlag());
                                openActivity(playingPos, episodes);
                            }

                            @Override
                            public void onAdNotLoaded() {
                                shared.setInterFlag(false);
                                Log.i("GO_TO_PLAYER", "on APPBRAIN NotLoaded: Interflag: " + shared.getInterFlag());
                                openActivity(playingPos, episodes);
                            }
                        }, activity);
                    } else {
                        shared.setInterFlag(false);
                        Log.i("GO_TO_PLAYER", "IS_GOOGLE_ADMOB:false, IS_GOOGLE_APPBRAIN:false " + shared.getInterFlag());
                        openActivity(playingPos, episodes);
                    }
                }
            });
        } else {
            if (Constants.IS_GOOGLE_APPBRAIN) {
                Log.i("GO_TO_PLAYER", "IS_GOOGLE_ADMOB:false, IS_GOOGLE_APPBRAIN:true " + shared.getInterFlag());
                AppBrainManager.getInstance(activity).showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                    @Override
                    public void onAdClosed() {
                        shared.setInterFlag(true);
                        Log.i("GO_TO_PLAYER", "on APPBRAIN Closed: Interflag: " + shared.getInterFlag());
                        openActivity(playingPos, episodes);
                    }

                    @Override
                    public void onAdNotLoaded() {
                        shared.setInterFlag(false);
                        Log.i("GO_TO_PLAYER", "on APPBRAIN NotLoaded: Interflag: " + shared.getInterFlag());
                        openActivity(playingPos, episodes);
                    }
                }, activity);
            } else {
                shared.setInterFlag(false);
                Log.i("GO_TO_PLAYER", "IS_GOOGLE_ADMOB:false, IS_GOOGLE_APPBRAIN:false " + shared.getInterFlag());
                openActivity(playingPos, episodes);
            }
        }
    }

    /**
     * Gives DownloadSoundTask two candidate links in order: the media host path plus the stored
     * link, then the stored link alone. The row goes to DOWNLOADING when the task starts and to
     * DOWNLOADED when it finishes; progress percentages are only logged.
     */
    private void justDownloadEpisode(Episode episode) {
        List<String> links = new ArrayList<>();
        links.add("http://media.example/" + episode.getLink());
        links.add(episode.getLink());

        soundTask = new DownloadSoundTask(new DownloadSoundTask.AsyncDLResponse() {
            @Override
            public void processFinish() {
                Log.d("analyze_download", " finish process");
                adapter.changePlayingStatus(episode.getId(), Constants.DOWNLOADED);
            }

            @Override
            public void processLoading(int percent) {
                Log.d("analyze_download", "progress= " + percent);
            }

            @Override
            public void processStart() {
                Log.d("analyze_download", " start process");
                adapter.changePlayingStatus(episode.getId(), Constants.DOWNLOADING);
            }
        }, activity);
        // The thread pool executor lets several episode downloads run at once; plain execute would
        // queue AsyncTasks one after another.
        soundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, links);

    }

    @Override
    protected void onDestroy() {
        // The set holds each receiver once, so each is unregistered once, matching its single
        // registration.
        for (BroadcastReceiver receiver : registeredReceivers) unregisterReceiver(receiver);
        // Unbinds only after a connection was reported; serCon is the one connection object
        // setSongAudio ever creates.
        if (isBounded == 1) unbindService(serCon);
        // Stops the progress loop, which would otherwise keep reposting itself and keep this
        // activity reachable after it is gone.
        mHandler.removeCallbacksAndMessages(null);
        // The adapter unregisters its own receiver when it leaves the list.
        recyclerView.setAdapter(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i("GO_TO_PLAYER", "on Resume MainActivity: inter flag:" + shared.getInterFlag());

        // The list is rebuilt on every resume, including the first one after onCreate, so changes
        // from the player screen show up here.
        episodes = new DatabaseRepository(getApplication()).getAllEpisodes();
        // Decides by the first id whether the fresh list is ascending. Example: the first id is 1
        // and the sort is NEWEST, so it is reversed. The first id is 9 and the sort is LATEST, so
        // it is reversed. Any other mix is kept as it is.
        if (episodes.get(0).getId() == 1 && shared.getSortType().equals(Constants.NEWEST)) {
            Collections.reverse(episodes);
        } else if (episodes.get(0).getId() != 1 && shared.getSortType().equals(Constants.LATEST)) {
            Collections.reverse(episodes);
        }
        setupRecycler(episodes);
        // A stored playing id above 0 marks that row PLAYED when the stored status is playing and
        // DOWNLOADED otherwise, then redraws the rows.
        if (shared.getPlayingId() > 0) {
            String status = shared.getPlayingStatus() ? Constants.PLAYED : Constants.DOWNLOADED;
            adapter.changePlayingStatus(shared.getPlayingId(), status);
            adapter.notifyDataSetChanged();

        }

        // The mini player comes back only when the bound flag is set and an episode id is stored;
        // the loop points playingPos at that episode's row and leaves the old value if no row
        // matches.
        if (shared.getBoundedAudio() && shared.getPlayingId() > 0) {
            miniPlayer.setVisibility(View.VISIBLE);
            playing = new DatabaseRepository(getApplication()).getSectionInfo(shared.getPlayingId());
            for (int i = 0; i < episodes.size(); i++) {

                if (episodes.get(i).getId() == playing.getId()) {
                    playingPos = i;
                    break;
                }
            }
            String imgUrl = "http://media.example/imgs/" + playing.getImg();
            Picasso.get().load(imgUrl)
                    .placeholder(R.color.gray_times).into(playerImg);
            Log.d("Media_player::", "is playing: " + shared.getPlayingStatus());
            // The icon follows the stored status: pause while playing, play while paused.
            btnSource.setImageResource(shared.getPlayingStatus() ? R.drawable.ico_pause : R.drawable.ico_play);
            playerName.setText(shared.getCurrentLanguage().equals(Constants.LANG_FARSI) ? playing.getName() : playing.getName_en());
            String imgUrls = "http://media.example/imgs/" + playing.getImg();
            Picasso.get().load(imgUrls)
                    .placeholder(R.color.gray_times).into(playerImg);


            playerDuration.setText(mUtils.toMinute(playing.getDuration()));

            // Farsi uses the _fa font files and every other language the default ones, for the
            // name, the duration and the time fields.
            if (shared.getCurrentLanguage().equals(Constants.LANG_FARSI)) {

                playerName.setTypeface(ResourcesCompat.getFont(activity, R.font.bold_fa));
                playerDuration.setTypeface(ResourcesCompat.getFont(activity, R.font.regular_fa));
                playerTime.setTypeface(ResourcesCompat.getFont(activity, R.font.regular_fa));

            } else {
                playerName.setTypeface(ResourcesCompat.getFont(activity, R.font.bold));
                playerDuration.setTypeface(ResourcesCompat.getFont(activity, R.font.regular));
                playerTime.setTypeface(ResourcesCompat.getFont(activity, R.font.regular));

            }
            trackProgress(playerTime);
        }

        // The banner container is handed over on every resume. A banner already loaded is placed
        // again, otherwise one is requested and placed in the load callback; either way the result
        // is kept in isBannerLoaded.
        adMobManager.set_banner_layout(findViewById(R.id.adbar));
        if (adMobManager.isBannerLoaded)
            adMobManager.isBannerLoaded = adMobManager.setAdMobBanner();
        else
            adMobManager.requestAdMobBanner(() -> adMobManager.isBannerLoaded = adMobManager.setAdMobBanner());
        Log.i("GO_TO_PLAYER", "on Resume MainActivity before checkSplashAd: inter flag:" + shared.getInterFlag());
        checkSplashAd();
        Log.i("GO_TO_PLAYER", "on Resume MainActivity after checkSplashAd: inter flag:" + shared.getInterFlag());
    }

    /**
     * Each call replaces the loop that reposts itself every 1000 ms. The loop reads the stored
     * playback position, in milliseconds, and shows it as a timer string.
     */
    public void trackProgress(TextView playerTime) {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // The time comes from the position stored in SharedManager, not from the service,
                // so it is only as fresh as that stored value.
                int mediaPos = shared.getPlayingPos();
                String remainingTime = mUtils.milliSecondsToTimer(mediaPos);

                playerTime.setText(remainingTime);
                // Reposts the same runnable, so the loop runs until a later trackProgress call or
                // onDestroy clears the handler.
                mHandler.postDelayed(this, 1000);
            }
        });
    }


    /**
     * Looks up every view, takes the SharedManager singleton, routes all clickable views to
     * onClick, and loads the cover image of book 1 from the database into the header.
     */
    private void initView() {

        activity = this;

        recyclerView = findViewById(R.id.recycler_view);
        btnMenu = findViewById(R.id.btn_menu);
        btnSort = findViewById(R.id.btn_sort);
        loading = findViewById(R.id.waiting);
        loadingIcon = findViewById(R.id.loading_ico);
        sortTxt = findViewById(R.id.sort_txt);
        btnShare = findViewById(R.id.card_share);
        playAll = findViewById(R.id.card_play);
        shareImg = findViewById(R.id.img_share);
        miniPlayer = findViewById(R.id.mini_player);
        mainLayout = findViewById(R.id.main_layout);
        shared = SharedManager.getInstance(activity);
        playerBtn = findViewById(R.id.play_player);
        bookImg = findViewById(R.id.img_img);
        playerName = findViewById(R.id.name_player);
        playerTime = findViewById(R.id.time_player);
        loadingPlayer = findViewById(R.id.loading_player);
        playerDuration = findViewById(R.id.duration_player);
        playerImg = findViewById(R.id.img_player);
        btnSource = findViewById(R.id.player_btn);

        playerBtn.setOnClickListener(activity);
        playAll.setOnClickListener(activity);
        btnMenu.setOnClickListener(activity);
        btnSort.setOnClickListener(activity);
        shareImg.setOnClickListener(activity);
        sortTxt.setOnClickListener(activity);
        miniPlayer.setOnClickListener(activity);

        String bookImgUrl = "http://media.example/imgs/" + new DatabaseRepository(getApplication()).getBookInfo(1).getImg();
        Picasso.get().load(bookImgUrl)
                .placeholder(R.color.gray_times).into(bookImg);
    }

    /**
     * Reuses the manager from the base class when one is set. The rate banner is requested only
     * when the rate state equals RATE_COUNT, the state in which onBackPressed opens the rate
     * dialog that shows this banner.
     */
    private void setupAds() {
        if (adMobManager == null) {
            adMobManager = AdmobManager.getInstance(activity);
        }
        if (shared.getRateState() == Constants.RATE_COUNT) {
            adMobManager.requestRateBanner(activity);
        }
        // The second banner source fills the same adbar container that onResume hands to the AdMob
        // banner.
        if (Constants.IS_GOOGLE_APPBRAIN)

            setAppBrainBanner(findViewById(R.id.adbar));
    }

    /**
     * One handler for all views wired in initView; the view id picks the action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_menu:
                showpopup(v);
                break;
            // The sort label and the sort button share one handler.
            case R.id.sort_txt:
            case R.id.btn_sort:
                Log.d("sorttt", "clicked");
                showSortMenu(v);
                break;
            case R.id.card_play:
                playAllSections();
                break;
            case R.id.img_share:
                Log.d("sorttt", "click SHARE");
                shareBook();
                break;
            case R.id.mini_player:
                openPlayerActivity();
                break;
            case R.id.play_player:
                Log.d("sorttt", "click player");
                // Flips the row first: a playing episode is shown as DOWNLOADED (paused) and a
                // paused one as PLAYED, then the service gets the toggle broadcast. The play and
                // pause receivers are registered here; after the first time these calls do
                // nothing.
                if (shared.getPlayingStatus()) {
                    adapter.changePlayingStatus(playing.getId(), Constants.DOWNLOADED);

                } else {
                    adapter.changePlayingStatus(playing.getId(), Constants.PLAYED);

                }
                sendBroadcast(new Intent(Constants.Broadcast_PLAY_PAUSE));
                register_playReceiver();
                register_pauseReceiver();
                break;
        }
    }


    /**
     * The view tag records whether the popup is open. The first tap tags the view and shows the
     * popup. A tap while tagged only clears the tag, and the popup's dismiss listener clears it
     * too, so the next tap opens it again.
     */
    private void showSortMenu(View v) {
        if (v.getTag() == null) {  // CHECK IF THE VIEW HASN'T BEEN SELECTED
            v.setTag(v.getId()); // THEN TAG THE BUTTON AS SELECTED (SO NEXT TIME IT ENTERS THE CONDITION TO DESELECT IT)
            sortPopupDisplay(v, activity).showAsDropDown(v, 0, 0);

        } else {
            v.setTag(null); // THEN SET TAG TO NULL SO IT WILL BE DESELECTED
        }
    }

    /**
     * The popup is focusable and outside-touchable, so a touch outside closes it. The radio
     * buttons start from the stored sort type, and each option stores its type, rebuilds the list
     * and closes the popup.
     */
    private PopupWindow sortPopupDisplay(final View btnMenu, final MainActivity activity) {

        final PopupWindow popupWindow = new PopupWindow(activity);
        @SuppressLint("InflateParams") View layout = ((LayoutInflater) (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.sort_popup, null);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(layout);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout newest_opt = layout.findViewById(R.id.newest_opt);
        LinearLayout latest_opt = layout.findViewById(R.id.latest_opt);
        RadioButton rb_new = layout.findViewById(R.id.rb_new);
        RadioButton rb_late = layout.findViewById(R.id.rb_late);

        if (shared.getSortType().equals(Constants.NEWEST)) {
            rb_new.setChecked(true);
            rb_late.setChecked(false);
        } else {
            rb_new.setChecked(false);
            rb_late.setChecked(true);
        }

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the open marker on the button that opened the popup, so every way of
                // closing it lets the next tap reopen it.
                btnMenu.setTag(null);
            }
        });
        newest_opt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                rb_new.setChecked(true);
                rb_late.setChecked(false);
                // Stored before sortList, since sortList reads the sort type back from the shared
                // store.
                shared.setSortType(Constants.NEWEST);
                sortList();
                popupWindow.dismiss();
            }
        });
        latest_opt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb_new.setChecked(false);
                rb_late.setChecked(true);
                shared.setSortType(Constants.LATEST);
                sortList();
                popupWindow.dismiss();

            }
        });
        return popupWindow;
    }


    private void playAllSections() {

        // Loads the last played episode into playing and points playingPos at its row, then goes
        // through the same ad gate as a row tap.
        playing = new DatabaseRepository(getApplication()).getSectionInfo(shared.getLastPlayedId());
        // With no break the last matching row wins; if no row has that id, playingPos keeps its
        // previous value.
        for (int i = 0; i < episodes.size(); i++) {
            if (episodes.get(i).getId() == playing.getId()) {
                playingPos = i;
            }
        }
        openPlayerActivity();
    }

    /**
     * Hides the play button behind a spinner until preparedReceiver brings it back. The receivers
     * are registered before the service is started or told to play, and the playing id is stored
     * first, so the prepared and download broadcasts for this episode reach this screen.
     */
    private void setSongAudio() {

        loadingPlayer.setVisibility(View.VISIBLE);
        btnSource.setVisibility(View.GONE);


        // One connection for the screen, so the one bound is the one unbound when it is destroyed.
        if (serCon == null) serCon = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
                musicService = binder.getService();
                shared.setBoundedAudio(true);
                isBounded = 1;
                Log.d("Media_player::", "set bound true");

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                shared.setBoundedAudio(false);

                isBounded = 0;
                Log.d("Media_player::", "set bound false");

            }
        };
        // Both calls do nothing after the first time, since registeredReceivers already holds
        // these receivers.
        register_preparedReceiver();
        register_downloadReceiver();

        Intent intent = new Intent(activity, MusicService.class);
        shared.setPlayingId(playing.getId());
        // If the stored flag says no service is bound, the service is started and bound. The flag
        // is set at once, before onServiceConnected, so a quick second play uses the broadcast
        // path. Otherwise PLAY_NEW_AUDIO tells the running service to switch to the stored id.
        if (!shared.getBoundedAudio()) {
            startService(intent);
            shared.setBoundedAudio(true);

            bindService(intent, serCon, BIND_AUTO_CREATE);
            Log.d("Media_player::", "start service");

        } else {

            sendBroadcast(new Intent(Constants.Broadcast_PLAY_NEW_AUDIO));
            Log.d("Media_player::", "start new sound");

        }

    }

    public void register_downloadReceiver() {
        // Set.add returns false when the receiver is already in the set, which is what keeps each
        // receiver registered at most once.
        if (!registeredReceivers.add(downloadReceiver)) return;


        // From API 26 the overload with a flags argument is used; older versions take the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(downloadReceiver, new IntentFilter(Constants.Broadcast_DOWNLOADING), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, new IntentFilter(Constants.Broadcast_DOWNLOADING));
        }
    }

    public void register_preparedReceiver() {
        // Same guard as the download receiver: a second call returns before registering again.
        if (!registeredReceivers.add(preparedReceiver)) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(preparedReceiver, new IntentFilter(Constants.Broadcast_MUSIC_PREPARED), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(preparedReceiver, new IntentFilter(Constants.Broadcast_MUSIC_PREPARED));
        }
    }

    private void shareBook() {

        // The share text matches the stored language and ends with the store base URL resource,
        // the package name and a newline, sent through the system chooser as plain text.
        String text = shared.getCurrentLanguage().equals(Constants.LANG_FARSI) ? "کتاب صوتی داستان های هزار و یک شب\nدریافت اپلیکیشن از لینک زیر:\n\n" : "1001 nights story book with Voice.\nGet it from:\n\n";
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text + getString(R.string.google_play_baseUrl) + getPackageName() + "\n");
        startActivity(Intent.createChooser(sendIntent, "Send your text"));

    }

    /**
     * Same tag scheme as showSortMenu: the tag marks the menu as open, and a tap while it is set
     * only clears it.
     */
    private void showpopup(View v) {
        if (v.getTag() == null) {  // CHECK IF THE VIEW HASN'T BEEN SELECTED
            v.setTag(v.getId()); // THEN TAG THE BUTTON AS SELECTED (SO NEXT TIME IT ENTERS THE CONDITION TO DESELECT IT)
            popupDisplay(v, activity).showAsDropDown(v, 0, 0);

        } else {
            btnMenu.setTag(null); // THEN SET TAG TO NULL SO IT WILL BE DESELECTED
        }
    }

    /**
     * The flag icon shows the current language. Rate opens the app's rating page, privacy opens
     * the privacy URL, and language opens the language dialog; each option also closes the popup.
     */
    private PopupWindow popupDisplay(final View btnMenu, final Activity activity) {

        final PopupWindow popupWindow = new PopupWindow(activity);
        @SuppressLint("InflateParams") View layout = ((LayoutInflater) (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.menu_popup, null);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(layout);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout privacy_opt = layout.findViewById(R.id.privacy_opt);
        LinearLayout rate_opt = layout.findViewById(R.id.rate_opt);
        LinearLayout lang_opt = layout.findViewById(R.id.lang_opt);
        ImageView imageView = layout.findViewById(R.id.flag_ic);
        imageView.setImageResource(shared.getCurrentLanguage().equals(Constants.LANG_FARSI) ? R.drawable.flag_fa : R.drawable.flag_en);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                btnMenu.setTag(null);
            }
        });
        rate_opt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUtils.openAppRating(MainActivity.this);
                popupWindow.dismiss();
            }
        });
        privacy_opt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Surrounding whitespace is trimmed from the URL before it is opened.
                String privacyUrl = getPrivacyUrl().trim();
                mUtils.openSpecificUrl(MainActivity.this, privacyUrl);
                popupWindow.dismiss();
            }
        });
        lang_opt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLanguageDialog();
                popupWindow.dismiss();
            }
        });

        return popupWindow;
    }

    /**
     * @return the privacy url from the stored ad object, or the default one
     */
    public String getPrivacyUrl() {
        // Starts from the ppg string resource and switches to privacy_google only when a stored ad
        // object exists and that field is not empty. It also stores the ad object in the adObj
        // field as a side effect.
        String privacyUrl = getString(R.string.ppg);
        adObj = shared.getAdObj();
        if (adObj != null) {
            Log.i("Privacy-Url", "adObj is not null");
            if (!adObj.getPrivacy_google().isEmpty()) {
                Log.i("Privacy-Url", "Privacy google is not empty");
                privacyUrl = adObj.getPrivacy_google();
            } else {
                Log.e("Privacy-Url", "Privacy google is empty!");
            }
        } else {
            Log.e("Privacy-Url", "adObj is null!");
        }
        return privacyUrl;
    }

    private void showLanguageDialog() {

        // Tapping a language row checks its radio button; nothing is saved until submit.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.language_dialog_layout, null);
        builder.setView(view);
        builder.setCancelable(true);
        Button submit = view.findViewById(R.id.btn_submit);
        Button cancel = view.findViewById(R.id.btn_cancel);
        LinearLayout en = view.findViewById(R.id.layout_en);
        LinearLayout fa = view.findViewById(R.id.layout_fa);
        RadioButton rbFa = view.findViewById(R.id.rb_fa);
        RadioButton rbEn = view.findViewById(R.id.rb_en);

        final AlertDialog dialog = builder.create();
        // Set on the created dialog so the custom layout's own background shows through.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rbFa.setChecked(shared.getCurrentLanguage().equals(Constants.LANG_FARSI));
        rbEn.setChecked(shared.getCurrentLanguage().equals(Constants.LANG_ENGLISH));

        fa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbFa.setChecked(true);
            }
        });

        en.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbEn.setChecked(true);
            }
        });

        cancel.setOnClickListener(view1 -> dialog.dismiss());

        // Applies and stores the checked language, then recreates the activity so onCreate runs
        // again with it. If neither button is checked, the language stays the same but the screen
        // is still recreated.
        submit.setOnClickListener(v -> {
            if (rbEn.isChecked()) {
                LanguageUtil.changeLanguage(activity, Constants.LANG_ENGLISH);
                shared.setCurrentLanguage(Constants.LANG_ENGLISH);
            } else if (rbFa.isChecked()) {
                LanguageUtil.changeLanguage(activity, Constants.LANG_FARSI);
                shared.setCurrentLanguage(Constants.LANG_FARSI);
            }
            dialog.dismiss();
            MainActivity.this.recreate();
        });

        dialog.show();
    }

    /**
     * Same steps as setupList; the sort popup calls it after storing the new sort type.
     */
    private void sortList() {
        episodes = new DatabaseRepository(getApplication()).getAllEpisodes();
        Log.d("sorttt", shared.getSortType());
        if (shared.getSortType().equals(Constants.NEWEST))
            Collections.reverse(episodes);
        setupRecycler(episodes);
    }

    @Override
    public void onBackPressed() {
        // A rate state of -1 means the rating prompt is over and only the double-back exit
        // applies. Other values count confirmed exits toward RATE_COUNT.
        int rateState = shared.getRateState();
        Log.d("EXITT", rateState + "");

        if (rateState == -1) {
            // A second back press within 2000 ms exits: the stored playing id, status and position
            // are cleared, MusicService is stopped, the home screen is opened and this activity
            // finishes.
            if (doubleBackToExitPressedOnce) {

                shared.setPlayingId(0);
                shared.setPlayingStatus(false);
                shared.setPlayingPos(0);
                stopService(new Intent(activity, MusicService.class));
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                this.finish();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            mUtils.showSnackBar(mainLayout, getString(R.string.exit_app), this);

            // A new Handler resets the flag after 2000 ms; it is separate from mHandler, so
            // onDestroy does not cancel it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        } else {
            // When the count equals RATE_COUNT, this back press shows the rate dialog instead of
            // leaving and stores 2, so counting goes on from 2 if the user never rates.
            if (rateState == Constants.RATE_COUNT) {
                shared.setRateState(2);
                showRateDialog();
            } else {
                if (doubleBackToExitPressedOnce) {
                    // Each confirmed exit adds one to the count. Example: a count of 0 becomes 1
                    // on this exit, and later exits keep adding one until a back press finds it
                    // equal to RATE_COUNT.
                    shared.setRateState(rateState + 1);
                    shared.setPlayingId(0);
                    shared.setPlayingStatus(false);
                    shared.setPlayingPos(0);
                    stopService(new Intent(activity, MusicService.class));
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                    this.finish();
                    return;
                }
                this.doubleBackToExitPressedOnce = true;
                mUtils.showSnackBar(mainLayout, getString(R.string.exit_app), this);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    public void register_playReceiver() {
        if (!registeredReceivers.add(playReceiver)) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(playReceiver, new IntentFilter(Constants.Broadcast_PLAY), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(playReceiver, new IntentFilter(Constants.Broadcast_PLAY));
        }

    }

    public void register_pauseReceiver() {
        if (!registeredReceivers.add(pauseReceiver)) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(pauseReceiver, new IntentFilter(Constants.Broadcast_PAUSE), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(pauseReceiver, new IntentFilter(Constants.Broadcast_PAUSE));
        }
    }

    /**
     * The dialog's key listener dismisses it on back and returns true for every key, so no key
     * reaches the activity while it is open.
     */
    private void showRateDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        final RatingBar ratingBar = dialogView.findViewById(R.id.mRating);
        final TextView mText_desc = dialogView.findViewById(R.id.mText_desc);

        AlertDialog dialog2 = new AlertDialog.Builder(this)
                .setOnKeyListener((dialog, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        dialog.dismiss();
                    }
                    return true;
                })
                .setView(dialogView).show();


        // Any rating change stores -1, which ends the exit counting in onBackPressed, and closes
        // the dialog. Five stars opens the app rating page; any other value only shows a snackbar.
        ratingBar.setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> {
            shared.setRateState(-1);
            dialog2.dismiss();
            if (ratingBar.getRating() == 5) {
                mUtils.openAppRating(this);
            } else
                mUtils.showSnackBar(mainLayout, getString(R.string.rating_bar), this);

        });


        //must be called after the dialog is created.
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mText_desc.setTypeface(ResourcesCompat.getFont(this, R.font.regular));
        RelativeLayout adView_rate = dialogView.findViewById(R.id.adView_rate);
        layout_ad_rate = dialogView.findViewById(R.id.rate_banner_layout);

        ProgressBar pb = dialogView.findViewById(R.id.mProgress);
        // Fills the dialog's banner slot, with pb as its progress indicator, from the rate banner
        // requested in setupAds.
        setupRateBannerAd(adView_rate, pb);
    }

    private void setupRateBannerAd(RelativeLayout adView_rate, ProgressBar pb) {

        // Only AdMob is used here; with it turned off the rate dialog shows no banner.
        if (Constants.IS_GOOGLE_ADMOB)
            adMobManager.showRateBanner(adView_rate, this, pb);
    }

    /**
     * The positive button opens the app's rating page. The negative button closes the whole task
     * only when the stored ad object marks the auto update as forced. Without that the dialog just
     * closes, since AlertDialog buttons dismiss it by default. It cannot be cancelled with back or
     * an outside tap.
     */
    private void forceUpdateDialog(String title, String desc, String okTxt, String cancelTxt) {
        Ad currentAdObj = shared.getAdObj();

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(desc)
                .setPositiveButton(okTxt, (dialog1, whichButton) -> {
                    mUtils.openAppRating(MainActivity.this);
                })
                .setNegativeButton(cancelTxt, (dialog12, which) -> {
                            if (currentAdObj != null)
                                if (currentAdObj.getAutoUpdate().isForce()) {
                                    dialog12.dismiss();
                                    finishAffinity();
                                }
                        }
                ).setCancelable(false)
                .show();

        // The message, title and buttons are looked up after show(), because the dialog's views
        // exist only once it is shown. The null checks cover layouts that lack them.
        TextView dialog__message = dialog.findViewById(android.R.id.message);
        @SuppressLint("DiscouragedApi") TextView title_textView =
                dialog.findViewById(getResources().getIdentifier("alertTitle", "id", "android"));
        Button ok_button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button cancel_button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        cancel_button.setTextColor(getResources().getColor(R.color.gray_times));
        ok_button.setTextColor(getResources().getColor(R.color.colorAccent));

        if (dialog__message != null) {
            dialog__message.setTextColor(getResources().getColor(R.color.black));
            dialog__message.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        if (title_textView != null) {
            title_textView.setTextColor(getResources().getColor(R.color.black));
        }
        // Both buttons get the same full-width parameters and weight 8, so they share the row
        // equally and are centered.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.weight = 8;
        buttonParams.gravity = Gravity.CENTER;

        cancel_button.setLayoutParams(buttonParams);
        ok_button.setLayoutParams(buttonParams);

    }


    /**
     * The positive button opens the dialog's intent_uri only when the dialog type is "1". The
     * negative button closes the whole task only when the dialog is marked forced. Like
     * forceUpdateDialog, it cannot be cancelled and is styled after show, with a bold title font.
     */
    private void customDialog(String title, String desc, String okTxt, String cancelTxt) {
        Ad currentAdObj = shared.getAdObj();

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(desc)
                .setPositiveButton(okTxt, (dialog1, whichButton) -> {

                    if (currentAdObj.getDialog().getType().equals("1")) {
                        mUtils.openSpecificUrl(this, currentAdObj.getDialog().getIntent_uri());
                    }
                })
                .setNegativeButton(cancelTxt, (dialog12, which) -> {
                            if (currentAdObj != null)
                                if (currentAdObj.getDialog().isForce()) {
                                    dialog12.dismiss();
                                    finishAffinity();
                                }
                        }
                ).setCancelable(false)
                .show();
        Typeface typeFaceBold = ResourcesCompat.getFont(this, R.font.bold);
        Typeface typeFaceRegular = ResourcesCompat.getFont(this, R.font.regular);

        TextView dialog__message = dialog.findViewById(android.R.id.message);
        @SuppressLint("DiscouragedApi") TextView title_textView =
                dialog.findViewById(getResources().getIdentifier("alertTitle", "id", "android"));
        Button ok_button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button cancel_button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        cancel_button.setTextColor(getResources().getColor(R.color.gray_times));
        ok_button.setTextColor(getResources().getColor(R.color.colorAccent));

        if (dialog__message != null) {
            dialog__message.setTextColor(getResources().getColor(R.color.black));
            dialog__message.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        if (title_textView != null) {
            title_textView.setTextColor(getResources().getColor(R.color.black));
            title_textView.setTypeface(typeFaceBold);
        }
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.weight = 8;
        buttonParams.gravity = Gravity.CENTER;

        cancel_button.setLayoutParams(buttonParams);
        ok_button.setLayoutParams(buttonParams);

    }

    /**
     * @return the app's version code, or 0 if the package is not found
     */
    private int appVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void checkNewVersion() throws PackageManager.NameNotFoundException {
        // Stores the installed code in versionCode before the fetch starts, so the comparison in
        // onPostExecute has a value.
        versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        new FetchAppVersionFromGooglePlayStore().execute();
    }

    /**
     * Reads the app's Play Store page on a background thread and returns the text it finds as a
     * version. On no match or an IOException it returns "0", which is at most the installed code,
     * so no dialog follows.
     */
    private class FetchAppVersionFromGooglePlayStore extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String currentVersion = "0";
            String packageName = activity.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                Log.e(TAG, "PackageName: " + packageName);
            }
            try {
                // English page, five-second timeout, with a fixed desktop browser user agent and
                // referrer sent along with the request.
                Document doc = Jsoup
                        .connect(Constants.google_play_baseUrl + packageName + "&hl=en")
                        .timeout(5 * 1000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                if (doc != null) {
                    // For each element whose own text contains "Current Version", the loop keeps
                    // the text of the last sibling element, so the last match on the page decides
                    // the result.
                    for (Element elem : doc.getElementsContainingOwnText("Current Version")) {
                        if (elem.siblingElements() != null) {
                            for (Element elem1 : elem.siblingElements()) {
                                currentVersion = elem1.text();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "" + e.getMessage());
            }
            return currentVersion;
        }

        @Override
        protected void onPostExecute(String version) {
            try {
                if (!TextUtils.isEmpty(version)) {
                    // The text must be a plain integer. Example: installed 12 and fetched "13"
                    // opens the update dialog; fetched "1.2" throws NumberFormatException, which
                    // is logged and ignored.
                    int versionInPlayStore = Integer.parseInt(version);
                    if (versionCode < versionInPlayStore) {
                        forceUpdateDialog(getString(R.string.update_title),
                                getString(R.string.force_update), getString(R.string.update_now), getString(R.string.later));
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
            }
        }
    }

    private void checkForNewVersion() {
        Ad currentObj = shared.getAdObj();

        // Auto-update type "1" uses the Play in-app update API. Type "2" compares the installed
        // code with last_playstore_version from the ad object, unless that is empty. With no ad
        // object, the Play Store page is read instead.
        if (currentObj != null) {
            /* inApp update version if */
            if (currentObj.getAutoUpdate().getType().equals("1")) {
                // The in-app update check runs on its own; type "2" below is tested separately, so
                // only one branch acts for a given type value.
                checkInAppUpdateAvailability();
            }
            /* playStore version if */
            if (currentObj.getAutoUpdate().getType().equals("2"))
                if (!"".equals(currentObj.getAutoUpdate().getLast_playstore_version())
                        && appVersionCode() < Integer.parseInt(currentObj.getAutoUpdate().getLast_playstore_version()))
                    forceUpdateDialog(currentObj.getAutoUpdate().getDialog_title(),
                            currentObj.getAutoUpdate().getDialog_description(),
                            currentObj.getAutoUpdate().getButton_ok_text(),
                            currentObj.getAutoUpdate().getButton_cancel_text());
        } else {
            try {
                // With no stored ad object, the installed code is read and the Play Store page
                // fetch is started.
                checkNewVersion();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void checkCustomDialogPermitted() {
        // Works only with a stored ad object; without one nothing is checked here.
        Ad adObj = SharedManager.getInstance(this).getAdObj();
        if (adObj != null) {
            AutoUpdate autoUpdateInfo = adObj.getAutoUpdate();
            try {
                // An empty last version, or one that differs from the installed code, goes on to
                // the dialog check. When they match, it goes on only if the dialog object exists
                // and isDllast is true. Example: installed 15 and last "15" without dllast shows
                // nothing. A missing package is rethrown as an unchecked exception.
                if ("".equalsIgnoreCase(autoUpdateInfo.getLast_playstore_version()) ||
                        Integer.parseInt(autoUpdateInfo.getLast_playstore_version()) != getVersionCode()) {
                    checkForCustomDialog();
                } else {
                    if (adObj.getDialog() != null && adObj.getDialog().isDllast())
                        checkForCustomDialog();
                }
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }



    // custom dialog checker
    private int getVersionCode() throws PackageManager.NameNotFoundException {
        // Reads versionCode from the package manager and throws instead of falling back to 0 as
        // appVersionCode does.
        return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
    }

    /**
     * - This part triggers dialog show process based on each-version requirements
     */
    private void checkForCustomDialog() {
        Ad currentObj = shared.getAdObj();
        if (currentObj != null) {
            // Dialog type "0" turns the custom dialog off completely and leaves the skip count
            // unchanged.
            if (!currentObj.getDialog().getType().equals("0")) {
                int dialogSkipInputCount = SharedManager.getInstance(activity).getDialogSkipCount();
                // The dialog shows only when the stored skip count is strictly greater than
                // skip_count, and the count then resets to 0; every other check raises it by one.
                // Example: with skip_count 2, it shows once the stored count reaches 3.
                if (dialogSkipInputCount > currentObj.getDialog().getSkip_count()) {
                    SharedManager.getInstance(activity).setDialogSkipCount(0);
                    customDialog(currentObj.getDialog().getTitle(),
                            currentObj.getDialog().getDescription(),
                            currentObj.getDialog().getButton_text_ok(),
                            currentObj.getDialog().getButton_text_cancel());
                } else {
                    SharedManager.getInstance(activity).setDialogSkipCount(dialogSkipInputCount + 1);
                }
            }
        }

    }

    private void checkInAppUpdateAvailability() {
        // The manager is stored in the field, and the listener is built before any result arrives,
        // so both are ready when the success callback registers it.
        appUpdateManager = AppUpdateManagerFactory.create(activity);
        //Returns a task that checks for an update.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        //Create a listener to track request state updates.
        installStateUpdatedListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(@NonNull InstallState state) {
                // Once the flexible download has finished, the user is offered the install and the
                // listener is unregistered.
                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    //Show module progress, log state, or install the update.
                    popupSnackbarForCompleteUpdateAndUnregister();
                }
            }
        };
        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            // Only an available update acts. Flexible is preferred and its listener is registered
            // before the flow starts so the downloaded state is not missed. Immediate is the
            // fallback and needs no listener. A failed lookup is only logged.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    appUpdateManager.registerListener(installStateUpdatedListener);
                    startAppUpdateFlexible(appUpdateInfo);
                } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    startAppUpdateImmediate(appUpdateInfo);
                }
            }
        });
        appUpdateInfoTask.addOnFailureListener(e -> Log.e(TAG, "checkInAppUpdateAvailability: " + e.getMessage()));
    }

    //Start an update, using immediate or flexible mode
    private void startAppUpdateImmediate(AppUpdateInfo appUpdateInfo) {
        try {
            // An IntentSender failure is only printed; nothing else is undone, since no listener
            // was registered for this flow.
            appUpdateManager.startUpdateFlowForResult(
                    //Pass the info that is returned by 'getAppUpdateInfo()'.
                    appUpdateInfo,
                    //Or 'AppUpdateType.FLEXIBLE' for flexible updates.
                    AppUpdateType.IMMEDIATE,
                    //The current activity making the update request.
                    MainActivity.this,
                    REQ_CODE_VERSION_UPDATE);

        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    private void startAppUpdateFlexible(AppUpdateInfo appUpdateInfo) {
        try {
            // On failure the listener registered for this flow is removed, because no download
            // state will reach it.
            appUpdateManager.startUpdateFlowForResult(
                    //Pass the info that is returned by 'getAppUpdateInfo()'.
                    appUpdateInfo,
                    //Or 'AppUpdateType.IMMEDIATE' for immediate updates.
                    AppUpdateType.FLEXIBLE,
                    //The current activity making the update request.
                    MainActivity.this,
                    REQ_CODE_VERSION_UPDATE);

        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            unregisterInstallStateUpdListener();
        }
    }

    private void popupSnackbarForCompleteUpdateAndUnregister() {
        // The snackbar stays until acted on; its install action calls completeUpdate on the stored
        // manager. The listener is removed right after it is shown, since the downloaded state has
        // already arrived.
        final Snackbar snackbar = Snackbar.make(mainLayout, getString(R.string.update_done), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.install), view -> appUpdateManager.completeUpdate());
        snackbar.setActionTextColor(getResources().getColor(R.color.black));
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.white_bg));
        snackbar.show();
        unregisterInstallStateUpdListener();
    }

    private void unregisterInstallStateUpdListener() {
        // Both fields are null until checkInAppUpdateAvailability runs, so this does nothing when
        // no update check took place.
        if (appUpdateManager != null && installStateUpdatedListener != null)
            appUpdateManager.unregisterListener(installStateUpdatedListener);
    }

    private void checkNewAppVersionState() {
        if (appUpdateManager != null) {
            appUpdateManager
                    .getAppUpdateInfo()
                    .addOnSuccessListener(
                            appUpdateInfo -> {
                                //FLEXIBLE:
                                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                                    popupSnackbarForCompleteUpdateAndUnregister();
                                }
                                //IMMEDIATE:
                                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                                    // If an in-app update is already running, resume the update.
                                    startAppUpdateImmediate(appUpdateInfo);
                                }
                            });
        }
    }

}
