package com.nornezo.module.datafetch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A data object that DataFetchModule builds from a server's JSON answer: it needs a public
 * no-argument constructor and fills itself in createFrom.
 */
public abstract class ObjectBase {
	public abstract void createFrom(JSONObject json) throws JSONException;
}
