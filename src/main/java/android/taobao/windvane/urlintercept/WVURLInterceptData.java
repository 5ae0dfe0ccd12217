/*
 * Two plain field holders, RuleData and URLInfo, with no logic. Every map field starts as an empty
 * HashMap, so readers need no null check unless some code assigns null.
 */
package android.taobao.windvane.urlintercept;

import java.util.HashMap;
import java.util.Map;

public class WVURLInterceptData {

    public static class RuleData {
        public int target;
        public int rutype;
        public String pattern;
        public boolean needdecode = true;

        public Map<String, Integer> indexp = new HashMap<String, Integer>();
        public Map<String, String> namep = new HashMap<String, String>();
    }

    public static class URLInfo {
        public String url;
        public String rule;
        public String feature;
        public int code;

        public Map<String, String> params = new HashMap<String, String>();
    }
}
