/*
 * Shows a list of episodes, each row with a title, duration and cover, plus one of three controls:
 * a download button, a progress bar or a play/pause button. The adapter holds a single download
 * state for the whole list, and every bind compares the row's episode id against it. A download
 * click registers a broadcast receiver and starts DownloadSoundTask. The task's start and finish
 * callbacks switch the state through changePlayingStatus. Each progress value is broadcast by
 * loading() and picked up by the receiver, which rebinds all rows.
 */
package com.obravio.HezaroYekShab.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obravio.HezaroYekShab.DataBase.Entities.Episode;
import com.obravio.HezaroYekShab.R;
import com.obravio.HezaroYekShab.utils.Constants;
import com.obravio.HezaroYekShab.utils.DownloadProgress;
import com.obravio.HezaroYekShab.utils.DownloadSoundTask;
import com.obravio.HezaroYekShab.utils.ItemClicked;
import com.obravio.HezaroYekShab.utils.PlayerStatus;
import com.obravio.HezaroYekShab.utils.SharedManager;
import com.obravio.HezaroYekShab.utils.StartDownload;
import com.obravio.HezaroYekShab.utils.mUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class EpisodesAdapter extends RecyclerView.Adapter<EpisodesAdapter.mViewHolder> implements DownloadProgress {

    /**
     * One state for the whole list, not one per row: one episode id can be marked loaded and one
     * marked loading, and changePlayingStatus writes -1 to whichever id is not in use. With the
     * initial values (both flags false), no row matches the first three branches of
     * mViewHolder.onBind, so every row falls back to the file check.
     */
    public boolean downloaded = false;
    public boolean loading = false;
    public int loadingID = 0;
    public int loadedID = 0;
    public int progress = 0;

    List<Episode> episodes;
    Context context;
    ItemClicked itemClicked;
    StartDownload startDownload;
    PlayerStatus playerStatus;
    SharedManager shared;
    /**
     * Guards against registering or unregistering downloadReceiver twice.
     */
    private boolean receiverRegistered = false;

    public EpisodesAdapter(List<Episode> episodes, Context context) {
        this.episodes = episodes;
        this.context = context;
        this.shared = SharedManager.getInstance(context);
    }

    @Override
    public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.episode_item_list, parent, false);
        return new mViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final mViewHolder holder, final int position) {
        // The adapter-wide state is passed in on every bind, so a change to it only shows after
        // notifyDataSetChanged rebinds the rows.
        holder.onBind(episodes.get(position), context, this.downloaded, this.loading, this.loadedID, this.loadingID, this.progress);


        if (episodes.get(position) != null) {
            // The row layout and the cover card both hand the bound position to itemClicked, which
            // is called without a null check and so must be set through setAdapterItemClicked
            // before a tap.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClicked.Clicked(position);
                    Log.d("analyze_download", episodes.get(position).getId() + " open play");
                }
            });

            holder.imgCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClicked.Clicked(position);
                    Log.d("analyze_download", episodes.get(position).getId() + " open play");
                }
            });

            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("analyze_download", episodes.get(position).getId() + " download");

                    // The receiver is registered before the task starts; after the first
                    // registration this call returns at once.
                    register_downloadReceiver();

                    startDownload(episodes.get(position));
                }
            });
            holder.play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // playerStatus is optional; a tap does nothing when it is unset or the episode
                    // at that position is null.
                    if (episodes != null) {
                        Episode episode = episodes.get(position);
                        if (episode != null) {
                            if (playerStatus != null) {
                                playerStatus.playEpisode(position, episode.getId());
                            }
                        }
                    }
                }
            });
        }
    }

    public void register_downloadReceiver() {
        // Registered once, until the adapter leaves its list. From Android O the flag-taking
        // overload is used; the receiver listens for the "bufferUpdater" action that loading()
        // sends.
        if (receiverRegistered) return;
        receiverRegistered = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(downloadReceiver, new IntentFilter(Constants.Broadcast_DOWNLOADING), Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(downloadReceiver, new IntentFilter(Constants.Broadcast_DOWNLOADING));
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Unregisters only if registered; clearing the flag lets a later download click register
        // the receiver again.
        if (receiverRegistered) context.unregisterReceiver(downloadReceiver);
        receiverRegistered = false;
    }

    private void startDownload(final Episode episode) {

        // Two candidate addresses are passed to the task in this order: the episode link joined to
        // a fixed host path, then the link as stored.
        List<String> links = new ArrayList<>();

        links.add("http://files.example/" + episode.getLink());
        links.add(episode.getLink());

            // Run on the thread-pool executor, so several downloads can run side by side, and each
            // one overwrites the same adapter-wide state.
            new DownloadSoundTask(new DownloadSoundTask.AsyncDLResponse() {
                @Override
                public void processFinish() { /* called when loading finished */
                    Log.d("analyze_download", " finish process");
                    // Marks this episode loaded (downloaded true, loading false), so its row shows
                    // the play icon.
                    changePlayingStatus(episode.getId(), Constants.DOWNLOADED);
                }

                @Override
                public void processLoading(int progress) {
                    /* called every time process loading */
                    Log.d("analyze_download", "adapterProgress= " + progress);
                    // The value is stored here directly and also broadcast, and downloadReceiver
                    // writes the same value again when the broadcast arrives.
                    EpisodesAdapter.this.progress = progress;
                    loading(progress);
                }

                @Override
                public void processStart() { /* called when loading starts */
                    Log.d("analyze_download", " start process");
                    // Switches the list into the loading state for this episode before any
                    // progress arrives, so its row shows the progress bar.
                    changePlayingStatus(episode.getId(), Constants.DOWNLOADING);
                }
            }, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, links);

    }

    public void setAdapterItemClicked(ItemClicked itemClicked) {
        this.itemClicked = itemClicked;
    }

    public void setAdapterStartDownload(StartDownload startDownload) {
        this.startDownload = startDownload;
    }

    public void setAdapterItemPlayed(PlayerStatus playerStatus) {
        this.playerStatus = playerStatus;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (episodes == null) return 0;
        else return episodes.size();
    }

    /**
     * Example: changePlayingStatus(7, DOWNLOADING) leaves downloaded false, loading true,
     * loadingID 7 and loadedID -1, so only episode 7's row shows the progress bar. A later
     * DOWNLOADED for 7 gives loadedID 7, loadingID -1 and a play icon. PLAYED sets both flags true
     * with loadedID set, which onBind shows as a tinted pause icon. Any other status string
     * changes nothing and triggers no refresh; status must not be null.
     */
    public void changePlayingStatus(int episodeID, String status) {
        if (status.equals(Constants.DOWNLOADED)) {
            this.downloaded = true;
            this.loading = false;
            this.loadedID = episodeID;
            this.loadingID = -1;

            Log.d("analyze_download", loadedID + " change to loaded");
            notifyDataSetChanged();
        } else if (status.equals(Constants.DOWNLOADING)) {
            this.downloaded = false;
            this.loading = true;
            this.loadedID = -1;
            this.loadingID = episodeID;

            Log.d("analyze_download", loadingID + " change to loading");
            notifyDataSetChanged();
        } else if (status.equals(Constants.PLAYED)) {
            this.downloaded = true;
            this.loading = true;
            this.loadedID = episodeID;
            this.loadingID = -1;
            Log.d("analyze_download", loadingID + " change to loading");
            notifyDataSetChanged();
        }
    }

    /**
     * Sends the percentage as the "downloadPercent" extra of a Constants.Broadcast_DOWNLOADING
     * broadcast, which downloadReceiver in this adapter receives.
     */
    @Override
    public void loading(int currentProgress) {

        Intent intent = new Intent(Constants.Broadcast_DOWNLOADING);
        intent.putExtra("downloadPercent", currentProgress);
        context.sendBroadcast(intent);
    }


    /**
     * Reads "downloadPercent" (0 if absent) into the shared progress and rebinds every row; only
     * the row whose id equals loadingID displays the value.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("progressbar=", "   " + intent.getIntExtra("downloadPercent", 0));

            progress = intent.getIntExtra("downloadPercent", 0);
            notifyDataSetChanged();
        }
    };

    static class mViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView name, duration;
        ImageView cover;
        ImageButton play, download;
        ProgressBar loading;
        CardView imgCard;
        SharedManager shared;

        public mViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_name);
            duration = itemView.findViewById(R.id.duration_txt);
            cover = itemView.findViewById(R.id.img_img);
            play = itemView.findViewById(R.id.btn_play_item);
            download = itemView.findViewById(R.id.btn_download_item);
            loading = itemView.findViewById(R.id.loading_item);
            layout = itemView.findViewById(R.id.layout_listener);
            imgCard = itemView.findViewById(R.id.item_img_card);
        }


        /**
         * Row states are tried in order. Loaded and not loading shows a play icon. Loading and not
         * downloaded shows the progress bar. Both flags set (the PLAYED state) shows a tinted
         * pause icon. Each of these needs the row's id to match loadedID or loadingID. Any other
         * row shows play if mUtils.isFileExist reports the episode's link as present, and download
         * otherwise.
         */
        public void onBind(Episode episode, Context context, boolean downloaded, boolean loading, int loadedID, int loadingID, int progress) {

            shared = SharedManager.getInstance(context);

            // The language is read on every bind: Farsi uses getName with the regular_fa font, and
            // any other language uses getName_en with the regular font.
            name.setText(shared.getCurrentLanguage().equals(Constants.LANG_FARSI) ? episode.getName() : episode.getName_en());
            duration.setText(mUtils.toMinute(episode.getDuration()));

            if (shared.getCurrentLanguage().equals(Constants.LANG_FARSI)) {
                duration.setTypeface(ResourcesCompat.getFont(context, R.font.regular_fa));
                name.setTypeface(ResourcesCompat.getFont(context, R.font.regular_fa));
            } else {
                duration.setTypeface(ResourcesCompat.getFont(context, R.font.regular));
                name.setTypeface(ResourcesCompat.getFont(context, R.font.regular));
            }


            String coverUrl = "http://files.example/imgs/" + episode.getImg();

            // Picasso shows the gray color as a placeholder until the cover image arrives.
            Picasso.get().load(coverUrl)
                    .placeholder(R.color.gray_times)
                    .into(cover);


            if (downloaded && !loading && episode.getId() == loadedID) {
                Log.d("analyze_download", loadedID + " is finished");
                this.loading.setVisibility(View.GONE);
                this.download.setVisibility(View.GONE);
                this.play.setVisibility(View.VISIBLE);
                // The icon and tint are reset in each play branch because a recycled holder may
                // still carry the pause icon and accent tint from an earlier bind.
                this.play.setImageResource(R.drawable.ico_play);
                this.play.clearColorFilter();

            } else if (!downloaded && loading && episode.getId() == loadingID) {
                Log.d("analyze_download", loadingID + " is loading");
                this.loading.setVisibility(View.VISIBLE);
                this.download.setVisibility(View.GONE);
                this.play.setVisibility(View.GONE);
                this.loading.setProgress(progress);
            } else if (downloaded && loading && episode.getId() == loadedID) {
                this.loading.setVisibility(View.GONE);
                this.download.setVisibility(View.GONE);
                this.play.setVisibility(View.VISIBLE);
                this.play.setImageResource(R.drawable.ico_pause);
                this.play.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent));
            } else {
                if (mUtils.isFileExist(episode.getLink(), context)) {
                    this.play.setVisibility(View.VISIBLE);
                    this.play.setImageResource(R.drawable.ico_play);
                    this.play.clearColorFilter();
                    this.download.setVisibility(View.GONE);
                    this.loading.setVisibility(View.GONE);
                } else {
                    this.play.setVisibility(View.GONE);
                    this.download.setVisibility(View.VISIBLE);
                    this.loading.setVisibility(View.GONE);
                }
            }
        }
    }
}
