package com.nornezo.common;

/**
 * SDK error codes: a module number and a code within it, as module * 1000 + code.
 */
public class WError {
	public static int makeError(int module, int code) {
		return module * 1000 + code;
	}
}
