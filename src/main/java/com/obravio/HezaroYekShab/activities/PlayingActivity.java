/*
 * Plays one episode and mirrors the state of a background MusicService. onCreate reads the Episode
 * from the intent. setData then either starts or signals the service through setSongAudio, or,
 * when that episode is already the one playing, restores the play/pause icon and starts the
 * once-a-second progress loop. setupList fills the recycler with the other episodes. After that,
 * buttons send package-scoped broadcasts to the service, and receivers, each registered at most
 * once and only when first needed, update the views when the service answers. State shared with
 * the service goes through SharedManager (playing id, position, bound flag, play status, sort
 * type), and onDestroy releases the receivers, the binding and the handler loop.
 */
package com.obravio.HezaroYekShab.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obravio.HezaroYekShab.DataBase.DatabaseRepository;
import com.obravio.HezaroYekShab.DataBase.Entities.Episode;
import com.obravio.HezaroYekShab.R;
import com.obravio.HezaroYekShab.adapters.EpisodesAdapter;
import com.obravio.HezaroYekShab.utils.AdmobManager;
import com.obravio.HezaroYekShab.utils.AppBrainManager;
import com.obravio.HezaroYekShab.utils.Constants;
import com.obravio.HezaroYekShab.utils.DownloadSoundTask;
import com.obravio.HezaroYekShab.utils.ItemClicked;
import com.obravio.HezaroYekShab.utils.LanguageUtil;
import com.obravio.HezaroYekShab.utils.MusicService;
import com.obravio.HezaroYekShab.utils.SharedManager;
import com.obravio.HezaroYekShab.utils.StartDownload;
import com.obravio.HezaroYekShab.utils.mUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlayingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Self reference set in initView and used as the Context and the click listener, so it stays
     * null until initView has run.
     */
    PlayingActivity activity;
    RecyclerView recyclerView;
    ImageButton btnArrow, btnPre, btnNext, btnForward, btnBack;
    TextView title, duration, time, sortTxt;
    ImageView status, cover, loadingIcon;
    RelativeLayout btnPlayPause;
    CardView btnSort;
    EpisodesAdapter adapter;
    ProgressBar loadingProgress;
    LinearLayout loading;
    SeekBar seekBar;
    Episode episode;
    /**
     * Id of the episode on screen: it comes from the intent and is replaced by the shared playing
     * id when a next or previous answer arrives.
     */
    int ID = 0;
    /**
     * position indexes episodes when a row is opened, but setupList first uses it as the index of
     * the current episode in the full list. AdOnNextPre counts next and previous clicks together
     * for the ad cadence.
     */
    int position = 0, AdOnNextPre = 0;
    SharedManager shared;
    /**
     * episodes is what the recycler shows; all is the full list read from the repository in
     * setupList.
     */
    List<Episode> episodes,all;
    /**
     * Becomes true only in onServiceConnected; onDestroy unbinds only when it is true.
     */
    boolean connected = false;
    public Boolean isAddedBanner = false;
    private MusicService musicService;
    private ServiceConnection serCon;
    /**
     * Holds the latest download task; each justDownloadEpisode call replaces the reference.
     */
    private DownloadSoundTask soundTask;
    long  openActTime;
    private boolean is_first_load = false;
    /**
     * Receivers this screen has registered, each once; they are unregistered when it is destroyed.
     */
    private final Set<BroadcastReceiver> registeredReceivers = new HashSet<>();
    /**
     * Runs the progress loop; onDestroy and each trackProgressBar call clear its queued callbacks.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever it changes is in place when the layout is
        // inflated.
        LanguageUtil.changeLanguage(PlayingActivity.this, SharedManager.getInstance(PlayingActivity.this).getCurrentLanguage());
        setContentView(R.layout.activity_playing);
        is_first_load = true;

        // Must precede setData, which needs activity, shared and the views that initView assigns.
        initView();
        openActTime = System.currentTimeMillis();
        Intent intent = getIntent();
        episode = (Episode) intent.getSerializableExtra("section_object");
        // Only a fallback: setupList overwrites it with the index found by id, and keeps this
        // value only when no id matches.
        position = intent.getIntExtra("section_position", 0);
        // The intent must carry an Episode under "section_object", because getId is called on it
        // directly. setupList finds that episode in the full list by its id.
        ID = episode.getId();
        // setData decides whether playback is started or only reattached, before the list is
        // built.
        setData();
        setupList();
        if (Constants.IS_GOOGLE_APPBRAIN) {
            setAppBrainBanner(findViewById(R.id.adbar));
        }
        Log.i("GO_TO_PLAYER", "onCreate PlayingActivity: Interflag: " + shared.getInterFlag());
    }

    /**
     * Builds the list of other episodes in rotated order. Example: ids at indexes 0 to 4 with the
     * current one at index 2 give [3,4] then [0,1], so [3,4,0,1]. The current episode itself is
     * left out. With the NEWEST sort this becomes [1,0,4,3].
     */
    private void setupList() {
        DatabaseRepository repository = new DatabaseRepository(getApplication());
        all = repository.getAllEpisodes();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getId() == ID) {
                position = i;
            }
        }
        // Episodes after the current one, followed by the ones before it
        episodes = all.subList(position+1,all.size());
        episodes.addAll(all.subList(0,position));
        Log.d("LIST===", episodes.get(0).getId() + " first");
        // The reversal is applied to the rotated list, so NEWEST walks backwards from the episode
        // before the current one.
        if (shared.getSortType().equals(Constants.NEWEST)) {
            Collections.reverse(episodes);
        }
        setupRecycler(episodes);
    }

    /**
     * Fills title, duration, cover and fonts from episode. It then compares the shared playing id
     * with ID: a different id means this episode must be started. An equal id means the service is
     * already on it, so only the icon, seek bar range and progress loop are restored.
     */
    private void setData() {
        // Farsi shows getName; every other language shows getName_en.
        title.setText(shared.getCurrentLanguage().equals(Constants.LANG_FARSI)?episode.getName():episode.getName_en());
        duration.setText(mUtils.toMinute(episode.getDuration()));
        setTrackImage(episode.getImg());
        if (shared.getCurrentLanguage().equals(Constants.LANG_FARSI)){
            title.setTypeface(ResourcesCompat.getFont(activity,R.font.bold_fa));
            duration.setTypeface(ResourcesCompat.getFont(activity,R.font.regular_fa));
            time.setTypeface(ResourcesCompat.getFont(activity,R.font.regular_fa));
        }else {
            title.setTypeface(ResourcesCompat.getFont(activity,R.font.bold));
            duration.setTypeface(ResourcesCompat.getFont(activity,R.font.regular));
            time.setTypeface(ResourcesCompat.getFont(activity,R.font.regular));
        }
        // nextReceiver and preReceiver rerun this method after the service has already stored the
        // new playing id, so they land in the else branch.
        if (shared.getPlayingId() != ID) {
            setSongAudio();
        } else {
            // While the file is not yet on the device, the spinner stays visible in place of the
            // play/pause icon.
            if (mUtils.isFileExist(episode.getLink(), activity)) {
                loadingProgress.setVisibility(View.GONE);
                status.setVisibility(View.VISIBLE);
                // The icon shows the action a tap would take: play while paused, pause while
                // playing.
                if (!shared.getPlayingStatus()) {
                    status.setImageResource(R.drawable.ico_play);
                    status.setColorFilter(ContextCompat.getColor(activity, R.color.white));
                } else {
                    status.setImageResource(R.drawable.ico_pause);
                }
            } else {
                loadingProgress.setVisibility(View.VISIBLE);
                status.setVisibility(View.GONE);
            }
            // The seek bar range comes from the episode duration, while trackProgressBar feeds it
            // whole seconds.
            seekBar.setMax(episode.getDuration());
            trackProgressBar();
        }
    }

    /**
     * Loads the cover by appending the image name to a fixed remote path; the gray placeholder
     * shows until the image arrives.
     */
    private void setTrackImage(String image) {
        String url = "http://media.example/imgs/" + image;
        Picasso.get().load(url).placeholder(R.color.gray_times).into(cover);
    }


    /**
     * Looks up every view, routes all button clicks to onClick and prepares the seek listener and
     * the service connection. It must run before anything reads activity or shared.
     */
    private void initView() {
        activity = PlayingActivity.this;
        btnArrow = findViewById(R.id.btn_arrow);
        recyclerView = findViewById(R.id.recycler_view);
        title = findViewById(R.id.title_eps);
        cover = findViewById(R.id.cover_eps);
        duration = findViewById(R.id.total_duration);
        time = findViewById(R.id.current_time);
        btnPre = findViewById(R.id.btn_previous);
        btnNext = findViewById(R.id.btn_next);
        btnBack = findViewById(R.id.btn_backward);
        btnForward = findViewById(R.id.btn_forward);
        btnPlayPause = findViewById(R.id.btn_play);
        btnSort = findViewById(R.id.btn_sort);
        sortTxt = findViewById(R.id.sort_txt);
        seekBar = findViewById(R.id.seekbar);
        loadingProgress = findViewById(R.id.loading_eps);
        status = findViewById(R.id.playing_status);
        shared = SharedManager.getInstance(activity);
        loading = findViewById(R.id.waiting);
        loadingIcon = findViewById(R.id.loading_ico);

        btnArrow.setOnClickListener(activity);
        btnPlayPause.setOnClickListener(activity);
        btnForward.setOnClickListener(activity);
        btnBack.setOnClickListener(activity);
        btnNext.setOnClickListener(activity);
        btnPre.setOnClickListener(activity);
        btnSort.setOnClickListener(activity);
        sortTxt.setOnClickListener(activity);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are sent to the service. The once-a-second setProgress in
                // trackProgressBar reports fromUser as false, so it never loops back as a seek.
                if (fromUser) {
                    seekBar.setProgress(progress);
                    // The extra carries the bar value, which trackProgressBar keeps in seconds.
                    Intent broadcastIntent = new Intent(Constants.Broadcast_SEEKBAR_CHANGES);
                    broadcastIntent.setPackage(PlayingActivity.this.getPackageName());
                    broadcastIntent.putExtra("progress", progress);
                    PlayingActivity.this.sendBroadcast(broadcastIntent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Bound only when setSongAudio starts the service; onServiceDisconnected clears just the
        // shared flag and keeps musicService and connected.
        serCon = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
                musicService = binder.getService();
                // The shared flag tells a later screen the service is already running, so
                // setSongAudio sends PLAY_NEW_AUDIO instead of starting it again.
                shared.setBoundedAudio(true);
                connected = true;
                Log.d("Media_player::", "set bound true");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                shared.setBoundedAudio(false);
                Log.d("Media_player::", "set bound false");
            }
        };
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The set holds only receivers that were actually registered, so each unregister call
        // matches a register; unregistering an unknown receiver throws IllegalArgumentException.
        for (BroadcastReceiver receiver : registeredReceivers) unregisterReceiver(receiver);
        // Unbinding a connection that was never bound also throws, hence the check on connected.
        if (connected) unbindService(serCon);
        // Stops the progress loop so it no longer writes to this screen's views.
        mHandler.removeCallbacksAndMessages(null);
        // The adapter unregisters its own receiver when it leaves the list.
        recyclerView.setAdapter(null);
        super.onDestroy();
    }


    /**
     * Starts playback of ID. The prepared, buffer and download receivers are registered first so
     * they are listening before the service is started or told.
     */
    private void setSongAudio() {
        register_preparedReceiver();
        register_bufferReceiver();
        register_downloadReceiver();
        Intent intent = new Intent(activity, MusicService.class);
        // The playing id is stored before the service is started or signalled; preparedReceiver
        // stores it again once playback is ready.
        shared.setPlayingId(ID);
        // When nothing is bound yet, startService keeps the service alive apart from this screen's
        // binding, and the flag is set right away, before onServiceConnected runs. Otherwise the
        // running service is told to play the new audio.
        if (!shared.getBoundedAudio()) {
            this.startService(intent);
            shared.setBoundedAudio(true);
            bindService(intent, serCon, Context.BIND_AUTO_CREATE);
            Log.d("Media_player::", "start service");
        } else {
            sendBroadcast(appIntent(Constants.Broadcast_PLAY_NEW_AUDIO));
            Log.d("Media_player::", "start new sound");
        }
    }

    /**
     * setPackage limits delivery of the action to receivers in this app.
     */
    private Intent appIntent(String action) {
        return new Intent(action).setPackage(getPackageName());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_arrow:
                finish();
                break;
            // Toggles playback. The play and pause receivers are registered on the first click;
            // later clicks find them already in the set.
            case R.id.btn_play:
                sendBroadcast(appIntent(Constants.Broadcast_PLAY_PAUSE));
                register_playReceiver();
                register_pauseReceiver();
                Log.d("Media_player::", "clicked play");
                break;
            case R.id.btn_forward:
                sendBroadcast(appIntent(Constants.Broadcast_FIFTEEN_SEC_FORWARD));
                Log.d("Media_player::", "clicked +15");
                break;
            case R.id.btn_backward:
                sendBroadcast(appIntent(Constants.Broadcast_FIFTEEN_SEC_BACK));
                Log.d("Media_player::", "clicked -15");
                break;
            // Resets the time and stored position and shows the spinner at once; nextReceiver
            // reloads the episode when the service answers.
            case R.id.btn_next:
                AdOnNextPre++;
                status.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.VISIBLE);
                shared.setPlayingPos(0);
                time.setText("00:00");
                sendBroadcast(appIntent(Constants.Broadcast_PLAY_NEXT));
                register_nextReceiver();
                Log.d("Media_player::", "clicked next");
                // Show an ad on every fourth next/previous click
                if (AdOnNextPre % 4 == 0) {
                    loading.setVisibility(View.VISIBLE);
                    loadingIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_splash));
                    // This is a new Handler rather than mHandler, so this delayed task is not
                    // among the callbacks onDestroy clears.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSplashAd(over -> {
                                // nothing
                            });
                            // The overlay is hidden right after the ad is requested, without
                            // waiting for the empty callback.
                            loading.setVisibility(View.GONE);
                        }
                    }, 1500);
                }
                break;
            // Mirrors next with the PLAY_PRE action and preReceiver.
            case R.id.btn_previous:
                AdOnNextPre++;
                status.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.VISIBLE);
                shared.setPlayingPos(0);
                time.setText("00:00");
                sendBroadcast(appIntent(Constants.Broadcast_PLAY_PRE));
                register_preReceiver();
                Log.d("Media_player::", "clicked previous");
                if (AdOnNextPre % 4 == 0) {
                    loading.setVisibility(View.VISIBLE);
                    loadingIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_splash));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSplashAd(over -> {
                                //nothing
                            });
                            loading.setVisibility(View.GONE);
                        }
                    }, 1500);
                }
                break;
            // Both the sort card and its label open the same menu.
            case R.id.btn_sort:
            case R.id.sort_txt:
                Log.d("sorttt", "clicked");
                showSortMenu(view);
                break;
        }
    }

    /**
     * The view tag acts as an open marker. A null tag opens the popup and sets it; a set tag is
     * cleared without opening. The popup's dismiss listener also clears it, so the next click
     * after a dismissal opens the menu again.
     */
    private void showSortMenu(View view) {
        if (view.getTag() == null) {
            view.setTag(view.getId());
            sortPopupDisplay(view, PlayingActivity.this).showAsDropDown(view, 0, 0);
        } else {
            view.setTag(null);
        }
    }

    /**
     * Builds a new popup on each call, with the radio buttons taken from the saved sort type.
     * Picking an option saves the type, rebuilds the list through sortList and dismisses the
     * popup, and the dismissal clears the tag on btn.
     */
    private PopupWindow sortPopupDisplay(View btn, Activity activity) {

        final PopupWindow popupWindow = new PopupWindow(activity);
        LayoutInflater layoutInflater
                = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.sort_popup, null);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(layout);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout newOpt = layout.findViewById(R.id.newest_opt);
        LinearLayout latOpt = layout.findViewById(R.id.latest_opt);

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
                btn.setTag(null);
            }
        });
        newOpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_new.setChecked(true);
                rb_late.setChecked(false);
                shared.setSortType(Constants.NEWEST);
                sortList();
                popupWindow.dismiss();
            }
        });

        latOpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_new.setChecked(false);
                rb_late.setChecked(true);
                shared.setSortType(Constants.LATEST);
                sortList();
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }

    /**
     * Unlike setupList, this shows every episode in repository order, including the current one,
     * reversed for NEWEST. position is not recomputed here; row taps set it before it is read.
     */
    private void sortList() {
        episodes = new DatabaseRepository(getApplication()).getAllEpisodes();
        Log.d("sorttt", shared.getSortType());
        if (shared.getSortType().equals(Constants.NEWEST)) {
            Collections.reverse(episodes);
        }
        setupRecycler(episodes);
    }


    /**
     * Each call makes a new layout manager and adapter. Replacing the adapter detaches the old
     * one, which the existing onDestroy note relies on for unregistering.
     */
    private void setupRecycler(List<Episode> episodes) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new EpisodesAdapter(episodes, activity);
        recyclerView.setAdapter(adapter);
        adapter.setAdapterItemClicked(new ItemClicked() {
            @Override
            public void Clicked(int position) {
                // openActivity opens episodes.get(this.position): point it at the tapped row.
                PlayingActivity.this.position = position;
                openPlayerActivity();
            }
        });
        // The adapter passes only an id, so the full episode is read from the repository before
        // downloading.
        adapter.setAdapterStartDownload(new StartDownload() {
            @Override
            public void start(int ID) {
                DatabaseRepository repository = new DatabaseRepository(getApplication());
                Episode episode = repository.getSectionInfo(ID);
                justDownloadEpisode(episode);
            }
        });
    }

    /**
     * One-shot skip: when the inter flag is set it is cleared and the screen opens straight away.
     * Otherwise the splash ad is shown and the screen opens in its callback. The flag is set only
     * by an interstitial that was closed in showInterstitial.
     */
    private void openPlayerActivity() {
        if(shared.getInterFlag()){
            shared.setInterFlag(false);
            openActivity();
        }else {
            showSplashAd(over -> {
                openActivity();
            });
        }
    }

    /**
     * Replaces this screen with a fresh one on the tapped episode and finishes this one. The fade
     * transition is set after startActivity and finish.
     */
    private void openActivity() {
        Intent intent = new Intent(activity, PlayingActivity.class);
        // No section_position extra is sent, so the new screen starts from 0 and setupList finds
        // the index by id.
        intent.putExtra("section_object", episodes.get(position));
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Tries the first ad source, then falls back to the second when the first has no ad loaded, or
     * opens directly when neither flag is on. Every path ends in openActivity, and the inter flag
     * is set true only when an ad was actually closed.
     */
    private void showInterstitial() {
        if (Constants.IS_GOOGLE_ADMOB) {
            AdmobManager
                    .getInstance(PlayingActivity.this)
                    .showInterstitialAd(new AdmobManager.IInterstitialListener() {
                        @Override
                        public void onAdClosed() {
                            shared.setInterFlag(true);
                            openActivity();
                        }

                        @Override
                        public void onAdNotLoaded() {
                            if (Constants.IS_GOOGLE_APPBRAIN) {
                                AppBrainManager
                                        .getInstance(PlayingActivity.this)
                                        .showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                                            @Override
                                            public void onAdClosed() {
                                                shared.setInterFlag(true);
                                                openActivity();
                                            }

                                            @Override
                                            public void onAdNotLoaded() {
                                                shared.setInterFlag(false);
                                                openActivity();
                                            }
                                        }, PlayingActivity.this);
                            } else {
                                shared.setInterFlag(false);
                                openActivity();
                            }
                        }
                    });
        } else if (Constants.IS_GOOGLE_APPBRAIN) {
            AppBrainManager
                    .getInstance(PlayingActivity.this)
                    .showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                        @Override
                        public void onAdClosed() {
                            shared.setInterFlag(true);
                            openActivity();
                        }

                        @Override
                        public void onAdNotLoaded() {
                            shared.setInterFlag(false);
                            openActivity();
                        }
                    }, PlayingActivity.this);
        } else {
            shared.setInterFlag(false);
            openActivity();
        }
    }

    /**
     * On each resume the banner is reused when already loaded; otherwise it is requested and set
     * once the request answers.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkSplashAd();
        adMobManager.set_banner_layout(findViewById(R.id.adbar));
        if (adMobManager.isBannerLoaded) {
            adMobManager.isBannerLoaded = adMobManager.setAdMobBanner();
        } else {
            adMobManager.requestAdMobBanner(() -> {
                adMobManager.isBannerLoaded = adMobManager.setAdMobBanner();
            });
        }
    }

    /**
     * Gives the task both a server-prefixed form and the raw link. The adapter row switches to
     * DOWNLOADING at start and DOWNLOADED at finish; progress is only logged.
     */
    private void justDownloadEpisode(Episode episode) {
        final List<String> links = new ArrayList<>();
        links.add("http://media.example/" + episode.getLink());
        links.add(episode.getLink());
        soundTask = new DownloadSoundTask(new DownloadSoundTask.AsyncDLResponse() {
            @Override
            public void processFinish() {
                Log.d("analyze_download", " finish process");
                adapter.changePlayingStatus(episode.getId(), Constants.DOWNLOADED);
            }

            @Override
            public void processLoading(int progress) {
                Log.d("analyze_download", "progress= " + progress);

            }

            @Override
            public void processStart() {
                Log.d("analyze_download", " start process");
                adapter.changePlayingStatus(episode.getId(), Constants.DOWNLOADING);
            }
        }, activity);
        // The thread pool executor lets several downloads run at once instead of queuing on
        // AsyncTask's serial default.
        soundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, links);
    }

    /**
     * Each call replaces the loop that reposts every second. getPlayingPos is in milliseconds, so
     * 75500 ms shows as progress 75.
     */
    public void trackProgressBar() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The position is read from shared storage, not from musicService, so the loop
                // also works before binding completes.
                int mediaPos = shared.getPlayingPos();
                // Position in seconds
                int progress = mediaPos / 1000;

                time.setText(mUtils.milliSecondsToTimer(mediaPos));
                // Updating progress bar
                seekBar.setProgress(progress);

                // Running this again after one second
                mHandler.postDelayed(this, 1000);
            }
        });
    }

    /**
     * registeredReceivers.add returns false for a receiver already present, so repeated calls
     * register nothing. On API 26 and up the flag overload marks the receiver not exported, so
     * only this app's broadcasts reach it; older versions use the two-argument call.
     */
    public void register_downloadReceiver() {
        if (!registeredReceivers.add(downloadReceiver)) return;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            registerReceiver(downloadReceiver, new IntentFilter(
                            Constants.Broadcast_DOWNLOADING),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, new IntentFilter(
                    Constants.Broadcast_DOWNLOADING));
        }

    }

    /**
     * Same once-only scheme, for buffering updates that feed the seek bar's secondary progress.
     */
    public void register_bufferReceiver() {
        if (!registeredReceivers.add(bufferReceiver)) return;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            registerReceiver(bufferReceiver, new IntentFilter(
                            Constants.Broadcast_BUFFERING),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bufferReceiver, new IntentFilter(
                    Constants.Broadcast_BUFFERING));
        }
    }

    /**
     * Same once-only scheme, for the service's signal that the audio is ready to play.
     */
    public void register_preparedReceiver() {
        if (!registeredReceivers.add(preparedReceiver)) return;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            registerReceiver(preparedReceiver, new IntentFilter(
                            Constants.Broadcast_MUSIC_PREPARED),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(preparedReceiver, new IntentFilter(
                    Constants.Broadcast_MUSIC_PREPARED));
        }
    }

    /**
     * Same once-only scheme; registered from the first play/pause click.
     */
    public void register_playReceiver() {
        if (!registeredReceivers.add(playReceiver)) return;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            registerReceiver(playReceiver, new IntentFilter(
                            Constants.Broadcast_PLAY),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(playReceiver, new IntentFilter(
                    Constants.Broadcast_PLAY));
        }
    }

    public void register_pauseReceiver() {
        if (!registeredReceivers.add(pauseReceiver)) return;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            registerReceiver(pauseReceiver, new IntentFilter(
                            Constants.Broadcast_PAUSE),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pauseReceiver, new IntentFilter(
                    Constants.Broadcast_PAUSE));
        }
    }

    /**
     * Same once-only scheme, for the service's answer to PLAY_NEXT; preReceiver below handles
     * PLAY_PRE.
     */
    public void register_nextReceiver() {
        if (!registeredReceivers.add(nextReceiver)) return;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            registerReceiver(nextReceiver, new IntentFilter(
                            Constants.Broadcast_NEXT_RESPONSE),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(nextReceiver, new IntentFilter(
                    Constants.Broadcast_NEXT_RESPONSE));
        }
    }

    public void register_preReceiver() {
        if (!registeredReceivers.add(preReceiver)) return;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            registerReceiver(preReceiver, new IntentFilter(
                            Constants.Broadcast_PRE_RESPONSE),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(preReceiver, new IntentFilter(
                    Constants.Broadcast_PRE_RESPONSE));
        }
    }

    ////////////////////////////////// Receivers//////////////////////////////////
    private final BroadcastReceiver preparedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Playback has started: hides the spinner, shows the pause icon, records ID, sets the
            // range and restarts the progress loop.
            Log.d("Media_player::", " receive prepared");
            loadingProgress.setVisibility(View.GONE);
            status.setVisibility(View.VISIBLE);
            status.setImageResource(R.drawable.ico_pause);
            shared.setPlayingId(ID);
            Log.d("Media_player::", " max: " + episode.getDuration());
            seekBar.setMax(episode.getDuration());
            trackProgressBar();
        }
    };

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing downloadPercent extra reads as 0, which empties the bar.
            Log.d("progressbar=", "   " + intent.getIntExtra("downloadPercent", 0));
            loadingProgress.setProgress(intent.getIntExtra("downloadPercent", 0));
        }
    };
    private final BroadcastReceiver bufferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing bufferPercent extra reads as 0.
            seekBar.setSecondaryProgress(intent.getIntExtra("bufferPercent", 0));
        }
    };
    private final BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The pause icon is shown while audio plays, matching setData.
            status.setImageResource(R.drawable.ico_pause);
            status.setColorFilter(ContextCompat.getColor(context, R.color.white));
            Log.d("Media_player::", "played");
        }
    };
    private final BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The play icon is shown while audio is paused.
            status.setImageResource(R.drawable.ico_play);
            status.setColorFilter(ContextCompat.getColor(context, R.color.white));
            Log.d("Media_player::", "paused");
        }
    };
    private final BroadcastReceiver nextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The service has already stored the new playing id. Reading it, reloading the episode
            // and calling setData updates the screen, and the equal ids send setData down its
            // reattach branch.
            ID = shared.getPlayingId();
            DatabaseRepository repository = new DatabaseRepository(getApplication());
            episode = repository.getSectionInfo(ID);
            setData();
        }
    };
    private final BroadcastReceiver preReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same as nextReceiver, for the answer to PLAY_PRE.
            ID = shared.getPlayingId();
            DatabaseRepository repository = new DatabaseRepository(getApplication());
            episode = repository.getSectionInfo(ID);
            setData();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i("GO_TO_PLAYER", "onBackPressed PlayingActivity: inter flag:" + shared.getInterFlag());
    }
}
