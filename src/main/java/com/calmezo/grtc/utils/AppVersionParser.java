package com.calmezo.grtc.utils;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Reads the version of the route and stop data that the analytics server holds.
 */
public class AppVersionParser {

    public String parseVersion() throws Exception {
        String url = "http://analytics.transit.example/transit/clientRequest?process=11";
        String response = new DefaultHttpClient().execute(new HttpGet(url), new BasicResponseHandler());
        return new JSONObject(response).getString("version");
    }
}
