/*
 * Uploads files to object storage, one at a time on a single worker thread. asynchronousUpLoadFile
 * sends an existing file and leaves it in place. upLoadLogFileAutoCatch dumps the log into a cache
 * file, sends it and deletes it. Both end in upLoad, which sends a PUT signed with OssInfo's keys;
 * its failures are only logged.
 */
package com.nornezo.statistics.oss;

import android.app.Application;

import com.nornezo.module.log.WLog;
import com.nornezo.statistics.bigdata.BigdataVolleyNet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads log files, one at a time on a background thread, to the OSS bucket that OssInfo
 * describes: a signed PUT of endpoint/bucket/levelTag/deviceId/time_fileName.
 */
public class AliOss {
	private static final String TAG = "AliOss";
	/** The command whose output upLoadLogFileAutoCatch uploads: the app's own log. */
	private static String[] logCommand = {"logcat", "-d", "-v", "time"};

	private Application mApplication;
	private String mLevelTag;
	private OssInfo mOssInfo;
	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	public AliOss(Application application, String levelTag, OssInfo ossInfo) {
		mApplication = application;
		mLevelTag = levelTag;
		mOssInfo = ossInfo;
	}

	public void asynchronousUpLoadFile(final String logFilepath, final String deviceId) {
		mExecutor.execute(new Runnable() {
			public void run() {
				upLoad(new File(logFilepath), deviceId);
			}
		});
	}

	/**
	 * Dumps the app's log to a file in the cache directory, uploads it and deletes it.
	 */
	public void upLoadLogFileAutoCatch(final String deviceId) {
		mExecutor.execute(new Runnable() {
			public void run() {
				// The millisecond stamp keeps the names of successive captures apart.
				File file = new File(mApplication.getCacheDir(), "log_" + System.currentTimeMillis() + ".txt");
				try {
					// Merging stderr into stdout leaves one stream to drain; copying it before
					// waitFor keeps the process from blocking on a full pipe.
					Process process = new ProcessBuilder(logCommand).redirectErrorStream(true).start();
					copy(process.getInputStream(), new FileOutputStream(file));
					process.waitFor();
					upLoad(file, deviceId);
				} catch (Exception e) {
					WLog.e(TAG, "log capture failed: " + e);
				} finally {
					// Runs even when the capture throws, so no dump stays in the cache.
					file.delete();
				}
			}
		});
	}

	private void upLoad(File file, String deviceId) {
		// The key is levelTag/deviceId/yyyyMMddHHmmss_fileName in the device's default time zone;
		// Locale.US keeps the digits ASCII.
		String objectKey = mLevelTag + "/" + deviceId + "/"
				+ new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + "_" + file.getName();
		String resource = "/" + mOssInfo.getBucketName() + "/" + objectKey;
		String contentType = "text/plain";
		String date = BigdataVolleyNet.toGMTString(new Date());
		// The string to sign is method, an empty line, content type, date and resource; the
		// Content-Type and Date headers below must carry the same values.
		String signature = BigdataVolleyNet.HMACSha1("PUT\n\n" + contentType + "\n" + date + "\n" + resource,
				mOssInfo.getAccessKeySecret());
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mOssInfo.getEndpoint() + resource).openConnection();
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			conn.setRequestProperty("Date", date);
			conn.setRequestProperty("Authorization", "OSS " + mOssInfo.getAccessKeyId() + ":" + signature);
			copy(new FileInputStream(file), conn.getOutputStream());
			// Any status is only logged, and a rejected upload is not retried.
			WLog.i(TAG, "upload " + objectKey + " status=" + conn.getResponseCode());
		} catch (Exception e) {
			WLog.e(TAG, "upload " + objectKey + " failed: " + e);
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * Closes both streams, so the request body is complete before getResponseCode reads the
	 * answer.
	 */
	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
