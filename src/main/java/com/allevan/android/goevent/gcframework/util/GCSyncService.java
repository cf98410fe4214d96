/*
 * Base for background sync services: subclasses handle intents on the IntentService worker thread
 * and fetch data with an OkHttp client configured here. The EXTRA_* keys and STATUS_* codes give
 * subclasses and callers shared names for the status receiver and error details. Every client
 * built here uses 20-second connect, read and write timeouts and stamps each request with a
 * User-Agent taken from the installed package.
 */
package com.allevan.android.goevent.gcframework.util;

import android.app.IntentService;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public abstract class GCSyncService extends IntentService {

	public static final String EXTRA_STATUS_RECEIVER = "com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER";
	public static final String EXTRA_ERROR_ID = "com.allevan.android.goevent.util.GCSyncService.ERROR_ID";
	public static final String EXTRA_ERROR_TITLE = "com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE";
	public static final String EXTRA_ERROR_SUBTITLE = "com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE";
	public static final String EXTRA_ERROR_DESCRIPTION = "com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION";

	public static final int STATUS_RUNNING = 0xBEEF;
	public static final int STATUS_FINISHED = 0xCAFE;
	public static final int STATUS_ERROR = 0xDEAD;
	
	private OkHttpClient httpClient;

	public GCSyncService(String name) {
		super(name);
	}

	/**
	 * Built on first use and then reused for the life of this service instance.
	 */
	protected OkHttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = getHttpClient(this);
		}
		return httpClient;
	}

	/**
	 * Can also be used outside the service; each call returns a new client whose interceptor keeps
	 * the given context for User-Agent lookups.
	 */
	public static OkHttpClient getHttpClient(final Context context) {
		OkHttpClient client = new OkHttpClient();

		client.setConnectTimeout(20L, TimeUnit.SECONDS);
		client.setReadTimeout(20L, TimeUnit.SECONDS);
		client.setWriteTimeout(20L, TimeUnit.SECONDS);

		client.interceptors().add(new Interceptor() {
			@Override
			public Response intercept(Interceptor.Chain chain) throws IOException {
				Request request = chain.request();
				// header replaces any User-Agent already on the request, and the package lookup
				// runs again for every request.
				request = request.newBuilder().header("User-Agent", getUserAgent(context)).build();
				return chain.proceed(request);
			}
		});

		return client;
	}

	/**
	 * Formats the package name, versionName and versionCode, for example app.id/2.1 (21) (gzip).
	 * Returns null if the package manager cannot find this package.
	 */
	private static String getUserAgent(Context context) {
		String userAgent = null;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			userAgent = new StringBuilder().append(packageInfo.packageName).append("/").append(packageInfo.versionName).append(" (").append(packageInfo.versionCode)
					.append(") (gzip)").toString();
		} catch (PackageManager.NameNotFoundException e) {
		}

		return userAgent;
	}

}
