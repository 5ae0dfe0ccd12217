/*
 * Parses a rule response into module resources and string fields, then verifies its token. The
 * constructor unwraps the JSON through ApiResponse and reads only the data object of a successful
 * response. It fills RuleData, with one ResData for each "res" entry. Last, it compares "tk" with
 * an MD5 hex digest built from t, pk, the global ttid and a fixed suffix, and throws
 * RuleTokenException if the token is missing or does not match.
 */
package android.taobao.windvane.h5UrlPlugin;

import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.connect.api.ApiResponse;
import android.taobao.windvane.util.DigestUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WVH5UrlPluginRuleModel {
    public String module;
    public RuleData data;

    public WVH5UrlPluginRuleModel(String module, String jsonStr) throws JSONException, RuleTokenException {
        this.module = module;

        JSONObject dataJsonObj = null;
        ApiResponse response = new ApiResponse();
        // If parsing fails or success is false, dataJsonObj stays null and the whole body is
        // skipped, so data stays null without any exception and callers must check it.
        if (response.parseJsonResult(jsonStr).success) {
            dataJsonObj = response.data;
        }
        if (null != dataJsonObj) {
            data = new RuleData();
            // res
            if (dataJsonObj.has("res")) {
                JSONObject resJsonObj = dataJsonObj.getJSONObject("res");
                data.res = new HashMap<String, ResData>();
                @SuppressWarnings("unchecked")
                Iterator<String> keys = resJsonObj.keys();
                while (keys.hasNext()) {
                    String resName = keys.next();
                    // Each "res" entry must be a JSON object with an integer "cp", or the cast or
                    // getInt throws; a missing "tp" or "v" becomes an empty string.
                    JSONObject resDataJsonObj = (JSONObject) resJsonObj.get(resName);
                    ResData resData = new ResData();
                    resData.cp = resDataJsonObj.getInt("cp");
                    resData.tp = resDataJsonObj.optString("tp");
                    resData.v = resDataJsonObj.optString("v");
                    data.res.put(resName, resData);
                }
            }
            // t
            if (dataJsonObj.has("t")) {
                data.t = dataJsonObj.getString("t");
            }
            // rt
            if (dataJsonObj.has("rt")) {
                data.rt = dataJsonObj.getString("rt");
            }

            // pk
            if (dataJsonObj.has("pk")) {
                data.pk = dataJsonObj.getString("pk");
            }

            // tk
            if (dataJsonObj.has("tk")) {
                data.tk = dataJsonObj.getString("tk");
                // When "t" or "pk" was absent, concatenation inserts the text "null" in its place;
                // for example, t="a" with no pk gives "anull", then the ttid and the suffix.
                String tokenInfo = data.t + data.pk + GlobalConfig.getInstance().getTtid() + "&%tbp_lugin$";
                String token = DigestUtils.md5ToHex(tokenInfo);
                if (!data.tk.equals(token)) {
                    throw new RuleTokenException("the rule token is error");
                }
            } else {
                throw new RuleTokenException("the rule token is missing");
            }
        }
    }

    // rule data
    public static class RuleData {
        public String pk; // 用于token校验
        public HashMap<String, ResData> res; // 模块化资源信息集合
        public String t;
        public String rt;
        public String tk; // 签名tk = md5(t + pk + ttid + '&%tbp_lugin$')
    }

    // 资源数据
    public static class ResData {
        public String v;
        public int cp;
        public String tp;
    }
}
