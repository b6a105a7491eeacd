/*
 * Application object that keeps a static reference to itself, a lazily created request queue and
 * analytics handle, and a shared HTTP client with an on-disk cache. onCreate sets the instance and
 * then builds the client. The client's interceptor reads that instance, so the order matters.
 */
package com.pelriTro.android.gtaMyTestPrep;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;

import app.network.ConnectivityHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class TCYClassrooms extends Application {

	public static String authKey = "";

	public static String sessionToken = "";
	final static public String logTag = TCYClassrooms.class.getSimpleName();

	/**
	 * Set in onCreate; getInstance returns null before then.
	 */
	private static TCYClassrooms instance;
	private RequestQueue requestQueue;

	private static OkHttpClient httpClient;

	private static final Interceptor cacheInterceptor = chain -> cacheControlInterceptor(chain);
	public FirebaseAnalytics firebaseAnalytics;

	public static synchronized TCYClassrooms getInstance() {
		return instance;
	}

	/**
	 * Offline requests accept cached responses up to 2419200 seconds (28 days) stale. Every
	 * response is then marked cacheable for 86400 seconds (one day), replacing any Cache-Control
	 * header the server sent.
	 */
	private static Response cacheControlInterceptor(Interceptor.Chain chain) throws IOException {
		okhttp3.Request.Builder request = chain.request().newBuilder();
		if (!ConnectivityHelper.getInstance(getInstance().getApplicationContext()).isNetworkAvailable()) {
			request.header("Cache-Control", "public, max-stale=2419200")
					.build();
		} else {
			request = chain.request().newBuilder();
		}

		return chain.proceed(request.build()).newBuilder()
				.header("Cache-Control", "public, max-age=86400")
				.build();
	}

	/**
	 * 10 * 1024 * 1024 gives a 10 MiB cache in a private app directory; if setup throws,
	 * httpClient stays null.
	 */
	private void setupHttpCache() {
		try {
			File cacheDirectory = getApplicationContext().getDir("service_api_cache", Context.MODE_PRIVATE);
			Cache cache = new Cache(cacheDirectory, 10 * 1024 * 1024);
			httpClient = new OkHttpClient.Builder().cache(cache).addInterceptor(cacheInterceptor).build();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}


	public <T> void addToRequestQueue(Request<T> req,  String tag) {
		// An empty or null tag falls back to the class name, so every queued request carries a
		// tag.
		req.setTag(TextUtils.isEmpty(tag) ? logTag : tag);
		getRequestQueue().add(req);
	}



	/**
	 * Created on first use with the application context.
	 */
	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return requestQueue;
	}

	public FirebaseAnalytics getFirebaseAnalytics() {
		if (firebaseAnalytics == null)
			firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		return firebaseAnalytics;
	}

	/**
	 * Logs an event named after the item, with a constant item id of "1".
	 */
	public void logItemEvent(String itemName) {
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
		getFirebaseAnalytics().logEvent(itemName, bundle);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		setupHttpCache();
	}
}
