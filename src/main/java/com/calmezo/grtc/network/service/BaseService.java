/*
 * Shared plumbing for the service classes: callApi checks connectivity, runs a Retrofit call
 * synchronously on a background executor and hands the response to ApiCallback.complete, turning
 * thrown or rejected work into failure callbacks. Debug builds also keep a running total of
 * received data in a static counter.
 */
package com.calmezo.grtc.network.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.R;
import com.calmezo.grtc.network.ApiCallback;
import com.calmezo.grtc.network.ApiClient;
import com.calmezo.grtc.utils.StringUtils;
import com.calmezo.grtc.utils.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class BaseService {

    /**
     * Kilobytes counted as JSON string length divided by 1024, so a 2048-character body adds 2.0;
     * updated under the class lock because pool threads share it.
     */
    private static float dataInKBs;
    private static Executor poolExecutor = AsyncTask.THREAD_POOL_EXECUTOR;
    private static Executor singleExecutor = Executors.newSingleThreadExecutor();

    private static final RuntimeException NO_INTERNET = new RuntimeException(GrtcApplication.getContext().getString(R.string.no_internet_connection));


    protected static ApiClient getApi() {
        return GrtcApplication.getAPI();
    }

    protected static ApiClient getApiWithoutBaseUrl() {
        return GrtcApplication.getAPIWithoutBaseUrl();

    }

    static <T> void callApi(Context context, Call<JsonElement> call, ApiCallback<T> callback) {
        callApi(context, poolExecutor, call, callback);
    }

    /**
     * A null context returns without any callback; when offline, failure is raised on the calling
     * thread before any work is queued.
     */
    private static <T> void callApi(final Context context, Executor executor, final Call<JsonElement> call, final ApiCallback<T> callback) {
        if (context == null) {
            return;
        }

        boolean connected = Utils.isNetworkAvailable(context, false, true);

        if (!connected) {
            callback.failure(context, NO_INTERNET);
            return;
        }

        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Blocks the pool thread until the response arrives; a Retrofit Call can
                        // be executed only once.
                        Response<JsonElement> response = call.execute();
                        callback.complete(context, response);

                        // In debug builds, keep a running total of received data
                        if (GrtcApplication.isInDebugMode() && response.body() != null) {
                            synchronized (BaseService.class) {
                                dataInKBs += response.body().toString().length() / 1024.0;
                            }
                            try {
                                Log.d("DATA", "Data received so far: " + dataInKBs + " KB");
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.failure(context, e);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.failure(context, e);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
            callback.failure(context, e);
        }
    }

    protected static void log(String data) {
        Log.d("ABCD", data);
    }

    /**
     * Returns null instead of a body when StringUtils.isEmpty reports the value empty; otherwise
     * wraps it as text/plain.
     */
    protected static RequestBody toRequestBody(String value) {
        if (StringUtils.isEmpty(value)) {
            return null;
        }

        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * The element must be a JSON object, since getAsJsonObject throws otherwise; an object without
     * "message" yields an empty string.
     */
    protected static String getMessage(JsonElement jsonElement) {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject != null && jsonObject.has("message")) {
            return jsonObject.get("message").getAsString();
        }

        return "";
    }
}
