/*
 * Turns a Retrofit response carrying raw JSON into a typed result and hands it to overridable
 * hooks. complete(Context, Response) unwraps an object body and either fails on an error entry or
 * lets Gson build a clazz instance, builds a list from an array body, and fails with the HTTP
 * message otherwise. success and failure first run the OnThread hooks on the calling thread, then
 * post success or failure followed by complete(T) to the main thread. complete hooks run on both
 * outcomes and receive null after a failure.
 */
package com.calmezo.grtc.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Response;

public class ApiCallback<T> {

    /**
     * Built once when the class loads, so the application context must already be reachable; the
     * same instance is passed by every failure(Context) call.
     */
    private static final Throwable GENERIC_ERROR = new RuntimeException(GrtcApplication.getContext().getString(R.string.generic_error));

    /**
     * Target type for Gson; its lowercased simple name is also the payload key that outranks an
     * error entry, so Pattern.class gives "pattern".
     */
    private Class<?> clazz;
    private List<String> validMessages = new ArrayList<>();

    public ApiCallback(Class<?> clazz) {
        this.clazz = clazz;
    }

    public ApiCallback(Class<?> clazz, String... messages) {
        this.clazz = clazz;
        validMessages.addAll(Arrays.asList(messages));
    }

    /**
     * Skips the success and OnThread hooks; complete(T) runs on the UI thread for an Activity and
     * synchronously on the calling thread for any other Context.
     */
    public final void complete(Context context, final T data) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    complete(data);
                }
            });
        } else {
            complete(data);
        }
    }

    public void success(T data) {

    }

    public void complete(T data) {

    }

    public void successOnThread(T data) {

    }

    public void completeOnThread(T data) {

    }

    /**
     * Background hooks run first and synchronously, then the UI pair is queued; a non-Activity
     * context must be non-null because its main looper is read.
     */
    public final void success(final Context context, final T data) {
        successOnThread(data);

        completeOnThread(data);

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    success(data);
                    complete(data);
                }
            });
        } else {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    success(data);
                    complete(data);
                }
            });
        }
    }

    public void failure(Throwable t) {

    }

    public void failureOnThread(Throwable t) {

    }

    /**
     * Mirrors success, but both complete hooks get null, so overrides must treat a null argument
     * as the failure case.
     */
    public final void failure(final Context context, final Throwable throwable) {
        failureOnThread(throwable);

        completeOnThread(null);

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    failure(throwable);
                    complete(null);
                }
            });
        } else {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    failure(throwable);
                    complete(null);
                }
            });
        }
    }

    public final void failure(final Context context) {
        failure(context, GENERIC_ERROR);
    }

    public final void complete(Context context, final Response<JsonElement> response) {
        if (response.isSuccessful() && response.body() != null) {
            JsonElement jsonElement = response.body();

            if (jsonElement.isJsonNull()) {
                failure(context);
            } else if (jsonElement.isJsonObject()) {

                JsonObject mainObj = jsonElement.getAsJsonObject();

                // Every object body must carry this wrapper; if it is missing or not an object the
                // call throws, and the catch in callApi reports that as a failure.
                JsonObject data = mainObj.get("bustime-response").getAsJsonObject();

                // An error only counts when the expected payload is absent
                if (data.has("error") && !data.has(clazz.getSimpleName().toLowerCase()) && !data.has("prd")) {
                    // Only the first error's message is used: with clazz Vehicle, an error array
                    // whose first msg is "No arrival times" and no "vehicle" key fails with that
                    // text.
                    JsonArray jsonArray = data.getAsJsonArray("error");
                    JsonObject error = jsonArray.get(0).getAsJsonObject();
                    failure(context, new Exception(parseError(error)));
                } else {
                    T result = GrtcApplication.gson.fromJson(data, (Type) clazz);
                    success(context, result);
                }
            } else if (jsonElement.isJsonArray()) {
                // Each object element becomes a clazz instance and other elements are dropped; the
                // list is passed as T, so T must be a List type, and an empty array still succeeds
                // with an empty list.
                JsonArray array = jsonElement.getAsJsonArray();

                List<T> data = new ArrayList<>();
                for (JsonElement item : array) {
                    if (item.isJsonObject()) {
                        T result = GrtcApplication.gson.fromJson(item.getAsJsonObject().toString(), (Type) clazz);
                        data.add(result);
                    }
                }

                success(context, (T) data);
            }

        } else {
            // A non-2xx status or an empty body fails with the HTTP reason phrase.
            failure(context, new Exception(response.message()));
        }
    }

    private String parseError(JsonObject jsonObject) {
        String error;
        if (jsonObject.has("msg")) {
            error = jsonObject.get("msg").getAsString();
        } else {
            error = GrtcApplication.getContext().getString(R.string.generic_error);
        }
        return error;
    }
}
