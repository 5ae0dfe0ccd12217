package com.nornezo.authsdk;

/**
 * Stand-in for the sign-in and billing service's callback: ret 0 is success, 601 an expired token.
 */
public interface AuthListener {
	void result(int ret, String msg, Object obj);
}
