/*
 * Startup screen that readies the local transit database and then opens TabsActivity. On first
 * run, a background task seeds stops, routes and directions and records version "31". It then
 * loads the selected language and checks the server version. On later runs the language loads on
 * the main thread and only the version check runs in the background. doVersionCheck compares the
 * server version with the stored one. When they differ, it downloads a stop/route dump over HTTP,
 * parses it into sList, dList and rList, writes them, and records the new version.
 */
package com.calmezo.grtc.ui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.database.BusRoute;
import com.calmezo.grtc.database.BusStop;
import com.calmezo.grtc.database.Language;
import com.calmezo.grtc.database.RouteDirection;
import com.calmezo.grtc.database.Version;
import com.calmezo.grtc.tracking.DatabaseInitializer;
import com.calmezo.grtc.utils.AppSettings;
import com.calmezo.grtc.utils.AppVersionParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SplashActivity extends AppCompatActivity {
	private List<BusRoute> rList = null;
	private List<RouteDirection> dList = null;
	private List<BusStop> sList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is set only in onPostExecute, so seeding that is cut short runs again on the
		// next launch.
		if (!AppSettings.isDatabasePopulated()) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... voids) {
					DatabaseInitializer.populateRouteStops();
					DatabaseInitializer.populateRoutes();
					DatabaseInitializer.populateRouteDirections();
					populateLanguageMap();
					// Records the seeded data's version label; server versions are later compared
					// against it.
					DatabaseInitializer.createVersion("31");
					doVersionCheck();
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					AppSettings.setDatabasePopulated(true);
					startActivity(new Intent(SplashActivity.this, TabsActivity.class));
					finish();
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			populateLanguageMap();
			initiateVersionCheck();
		}
	}

	private void doVersionCheck() {
		AppVersionParser parser = new AppVersionParser();
		String versionFromServer = null;
		try {
			// Any failure leaves versionFromServer null, and the download is then skipped.
			versionFromServer = parser.parseVersion();
		} catch (Exception e) {}

		List<Version> versions = Version.getVersion();
		String currentVersion = null;
		if (versions != null && versions.size() > 0) {
			// The first stored Version row is taken as the current version.
			currentVersion = versions.get(0).getVersionId();
		}
		if (versionFromServer != null && (!currentVersion.equalsIgnoreCase(versionFromServer))) {
			insertDataFromAnalyticsServer();
			// The new version is saved only when stops were parsed, so an empty or failed download
			// leaves the old version and is tried again next launch.
			if (sList.size() > 0) {
				DatabaseInitializer.createVersion(versionFromServer);
			}
		}
	}

	private void initiateVersionCheck() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				doVersionCheck();
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				AppSettings.setDatabasePopulated(true);
				startActivity(new Intent(SplashActivity.this, TabsActivity.class));
				finish();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void insertDataFromAnalyticsServer() {
		parseData();
		// All three tables are updated only when at least one stop was parsed; parseData clears
		// sList on any parse error.
		if (sList != null && sList.size() > 0) {
			DatabaseInitializer.updateRoutes(rList);
			DatabaseInitializer.updateRouteDirection(dList);
			DatabaseInitializer.updateRouteStops(sList);
		}
	}

	public void parseData() {
		StringBuffer url = new StringBuffer().append("http://analytics.transit.example/transit/").append("clientRequest?process=10&withColor=1");

		sList = new ArrayList<>();
		dList = new ArrayList<>();
		rList = new ArrayList<>();

		String data = getDataFromServer(url.toString());
		if (data != null) {
			try {
				// The response holds a stop section and a route section separated by "#####"
				String[] sections = data.split("#####");
				// Rows within each section are separated by CRLF.
				String[] stopSection = sections[0].split("\r\n");
				String[] routeSection = sections[1].split("\r\n");

				// Every stop row is parsed, including the first. Columns are 1 id (integer), 2
				// name, 3 latitude, 4 longitude, 6 route and 7 direction; columns 0 and 5 are
				// ignored.
				for (int i = 0; i < stopSection.length; i++) {
					String[] sline = stopSection[i].split(",");
					BusStop stop = new BusStop();
					stop.setStopId(Integer.parseInt(sline[1]));
					stop.setStopName(sline[2]);
					stop.setLatitude(sline[3]);
					stop.setLongitude(sline[4]);
					stop.setRouteId(sline[6]);
					stop.setDirection(sline[7]);
					sList.add(stop);
				}

				// Starts at row 1, so the first route row is skipped. A row such as "7,Main
				// St,FF0000,North,South" gives route 7 with two directions.
				for (int i = 1; i < routeSection.length; i++) {
					String[] sline = routeSection[i].split(",");
					BusRoute route = new BusRoute();
					route.setRouteId(sline[0]);
					route.setRouteName(sline[1]);
					route.setRouteColor(sline[2]);
					// Every column from index 3 onward becomes one RouteDirection for this route.
					for (int k = 3; k < sline.length; k++) {
						RouteDirection direction = new RouteDirection();
						direction.setRouteId(route.getRouteId());
						direction.setDirection(sline[k]);
						dList.add(direction);
					}
					rList.add(route);
				}
			} catch (Exception e) {
				// a reply that can't be read whole is not written at all
				sList.clear();
			}
		}
	}

	/**
	 * Returns the response body as a string, or null after any exception, which parseData treats
	 * as no data.
	 */
	private String getDataFromServer(String url) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			return EntityUtils.toString(httpEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Applies the name and labels of each Language row with selected == 1. If several are selected
	 * the last one wins, and if none is, the current setting is left unchanged.
	 */
	private void populateLanguageMap() {
		List<Language> lang = Language.getLanguages();
		for (int i = 0; i < lang.size(); i++) {
			Language language = lang.get(i);
			if (language.getSelected() == 1) {
				GrtcApplication.setLanguageSetting(language.getName());
				GrtcApplication.setLanguageLabels(GrtcApplication.populateLanguageLabels(GrtcApplication.getLanguageSetting()));
			}
		}
	}
}
