// Stand-in for the UT analytics SDK: builds one custom event as a flat String map.
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

public class UTHitBuilders {
    public static class UTCustomHitBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public UTCustomHitBuilder(String eventLabel) {
            hit.put("_event", eventLabel);
        }

        public UTCustomHitBuilder setDurationOnEvent(long duration) {
            hit.put("_duration", duration + "");
            return this;
        }

        public UTCustomHitBuilder setEventPage(String page) {
            hit.put("_page", page);
            return this;
        }

        public UTCustomHitBuilder setProperties(Map<String, String> properties) {
            hit.putAll(properties);
            return this;
        }

        public UTCustomHitBuilder setProperty(String key, String value) {
            hit.put(key, value);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
