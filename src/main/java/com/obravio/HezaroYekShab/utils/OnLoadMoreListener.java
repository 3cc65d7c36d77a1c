/*
 * Callback interface with one no-argument method, onLoadMore.
 */
package com.obravio.HezaroYekShab.utils;

public interface OnLoadMoreListener {

    void onLoadMore();
}
