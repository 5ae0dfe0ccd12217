package com.nornezo.authsdk.entity;

/**
 * Stand-in for the sign-in and billing service's price answer. mPrice above 0 means the user must
 * pay.
 */
public class PriceInfo {
	public double mPrice;
	public double mOriginalPrice;
	public String mResourceId;
	public String mPlanId;
	public long mRestTime;
}
