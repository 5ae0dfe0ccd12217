package com.lorvirex.util;

import com.lorvirex.Entity;

/**
 * Hears the server's answer to an entity's request.
 */
public interface OnHttpOverListener {
    void OnHttpOver(Entity entity, String url, int responseCode);
}
