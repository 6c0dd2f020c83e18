/*
 * Retrofit interface whose GET methods send their map entries as URL query parameters and return
 * the raw JSON as a Call for ApiCallback to parse. Eight use v3 paths; getOffers uses a separate
 * path and is reached through the client from getApiWithoutBaseUrl.
 */
package com.calmezo.grtc.network;

import com.google.gson.JsonElement;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface ApiClient {

    @GET("v3/getservicebulletins")
    Call<JsonElement> getAlerts(@QueryMap Map<String, String> params);

    @GET("v3/getlocalelist")
    Call<JsonElement> getLocales(@QueryMap Map<String, String> params);

    @GET("v3/getdirections")
    Call<JsonElement> getDirections(@QueryMap Map<String, String> params);

    @GET("v3/getpredictions")
    Call<JsonElement> getPredictions(@QueryMap Map<String, String> params);

    @GET("v3/getroutes")
    Call<JsonElement> getRoutes(@QueryMap Map<String, String> params);

    @GET("v3/getstops")
    Call<JsonElement> getStops(@QueryMap Map<String, String> params);

    @GET("v3/getpatterns")
    Call<JsonElement> getPatterns(@QueryMap Map<String, String> params);

    @GET("v3/getvehicles")
    Call<JsonElement> getVehicles(@QueryMap Map<String, String> params);

    @GET("grtc/findRewards")
    Call<JsonElement> getOffers(@QueryMap Map<String, String> params);
}
