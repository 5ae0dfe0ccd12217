/*
 * Builds the list of subscribed monthly plans from a server answer, one Plan per element of its
 * "plans" array.
 */
package com.nornezo.base.model;

import com.nornezo.module.datafetch.ObjectBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户已订购的包月套餐
 */
public class OrderPlan extends ObjectBase {
    public String userId;
    public List<Plan> plans = new ArrayList<Plan>();

    public static class Plan {
        public String planId;
        public String planName;
    }

    @Override
    public void createFrom(JSONObject json) throws JSONException {
        // Cleared first so a reparse replaces the list; a missing "plans" key throws
        // JSONException, while a missing planId or planName becomes an empty string.
        plans.clear();
        JSONArray array = json.getJSONArray("plans");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            Plan plan = new Plan();
            plan.planId = item.optString("planId");
            plan.planName = item.optString("planName");
            plans.add(plan);
        }
    }
}
