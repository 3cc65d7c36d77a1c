package com.obravio.HezaroYekShab.utils;

public interface PlayerStatus {
    /**
     * Requests playback of the episode at this position in the list, whose id is given too.
     */
    void playEpisode(int position, int episodeId);
}
