/*
 * Records playback and login timing for the statistics entities and triggers their sending.
 * NewVideo starts a session by clearing the shared event list and adding a prepare event. The
 * On... methods append state events, and endVideo summarises the list into the VideoView before
 * both reports are invoked. OnDevStart stores a start time that OnLogin and OnStartOver subtract
 * to fill initTime.
 */
package com.lorvirex.util;

import android.util.Log;

import com.lorvirex.Event;
import com.lorvirex.LoginV2;
import com.lorvirex.PlayState;
import com.lorvirex.PlayV2;
import com.lorvirex.VideoView;

import java.util.LinkedList;
import java.util.List;

public class StatTracker {

    private PlayV2 play;

    private VideoView vv;

    private List<Event> eventList = new LinkedList<Event>();

    /**
     * Holds a login whose result was 1 until OnStartOver sends it; a result of 3 clears it.
     */
    private LoginV2 DLlogin;

    /**
     * Holds a login whose result was 0; a result of 2 clears it.
     */
    private LoginV2 JHLogin;

    private Long loadStart;

    private StatTracker() {}

    private static volatile StatTracker instance;

    /**
     * Creates the instance on a call that finds none and returns the stored one after that.
     */
    public static StatTracker getInstance()
    {
        if(instance==null){
            instance = new StatTracker();
        }
        return instance;
    }

    /**
     * If either argument is null nothing changes and the previous session stays. The time fields
     * get the start in whole seconds, e.g. 12345678 ms gives "12345".
     */
    public void NewVideo(PlayV2 play, VideoView videoView) {
        if (play == null || videoView == null){
            return;
        }
        this.play = play;
        this.vv = videoView;
        eventList.clear();
        Long time = System.currentTimeMillis();
        eventList.add(new Event(PlayState.prepare, time));
        Long timeTmp = time/1000;
        this.play.time = timeTmp.toString();
        this.vv.time = timeTmp.toString();
    }

    public void OnCache() {
        eventList.add(new Event(PlayState.cache, System.currentTimeMillis()));
    }

    public void OnPlay() {
        eventList.add(new Event(PlayState.play, System.currentTimeMillis()));
    }

    public void OnPause() {
        eventList.add(new Event(PlayState.pause, System.currentTimeMillis()));
    }

    public void endVideo() {
        eventList.add(new Event(PlayState.over, System.currentTimeMillis()));
        // The summary must be written into the VideoView before its invoke reads those fields.
        if (vv != null) {
        	vv.getPlayInfo(eventList);
        }
        if (play!=null)
            play.invoke();
        if (vv!=null) 
        	vv.invoke();
    }

    public void OnDevStart() {
        // Call this before OnLogin or OnStartOver, since both subtract this boxed value.
        loadStart = System.currentTimeMillis();
    }

    /**
     * Results 2 and 3 are sent at once, with initTime in milliseconds since OnDevStart (start
     * 1000, now 4500 gives "3500"). Results 0 and 1 are held for OnStartOver. Any other number, or
     * text that is not an integer, is only logged.
     */
    public void OnLogin(LoginV2 login) {
        if (login == null || login.loginResult == null || login.loginResult.equals(""))
            return;
        try {
            int result = Integer.parseInt(login.loginResult);
            if (result == 2 || result == 3) {
                Long loadOver = System.currentTimeMillis();
                login.initTime = Long.valueOf(loadOver-loadStart).toString();
                Long loadOverSeconds = loadOver/1000;
                login.time = loadOverSeconds.toString();
                login.invoke();
                if (result == 2) {
                    JHLogin = null;
                }
                else {
                    DLlogin = null;
                }
            } else if (result == 0 || result == 1){
                // dispatch and wait
                if (result == 0) {
                    JHLogin = login;
                }
                else {
                    DLlogin = login;
                }
        	}
        	else
        	{
        		Log.e("ZXSDK", "illegal login result: " + result);
		    }
        } catch (NumberFormatException e) {
            Log.e("ZXSDK", "Failed to parse the login result! illegal format");
        } catch (NullPointerException e) {
         Log.e("ZXSDK", "Failed to parse the login result! illegal format");
        }
    }

    /**
     * Both held logins get the same time and load duration; they are not cleared here, so each
     * call sends them again.
     */
    public void OnStartOver() {
        Long startOver = System.currentTimeMillis();
        Long loadTime = startOver - loadStart;
        Long startOverSeconds = startOver / 1000;
        if (JHLogin != null) {
            JHLogin.time = startOverSeconds.toString();
            JHLogin.initTime = loadTime.toString();
            JHLogin.invoke();
        }
        if (DLlogin != null) {
            DLlogin.time = startOverSeconds.toString();
            DLlogin.initTime = loadTime.toString();
            DLlogin.invoke();
        }
    }




}
