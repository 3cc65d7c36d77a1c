package com.obravio.HezaroYekShab.utils;

public interface StartDownload {

    /**
     * Receives the id of the episode whose download is to start.
     */
    void start(int episodeId);
}
