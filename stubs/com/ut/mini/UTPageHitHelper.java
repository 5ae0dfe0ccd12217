// Stand-in for the UT analytics SDK: tracks the current page and the properties added to it.
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

public class UTPageHitHelper {
    private static final UTPageHitHelper instance = new UTPageHitHelper();
    private String currentPage;
    private final Map<String, String> pageProperties = new HashMap<>();

    public static UTPageHitHelper getInstance() {
        return instance;
    }

    public synchronized String getCurrentPage() {
        return currentPage;
    }

    synchronized void pageAppear(String page) {
        if (page != null && !page.equals(currentPage)) pageProperties.clear();
        currentPage = page;
    }

    public synchronized void updatePageProperties(Map<String, String> properties) {
        pageProperties.putAll(properties);
    }

    synchronized Map<String, String> getPageProperties() {
        return new HashMap<>(pageProperties);
    }
}
