/*
 * The activity plays the intent's "url" extra in two players: a plain one, and a VAST player that
 * runs the ads of the "vmap" extra around it. onCreate initializes the four modules and the ad
 * engine before creating the factory, adds both players at 640x360, attaches a Reporter to each
 * and only then sets the path and starts playback, so the early callbacks are heard. Every
 * callback lands in the static reports list, which ExampleRun polls.
 */
package com.nornezo.example;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.nornezo.authsdk.AuthSDK;
import com.nornezo.comp.ad.AdConfig;
import com.nornezo.comp.ad.WasuAdEngine;
import com.nornezo.comp.videoview.IMediaListener;
import com.nornezo.comp.videoview.UrlProperty;
import com.nornezo.comp.videoview.VideoView_;
import com.nornezo.comp.videoview.WasuVastPlayerView;
import com.nornezo.compfactory.WasuCompFactory;
import com.nornezo.module.datafetch.DataFetchModule;
import com.nornezo.module.http.HttpRequestModule;
import com.nornezo.module.log.WLog;
import com.nornezo.vast.util.RequestPamars;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The example app: what an app does to play a URL, and a URL with the VAST ads of a VMAP around it. */
public class ExampleActivity extends Activity {
	/**
	 * The list is static so the test can read it without reaching a Reporter, and copy-on-write so
	 * that appends from player callbacks and reads from the test thread can overlap. It is never
	 * cleared.
	 */
	public static final List<String> reports = new CopyOnWriteArrayList<String>();
	/**
	 * These fields are package-private so that ExampleRun can give each player its surface and
	 * search inside the VAST player.
	 */
	VideoView_ plainPlayer;
	WasuVastPlayerView vastPlayer;
	// The players hold their observers weakly, so the app keeps them.
	final Reporter playerReporter = new Reporter("player");
	final Reporter vastReporter = new Reporter("vast player");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("url");
		String vmapUrl = getIntent().getStringExtra("vmap");

		// The modules must be initialized before the factory constructor runs, or the constructor
		// throws IllegalStateException.
		WLog.getInstance().init(this);
		HttpRequestModule.getInstance().init(this);
		DataFetchModule.getInstance().init(this);
		AuthSDK.getInstance().init(this);
		// The ad engine is configured for VAST ads read from the same VMAP URL that the VAST
		// player receives below.
		WasuAdEngine.getInstance().init(this, AdConfig.builder().adType(AdConfig.AdType.VAST).vmapUrl(vmapUrl).build());
		WasuCompFactory factory = new WasuCompFactory();

		LinearLayout root = new LinearLayout(this);
		setContentView(root);
		plainPlayer = factory.createVideoView(this);
		vastPlayer = factory.createWasuVastPlayerView(this, false, vmapUrl, new RequestPamars());
		root.addView(plainPlayer, new LinearLayout.LayoutParams(640, 360));
		root.addView(vastPlayer, new LinearLayout.LayoutParams(640, 360));
		// Observers are attached before setVideoPath and start, so the preparing, prepared and
		// start reports are not missed.
		plainPlayer.addObserver(playerReporter);
		vastPlayer.addObserver(vastReporter);
		plainPlayer.setVideoPath(url, new UrlProperty());
		plainPlayer.start();
		vastPlayer.setVideoPath(url, new UrlProperty());
		vastPlayer.start();
	}

	/** Prints what a player reports. */
	static class Reporter implements IMediaListener {
		private final String name;

		Reporter(String name) {
			this.name = name;
		}

		private void report(String what) {
			reports.add(name + ": " + what);
			System.out.println(name + ": " + what);
		}

		public void onStart(MediaPlayer mp) { report("start"); }
		public void onPreparing(MediaPlayer mp) { report("preparing"); }
		public void onPrepareComplete(MediaPlayer mp) { report("prepared"); }
		public void onSeeking(MediaPlayer mp) { report("seeking"); }
		public void onSeekComplete(MediaPlayer mp) { report("seek complete"); }
		/**
		 * Position and duration are reported as given; the percent argument is dropped from the
		 * report.
		 */
		public void onProgress(int position, int duration, int percent) { report("progress " + position + "/" + duration + " ms"); }
		public void onPause(MediaPlayer mp) { report("pause"); }
		public void onResume(MediaPlayer mp) { report("resume"); }
		public void onStop(MediaPlayer mp) { report("stop"); }
		public void onCompletion(MediaPlayer mp) { report("completion"); }
		public void onError(MediaPlayer mp, int what, int extra) { report("error " + what + "," + extra); }
		public void onInfo(MediaPlayer mp, int what, int extra) { report("info " + what + "," + extra); }
		public void onStatusChanged(MediaPlayer mp, int status) { report("status " + status); }
		/**
		 * Only the status reaches the report; extra is dropped, so "ad status 5" matches whatever
		 * extra value comes with it.
		 */
		public void onAdStatusChanged(int status, int extra) { report("ad status " + status); }
		public void onWasuError(int errorCode, String message) { report("wasu error " + errorCode + " " + message); }
		public void onWasuPlayLimit(int flag, String message) { report("play limit " + flag + " " + message); }
	}
}
