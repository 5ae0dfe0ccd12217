package com.nornezo.authsdk.help;

/**
 * Stand-in for the sign-in service's native network helper. It has no native part, so it reads
 * no MAC address and callers fall back to their own way.
 */
public class AndroidNetUtils {
	public String getMacFromJNI() {
		return null;
	}
}
