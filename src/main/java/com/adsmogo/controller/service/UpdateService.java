/*
 * Downloads the file at the mogo_link extra into the app's private files folder on a new thread,
 * then stops the service. onStartCommand stops at once when the link is missing; download names
 * the file, fetches it with HttpURLConnection, streams it to disk and deletes the file on any
 * exception.
 */
package com.adsmogo.controller.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.adsmogo.util.AdsMogoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file (an app update or a promoted app) into the app's files folder on a background
 * thread, then stops. Extras: mogo_title (what is downloaded), mogo_link (the file's address).
 * The file is named after the link's last path segment (the title when the link has none).
 */
public class UpdateService extends Service {

	/**
	 * Connect and read timeouts in milliseconds: 30 * 1000 = 30 seconds each.
	 */
	private static final int TIMEOUT = 30 * 1000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String title = intent == null ? null : intent.getStringExtra("mogo_title");
		final String link = intent == null ? null : intent.getStringExtra("mogo_link");
		if (TextUtils.isEmpty(link)) {
			Log.w(AdsMogoUtil.ADMOGO, "UpdateService no link");
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		Log.i(AdsMogoUtil.ADMOGO, "UpdateService download " + title + " from " + link);
		// The network work runs off the main thread; the finally stops the service whether
		// download returns or throws.
		new Thread() {
			public void run() {
				try {
					download(title, link);
				} finally {
					// stopSelf(startId) stops the service only when no later start came in, so a
					// newer download keeps it running.
					stopSelf(startId);
				}
			}
		}.start();
		// If the process is killed, the system does not restart the service for this download.
		return START_NOT_STICKY;
	}

	private void download(String title, String link) {
		String name = Uri.parse(link).getLastPathSegment();
		if (TextUtils.isEmpty(name)) {
			name = title;
		}
		File file = new File(getFilesDir(), name);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(link).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			int code = connection.getResponseCode();
			// Only 200 is accepted; any other code is logged and no file is written.
			if (code != HttpURLConnection.HTTP_OK) {
				Log.w(AdsMogoUtil.ADMOGO, "UpdateService download fail code-->" + code);
				return;
			}
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}
			Log.i(AdsMogoUtil.ADMOGO, "UpdateService saved " + file.getAbsolutePath());
		} catch (Exception e) {
			Log.e(AdsMogoUtil.ADMOGO, "UpdateService download error", e);
			// A download that fails partway leaves no partial file behind.
			file.delete();
		} finally {
			if (connection != null) {
				// Runs on every path, including the early return for a code other than 200.
				connection.disconnect();
			}
		}
	}
}
