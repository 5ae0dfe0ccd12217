/*
 * Receives a parsed VMAPModel through onComplete, or a failure with no details through onError.
 */
package com.nornezo.vmap;

import com.nornezo.vmap.model.VMAPModel;

public interface VMAPParserListener {
	void onComplete(VMAPModel model);

	void onError();
}
