package android.taobao.windvane.connect.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A config-server answer: {"success": true, "data": {...}}.
 */
public class ApiResponse {

    public boolean success;
    public JSONObject data;

    /**
     * Never throws: null or bad JSON leaves success false.
     */
    public ApiResponse parseJsonResult(String result) {
        success = false;
        data = null;
        if (result == null) {
            return this;
        }
        try {
            JSONObject json = new JSONObject(result);
            data = json.optJSONObject("data");
            success = json.optBoolean("success") && data != null;
        } catch (JSONException e) {
            data = null;
        }
        return this;
    }
}
