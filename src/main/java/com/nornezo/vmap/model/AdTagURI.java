package com.nornezo.vmap.model;

/**
 * The VAST URL of a VMAP AdSource.
 */
public class AdTagURI {
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
