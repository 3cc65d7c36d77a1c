package com.obravio.HezaroYekShab.utils;

public interface StartDownload {

    /**
     * Receives the current snap position to start a download from.
     */
    void start(int currentSnapPosition);
}
