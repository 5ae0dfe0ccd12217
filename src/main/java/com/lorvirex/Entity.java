package com.lorvirex;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorvirex.util.OnHttpOverListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * This class is to connect with server
 * all entity should extends from this class
 */
public abstract class Entity
{

//----------------------------------------------------------------------------

	/**
	 * callback when server return response, used to detect failure
	 */
	private OnHttpOverListener listener;

	/**
	 * IP + PORT, server将响应处理
	 */
	private String host = "http://stats.example/";

	/**
	 * server interface name, 服务器将处理该方法
	 */
	private String interName;

	/**
	 * 统计数据来源
	 */
	public String source = "1";

	/**
	 * 统计SDK客户端版本号
	 */
	public String SDKv = "1.0.15042202";

//----------------------------------------------------------------------------

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

//----------------------------------------------------------------------------

	/**
	 * Hide constructor, developer child class in hiding
	 * @param inter to identify the server interface
	 * @param context must not be null
	 * @param listener used to detect http response, can be null
	 */
	protected Entity(String inter, Context context, OnHttpOverListener listener)
	{
		if (context == null) {
			throw new IllegalArgumentException();
		}
		interName = inter;
		this.listener = listener;
		// The constructor puts the default host back, so setHost only takes effect when called
		// after construction.
		host = "http://stats.example/";
	}

	/**
	 * @return the server interface name
	 */
	public final String getInterName()
	{
		return interName;
	}

//--------------------------------------------------------------------------

	/**
	 * Format the entity to URL
	 *
	 * invoke - format url & send to server & return url
	 * @return formated url to connect server
	 */
	public String invoke()
	{
		StringBuilder url = new StringBuilder();
		url.append(getHost());
		url.append(interName);
		url.append("?");
		try {
			// getFields returns only public fields, including inherited ones like source and SDKv,
			// so each public field becomes a query parameter. Each must be a String, or the cast
			// below fails.
			Field[] fields = this.getClass().getFields();
			for (Field field : fields) {
				String fieldValue = (String)field.get(this); 
				//keep all filed in this line!
				url.append(field.getName());
				url.append("=");
				// Null and empty values still emit "name=", so every field appears in the URL.
				if (!TextUtils.isEmpty(fieldValue)) {
					url.append(URLEncoder.encode(fieldValue, "UTF-8"));
				} else {
					url.append("");
				}
				url.append("&");
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			// Drops the trailing "&", or the "?" when there are no fields. For example,
			// "host/videoview?tvid=7&" becomes "host/videoview?tvid=7".
			final String urlStrEncoded = url.toString().substring(0, 
					url.length() - 1);
			final URL urlToSend = new URL(urlStrEncoded);
			AsyncTask<Object, Object, Object> sendTask = 
					new AsyncTask<Object, Object, Object>() {

						@Override
						protected Object doInBackground(Object... params) {
							try {
								HttpURLConnection conn =
										(HttpURLConnection) urlToSend.openConnection();
								conn.setRequestMethod("GET");
								conn.connect();
								int responseCode = conn.getResponseCode();
								conn.disconnect();
								// The listener is called only when a response code was read. An
								// IOException means no callback.
								if (listener != null) {
									listener.OnHttpOver(Entity.this, urlStrEncoded, 
											responseCode);
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
							return null;
						}
					};
					sendTask.execute(1000);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// The URL is returned even when it was malformed or the request fails later.
		return url.substring(0, url.length() - 1);
	}
}
