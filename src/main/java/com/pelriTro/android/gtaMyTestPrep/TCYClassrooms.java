package com.pelriTro.android.gtaMyTestPrep;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import eh.a0_2;
import eh.d0_2;
import eh.e_2;
import eh.g0_2;
import eh.i0_2;

import java.io.File;
import java.io.IOException;

import network.NetworkUtils;

import y1.m_2;
import y1.n;

public class TCYClassrooms extends Application {

	public static String authKey = "";

	public static String sessionToken = "";
	final static public String logTag = TCYClassrooms.class.getSimpleName();

	private static TCYClassrooms instance;
	private n requestQueue;

	private static d0_2 httpClient;

	private static final a0_2 cacheInterceptor = chain -> cacheControlInterceptor(chain);
	public FirebaseAnalytics firebaseAnalytics;

	public static synchronized TCYClassrooms getInstance() {
		return instance;
	}

	private static i0_2 cacheControlInterceptor(a0_2.a_2 chain) throws IOException {
		g0_2.a_2 request = chain.e().h();
		if (!NetworkUtils.getInstance(getInstance().getApplicationContext()).isNetworkAvailable()) {
			request.c("Cache-Control", "public, max-stale=2419200")
					.b();
		} else {
			request.c("Cache-Control", "only-if-cached")
					.b();
		}

		return chain.c(chain.e()).m()
				.i("Cache-Control", "public, max-age=86400")
				.c();
	}

	private void setupHttpCache() {
		try {
			File cacheDirectory = getApplicationContext().getDir("service_api_cache", Context.MODE_PRIVATE);
			e_2 cache = new e_2(cacheDirectory, 10 * 1024 * 1024);
			httpClient = new d0_2();
			httpClient.w().add(cacheInterceptor);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}


	public <T> void addToRequestQueue(m_2<T> req,  String tag) {
		req.V(TextUtils.isEmpty(tag) ? logTag : tag);
		getRequestQueue().a(req);
	}



	public n getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = z1.m_2.a(getApplicationContext());
		}

		return requestQueue;
	}

	public FirebaseAnalytics getFirebaseAnalytics() {
		if (firebaseAnalytics == null)
			firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		return firebaseAnalytics;
	}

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
