/*
 * Callback that receives download progress as an int percentage.
 */
package com.obravio.HezaroYekShab.utils;

public interface DownloadProgress {
    void loading(int percent);
}
