/*
 * Lazily builds and caches two Retrofit clients that parse JSON with Gson, one for apiBaseURL and
 * one for a separate lookup host.
 */
package com.obravio.HezaroYekShab.Network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {


    public final static String apiBaseURL = "http://game.example";
    private static Retrofit retrofit= null;
    private static Retrofit retrofitIP= null;



    /**
     * Each getter builds its client only while the cached field is null, then returns the same
     * instance on every later call.
     */
    public static Retrofit getClient() {
        if (retrofit==null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(apiBaseURL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }


    public static Retrofit getIPClient() {
        if (retrofitIP==null) {
            retrofitIP = new Retrofit.Builder()
                    .baseUrl("http://whois.example/api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofitIP;
    }

}
