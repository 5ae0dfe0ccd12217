/*
 * Holds the server-sent URL cache rules and matches request URLs against them. updateCacheRule
 * first passes the raw response to the global server config, then builds a map from each key of
 * the "urlcache" JSON object to its rule. isMatched walks such a map and returns the first rule,
 * in the map's iteration order, whose key fits the URL. For regex rules it compiles the pattern on
 * first use and stores it on the rule.
 */
package android.taobao.windvane.cache;

import android.taobao.windvane.config.WVServerConfig;
import android.taobao.windvane.connect.api.ApiResponse;
import android.taobao.windvane.util.TaoLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存规则帮助类
 */
public class WVCacheRuleHelper {

    public static WVURLCaCheRuleData isMatched(String url, Map<String, WVURLCaCheRuleData> rules) {
        if (url == null || rules == null) {
            return null;
        }
        for (Map.Entry<String, WVURLCaCheRuleData> entry : rules.entrySet()) {
            String pattern = entry.getKey();
            WVURLCaCheRuleData rule = entry.getValue();
            if (rule == null) {
                continue;
            }
            // Type 0 treats the key as a regex, and type 1 treats it as a URL prefix; any other
            // type is skipped. If compiling fails, pattern stays null, so the rule never matches
            // and compiling is retried on every call.
            if (rule.ruleTpye == 0) {
                if (rule.pattern == null) {
                    try {
                        rule.pattern = Pattern.compile(pattern);
                    } catch (PatternSyntaxException e) {
                        TaoLog.e("CacheRuleParser", "PatternSyntaxException, pattern:" + pattern);
                    }
                }
                if (rule.pattern != null && rule.pattern.matcher(url).matches()) {
                    return rule;
                }
            } else if (rule.ruleTpye == 1) {
                if (url.startsWith(pattern)) {
                    return rule;
                }
            }
        }
        return null;
    }

    public static Map<String, WVURLCaCheRuleData> updateCacheRule(String data) {
        Map<String, WVURLCaCheRuleData> rules = new HashMap<String, WVURLCaCheRuleData>();

        WVServerConfig.updateGlobalConfig(data);
        // 解析返回的json和重新配置缓存
        try {
            ApiResponse response = new ApiResponse();
            // json stays null unless parsing reports success, and the empty map is then returned.
            JSONObject json = response.parseJsonResult(data).success ? response.data : null;
            if (json != null && json.has("urlcache")) {
                JSONObject urlCache = json.getJSONObject("urlcache");
                Iterator<String> it = urlCache.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    JSONObject ruleJson = (JSONObject) urlCache.get(key);
                    WVURLCaCheRuleData ruleData = new WVURLCaCheRuleData();
                    // "cp" is required, so getInt throws JSONException when it is missing; the
                    // catch below then ends the loop, and only the rules put before that point are
                    // returned. The other fields fall back to "" or 0.
                    ruleData.ruleTpye = ruleJson.getInt("cp");
                    ruleData.resourceType = ruleJson.optString("tp");
                    ruleData.resourceVersion = ruleJson.optString("v");
                    ruleData.isForPage = ruleJson.optInt("ispagerule");

                    rules.put(key, ruleData);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rules;
    }
}
