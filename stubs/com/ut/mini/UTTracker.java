// Stand-in for the UT analytics SDK: a tracker adds the current page's properties to each hit and
// hands the hit map, as JSON, to android.util.Log (tag "UT") instead of the analytics backend.
package com.ut.mini;

import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

public class UTTracker {
    private final String name;

    UTTracker(String name) {
        this.name = name;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> map = UTPageHitHelper.getInstance().getPageProperties();
        map.putAll(hit);
        Log.i("UT", "[" + name + "] " + new JSONObject(map));
    }
}
