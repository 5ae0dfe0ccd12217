/*
 * Turns a JSON object's fields into a URL query string, appends it to a given base URL, and passes
 * the result to MultipartUtility, logging each string that finish() returns as the server reply.
 * Failures are caught and logged, never thrown to the caller.
 */
package com.nornezo.statistics.restful;

import com.nornezo.module.log.WLog;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MANApiRawEditionUpload {
	private String TAG = "MANApiRawEditionUpload";
	public MANApiRawEditionUpload() {
		WLog.i(TAG , "MANAPI raw init.");
	}
	
	public void upLoad(JSONObject jsonObject, String reqURL) {
		
		String charset = "UTF-8";
		try {
		    String requestURL = "Raw";
		    StringBuilder sBuilder = new StringBuilder();
		    sBuilder.append("?");

		    boolean isappend = true;
		    Iterator<String> iterator = jsonObject.keys();

		    // Build the query string from all JSON fields, URL-encoding the values
		    while (iterator.hasNext()) {
		        String key = iterator.next();
		        String value = jsonObject.getString(key);
		        // The first pair gets no separator and later pairs are prefixed with "&", so
		        // {a:"1", b:"x y"} iterated as a then b yields "?a=1&b=x+y". Only values are
		        // encoded, not keys.
		        if (isappend) {
		            isappend = false;

		        } else {
		            sBuilder.append("&");
		        }
		        sBuilder.append(key).append("=").append(URLEncoder.encode(value, charset));
		    }
		    requestURL = reqURL + sBuilder.toString();
		    MultipartUtility multipart = new MultipartUtility(requestURL, charset);
		    List<String> response = multipart.finish();
		    Iterator<String> replyIterator = response.iterator();
		    while (replyIterator.hasNext()) {
		    	WLog.i(TAG , "server reply :"+replyIterator.next());
		    }
		} catch (Exception e) {
			WLog.e(TAG , "upload error! ");
		    e.printStackTrace();
		}
	}
}
