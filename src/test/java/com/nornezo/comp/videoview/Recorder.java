/*
 * Listener that appends one short string per IMediaListener call, in call order, and keeps the
 * latest progress position and duration. Numeric callbacks keep only their first code: onError(mp,
 * 100, 0) adds "error 100" and onAdStatusChanged(2, x) adds "ad 2". Tests read events in order,
 * count them, and poll has() in wait conditions.
 */
package com.nornezo.comp.videoview;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Records every IMediaListener call as a short string. */
class Recorder implements IMediaListener {
    final List<String> events = new ArrayList<>();
    /**
     * -1 until the first onProgress. Tests set it back to -1 to wait for a fresh report.
     */
    int position = -1;
    int duration = -1;

    boolean has(String e) {
        return events.contains(e);
    }

    public void onStart(MediaPlayer mp) { events.add("start"); }
    public void onPreparing(MediaPlayer mp) { events.add("preparing"); }
    public void onPrepareComplete(MediaPlayer mp) { events.add("prepared"); }
    public void onSeeking(MediaPlayer mp) { events.add("seeking"); }
    public void onSeekComplete(MediaPlayer mp) { events.add("seekComplete"); }
    public void onProgress(int position, int duration, int percent) {
        this.position = position;
        this.duration = duration;
        events.add("progress");
    }
    public void onPause(MediaPlayer mp) { events.add("pause"); }
    public void onResume(MediaPlayer mp) { events.add("resume"); }
    public void onStop(MediaPlayer mp) { events.add("stop"); }
    public void onCompletion(MediaPlayer mp) { events.add("completion"); }
    /**
     * extra is dropped, so "error 100" matches any extra value.
     */
    public void onError(MediaPlayer mp, int what, int extra) { events.add("error " + what); }
    public void onInfo(MediaPlayer mp, int what, int extra) { events.add("info " + what); }
    public void onStatusChanged(MediaPlayer mp, int status) { events.add("status " + status); }
    public void onAdStatusChanged(int status, int extra) { events.add("ad " + status); }
    public void onWasuError(int errorCode, String message) { events.add("wasuError " + errorCode); }
    public void onWasuPlayLimit(int flag, String message) { events.add("limit " + flag); }
}
