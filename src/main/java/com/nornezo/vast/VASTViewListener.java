/*
 * Marks VAST view listeners; it adds nothing to AdViewListener's callbacks.
 */
package com.nornezo.vast;

import com.nornezo.comp.ad.AdViewListener;

public interface VASTViewListener extends AdViewListener {
}
