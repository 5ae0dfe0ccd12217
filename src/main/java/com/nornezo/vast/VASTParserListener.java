/*
 * Callbacks a VAST parse reports: the parsed model, an error, or cancellation.
 */
package com.nornezo.vast;

import com.nornezo.vast.model.VASTModel;

public interface VASTParserListener {
    public void onComplete(VASTModel vastModel);

    public void onError();

    public void onCancelled();
}
