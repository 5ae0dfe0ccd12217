/*
 * Collects optional ad-request parameters through setters, some with getters, and getPamars writes
 * them in a fixed order, tvid first, as a query tail ready to append to a url.
 */
package com.nornezo.vast.util;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The parameters of a VAST ad request.
 */
public class RequestPamars {
	private String prol;
	private String brand;
	private String ccid;
	private String cid;
	private String ccName;
	private String cName;
	private String pay;
	private String strrate;
	private String os;
	private String ur;
	private String cururl;
	/**
	 * An Integer, not an int, so an unset value stays null and is left out of the query.
	 */
	private Integer vd;
	private String rslt;

	public void setProl(String prol) {
		this.prol = prol;
	}

	public String getProl() {
		return prol;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getBrand() {
		return brand;
	}

	public void setCcid(String ccid) {
		this.ccid = ccid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setCcName(String ccName) {
		this.ccName = ccName;
	}

	public String getCcName() {
		return ccName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	public String getcName() {
		return cName;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}

	public void setStrrate(String strrate) {
		this.strrate = strrate;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setUr(String ur) {
		this.ur = ur;
	}

	public void setCururl(String cururl) {
		this.cururl = cururl;
	}

	public void setVd(int vd) {
		this.vd = vd;
	}

	public void setRslt(String rslt) {
		this.rslt = rslt;
	}

	/**
	 * The query tail of the request: "&key=value" for each parameter that is set, URL-encoded.
	 */
	public String getPamars(Context context, String tvid, String uid) {
		StringBuilder sb = new StringBuilder();
		// names and values are parallel arrays, and their order is the output order, so both must
		// change together.
		String[] names = {"tvid", "prol", "brand", "ccid", "cid", "ccName", "cName", "pay",
				"strrate", "os", "ur", "cururl", "vd", "rslt"};
		Object[] values = {tvid, prol, brand, ccid, cid, ccName, cName, pay, strrate, os, ur,
				cururl, vd, rslt};
		for (int i = 0; i < names.length; i++) {
			// Null entries, a null tvid included, are skipped, while an empty string still yields
			// "&key=".
			if (values[i] != null) {
				try {
					// Example: with only tvid "a b" and vd 3 set, the result is "&tvid=a+b&vd=3",
					// because URLEncoder turns spaces into +.
					sb.append('&').append(names[i]).append('=')
							.append(URLEncoder.encode(values[i].toString(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is a charset Java always supports, so this branch is not reached in
					// practice.
					e.printStackTrace();
				}
			}
		}
		// An empty string when nothing is set; otherwise it starts with &, so it goes straight
		// after existing parameters.
		return sb.toString();
	}
}
