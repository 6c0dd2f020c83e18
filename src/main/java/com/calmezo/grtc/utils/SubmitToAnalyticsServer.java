/*
 * Sends analytics and registration calls to a fixed server as HTTP requests built from query
 * strings. Each method creates its own client, sends one request, discards the response and shuts
 * the client down. The calls block the calling thread, and network or protocol errors are only
 * printed, so callers never learn whether a request succeeded.
 */
package com.calmezo.grtc.utils;

import android.net.Uri;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class SubmitToAnalyticsServer {

    public void submitForPatternRequest(String requestLevelId, String lat, String lon, String version) {
        // A fresh client per call means no connections are shared between calls.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // Create a response handler
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        // Values are concatenated without URL encoding, so callers must pass text that is already
        // safe for a query string.
        String url = "http://analytics.transit.example/transit/" + "/clientRequest?process=1&requestSource=android&requestFor=getpatterns&requestLevel=route&requestLevelId=" + requestLevelId + "&lat=" + lat + "&lon=" + lon + "&version=" + version;

        HttpPost httpPost = new HttpPost(url);
        try {
            // BasicResponseHandler returns the body for status codes below 300 and throws
            // HttpResponseException, a ClientProtocolException, otherwise; the body is not used.
            String response = httpClient.execute(httpPost, responseHandler);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Shutdown runs after success or a caught error, releasing the connection.
        httpClient.getConnectionManager().shutdown();
    }

    public void submitForPredictionRequest(String requestLevelId, String lat, String lon, String version) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // Create a response handler
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        // Same request shape as the pattern call, but for predictions at stop level.
        String url = "http://analytics.transit.example/transit/" + "/clientRequest?process=1&requestSource=android&requestFor=getpredictions&requestLevel=stop&requestLevelId=" + requestLevelId + "&lat=" + lat + "&lon=" + lon + "&version=" + version;

        HttpPost httpPost = new HttpPost(url);
        try {
            String response = httpClient.execute(httpPost, responseHandler);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        httpClient.getConnectionManager().shutdown();
    }

    public void submitForAlertsRequest(String routeId, String stopId, String lat, String lon, String version) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // Create a response handler
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        StringBuilder sb = new StringBuilder();
        sb.append("http://analytics.transit.example/transit/");
        sb.append("/clientRequest?process=1&requestSource=android");
        sb.append("&requestFor=").append("getservicebulletins");
        sb.append("&requestLevel=");
        // With both ids null the level is system; a non-null routeId wins over stopId, so routeId
        // "7" with stopId "1200" sends requestLevel=route&requestLevelId=7.
        if (routeId == null && stopId == null) {
            sb.append("system");
            sb.append("&requestLevelId=").append("system");

        } else if (routeId != null) {
            sb.append("route");
            sb.append("&requestLevelId=").append(routeId);

        } else if (stopId != null) {
            sb.append("stop");
            sb.append("&requestLevelId=").append(stopId);
        }
        // lat, lon and version are appended raw, as in the other methods.
        sb.append("&lat=").append(lat);
        sb.append("&lon=").append(lon);
        sb.append("&version=").append(version);
        String url = sb.toString();

        HttpPost httpPost = new HttpPost(url);
        try {
            String response = httpClient.execute(httpPost, responseHandler);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        httpClient.getConnectionManager().shutdown();
    }

    public void submitOfferAcceptedRequest(String clientName, String clientAddress1, String clientCity, String clientState, String clientZip, String offerId, String lat, String lon, String version, String deviceId) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // Create a response handler
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        // Client details and ids go through Uri.encode, so spaces and "&" in a name cannot break
        // the query; lat, lon and version are still appended raw.
        String encodedClientName = Uri.encode(clientName);
        String encodedClientAddress1 = Uri.encode(clientAddress1);
        String encodedClientCity = Uri.encode(clientCity);
        String encodedClientState = Uri.encode(clientState);
        String encodedClientZip = Uri.encode(clientZip);
        String encodedOfferId = Uri.encode(offerId);
        String encodedDeviceId = Uri.encode(deviceId);
        // This request uses https, while the other methods use http.
        String url = "https://analytics.transit.example/transit/" + "/broadcastMessage?process=9&requestSource=android" + "&clientName=" + encodedClientName + "&clientAddress1=" + encodedClientAddress1 + "&clientCity=" + encodedClientCity + "&clientState=" + encodedClientState + "&clientZip=" + encodedClientZip + "&offerId=" + encodedOfferId + "&deviceId=" + encodedDeviceId + "&lat=" + lat + "&lon=" + lon + "&version=" + version;
        HttpPost httpPost = new HttpPost(url);
        try {
            String response = httpClient.execute(httpPost, responseHandler);

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        httpClient.getConnectionManager().shutdown();
    }

    public void submitRegistrationId(String regid) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // Create a response handler
        ResponseHandler<String> responseHandler = new BasicResponseHandler();

        StringBuilder sb = new StringBuilder();
        sb.append("http://analytics.transit.example/transit/");
        sb.append("/broadcastMessage?process=6&requestSource=android");
        // The registration id is appended without encoding.
        sb.append("&registrationId=").append(regid);
        HttpPost httpPost = new HttpPost(sb.toString());

        try {
            String response = httpClient.execute(httpPost, responseHandler);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        httpClient.getConnectionManager().shutdown();
    }


    /**
     * Older registration call that sends a GET with 2000 ms connect and read timeouts instead of a
     * POST with defaults.
     */
    public void submitRegistrationIdOLD(String regid) {
        BasicHttpParams httpParameters = new BasicHttpParams();

        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 2000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 2000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        int timeoutConnection2 = 2000;
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
        // This sets the connection timeout on the shared params object a second time, with the
        // same 2000 ms value.
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection2);

        // Uri.Builder encodes each query value, unlike the hand-built URLs in the other methods.
        Uri u = new Uri.Builder()
                .scheme("http")
                .authority("analytics.transit.example")
                .path("/broadcastMessage")
                .appendQueryParameter("process", "6")
                .appendQueryParameter("requestSource", "android")
                .appendQueryParameter("registrationId", regid).build();
        HttpGet httpGet = new HttpGet(u.toString());


        try {
            // The response is neither read nor checked, so any status code counts the same.
            httpClient.execute(httpGet);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        httpClient.getConnectionManager().shutdown();
    }
}
