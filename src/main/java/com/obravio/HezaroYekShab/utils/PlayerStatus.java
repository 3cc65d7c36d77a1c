package com.obravio.HezaroYekShab.utils;

public interface PlayerStatus {
    /**
     * Requests playback of the given section id together with a page value.
     */
    void playEpisode(int sectionId, int page);
}
