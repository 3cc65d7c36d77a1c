/*
 * Retrofit endpoints: getAdInfo fetches an Ad from a full URL with caller-supplied headers;
 * checkIpValid requests is_valid relative to the Retrofit client's base URL.
 */
package com.obravio.HezaroYekShab.Network;

import com.obravio.HezaroYekShab.models.Ad;
import com.obravio.HezaroYekShab.models.CheckIP;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Url;

public interface APIInterface {

    @GET
    Call<Ad> getAdInfo(
            @Url String url,
            @HeaderMap Map<String, String> header
    );

    /* is valid */

    @GET("is_valid")
    Call<CheckIP> checkIpValid();

}
