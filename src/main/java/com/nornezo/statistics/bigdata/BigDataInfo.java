/*
 * Holds an access id and key pair, with placeholder strings when built with no arguments, and
 * returns each through a getter.
 */
package com.nornezo.statistics.bigdata;

public class BigDataInfo {

	private String access_id = "YOUR_ACCESS_ID";
	private String access_key = "YOUR_ACCESS_KEY";

	public BigDataInfo(){

	}
	public BigDataInfo(String access_id,String access_key){
		this.access_id = access_id;
		this.access_key = access_key;
	}

	public String getAccess_id() {
		return access_id;
	}

	public String getAccess_key() {
		return access_key;
	}
}
