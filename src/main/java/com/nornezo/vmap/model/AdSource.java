package com.nornezo.vmap.model;

/**
 * A VMAP AdSource; only its AdTagURI kind is used.
 */
public class AdSource {
	private AdTagURI adTagURIs;

	public AdTagURI getAdTagURIs() {
		return adTagURIs;
	}

	public void setAdTagURIs(AdTagURI adTagURIs) {
		this.adTagURIs = adTagURIs;
	}
}
