/*
 * Uploads a batch of events in one signed HTTPS POST with a gzip-compressed JSON body.
 * sendPostHTTPS compresses the array and takes a Base64 MD5 of the compressed bytes. It then
 * builds a string from the method, accept type, that MD5, content type, GMT date and URL path with
 * query, and signs it with HMAC-SHA1 under the access key. The signature goes into an
 * Authorization header beside the access id, and the code reads the JSON reply for its success
 * flag and message. All calls share the static customer name, token and URL prefix.
 */
package com.nornezo.statistics.bigdata;

import Decoder.BASE64Encoder;

import com.nornezo.module.log.WLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class
BigdataVolleyNet {

	private static String customer_name = "YOUR_CUSTOMER_NAME";
	private static String token = "YOUR_TOKEN";
	private static String url_prefix = "https://shujuapi.aliyun.com/dataplus_10403/re/uploadlog?";

	private static String TAG = BigdataVolleyNet.class.getSimpleName();

	/** Points the upload at another server (up to and including "?"), e.g. one on this machine. */
	public static void setUrlPrefix(String urlPrefix) {
		url_prefix = urlPrefix;
	}

	public static void main(String args[],String access_id,String access_key) throws IOException {

		List<String> jsonString = new LinkedList<String>();
		if (jsonString == null || jsonString.size() == 0) {
			return;
		}
		JSONArray jsonArray = new JSONArray();
		for (String str: jsonString) {
			jsonArray.put(str);
		}
		sendPostHTTPS(jsonArray,access_id,access_key);
	}

	public static void sendPostHTTPS(JSONArray jsonArray,String access_id,String access_key) throws IOException {
		if (null == jsonArray || jsonArray.length() <= 0) {
			return;
		}

		HttpURLConnection conn = null;
		try {
			// Name and token are appended without URL encoding, so any character such as & in them
			// would change the query.
			String urlString = url_prefix + "businessName=" + "recplat" +
					"&customerName=" + customer_name +
					"&token=" + token;
			URL url = new URL(urlString);

			StringBuilder stringBuilder = new StringBuilder();

			String method = "POST";
			String accept = "json";
			String content_type = "application/json";
			// getFile returns the path together with the query string, so the signature covers the
			// whole query and not just the path.
			String path = url.getFile();
			// The same date string is both signed and sent as the date header, so computing it
			// once keeps the two identical.
			String date = toGMTString(new Date());
			String content_MD5 = "";
			String Decoder_way = "gzip";
			// If compression fails, input is null and MD5Base64 returns null. The write below then
			// throws, and the catch at the end absorbs it.
			byte[] input = compressToByte(jsonArray);
			content_MD5 = MD5Base64(input);
			// Six fields are joined by newlines, with the path last and no trailing newline.
			String dataToSign = method + "\n"
					+ accept + "\n" + content_MD5
					+ "\n" + content_type + "\n"
					+ date + "\n"+ path;
			String signature = HMACSha1(dataToSign, access_key);
			String auth = "Dataplus " + access_id + ":" + signature;

			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);

			conn.setRequestMethod("POST");
			conn.setRequestProperty("accept",accept);
			conn.setRequestProperty("content-type", content_type);

			conn.setRequestProperty("date", date);
			conn.setRequestProperty("Authorization", auth);
			// Content-Encoding gzip marks the body as the compressed bytes that the MD5 was
			// computed over.
			conn.setRequestProperty("Content-Encoding", Decoder_way);

			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			DataOutputStream out = new DataOutputStream(
					conn.getOutputStream());

			out.write(input);

			// flush and close
			out.flush();
			out.close();

			// A non-200 status is handled only by reading and printing the error stream. The batch
			// is not handed back, so the caller cannot resend it.
			if (conn.getResponseCode() != 200) {
				System.out.println("LogUpload连接不成功!");
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						conn.getErrorStream()));
				String line = null;
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
				}
				System.out.println(stringBuilder.toString());
			} else {
				WLog.e(TAG,"conn.getResponseCode() == 200");
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));

				String line = null;
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
				}

				// A 200 reply is read as JSON with an integer success and a string errMsg. A
				// missing key makes getInt or getString throw JSONException, which the catch below
				// takes.
				if (stringBuilder.length() > 0) {
					JSONObject jsb = new JSONObject(stringBuilder.toString());
					if (jsb.getInt("success") == 1) {
						System.out.println("数据上传成功, msg: " + jsb.getString("errMsg"));
					} else {
						System.out.println("数据上传失败, 出错信息为: " + jsb.getString("errMsg"));
					}
				}
				stringBuilder = null;
			}

		} catch (Exception e) {
			// Only Exception is caught here, so the Error that MD5Base64 or HMACSha1 throws on
			// failure passes through to the caller.
			e.printStackTrace();
			System.out.println(e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}


	/**
	 * 对输入的数据进行MD5计算，然后取得所得摘要的Base64编码
	 * @param input byte[] 输入数据
	 * @return String
	 */
	public static String MD5Base64(byte[] input) {
		// A null input yields null rather than an exception. A missing MD5 provider is rethrown as
		// an Error.
		if (input == null)
			return null;
		String md5str = "";
		try {
			// 创建一个提供信息摘要算法的对象，初始化为md5算法对象
			MessageDigest md = MessageDigest.getInstance("MD5");

			// 计算后获得字节数组
			md.update(input);
			byte[] buff = md.digest();
			BASE64Encoder base64en = new BASE64Encoder();

			md5str = base64en.encode(buff);
		} catch (Exception e) {
			throw new Error("Failed to generate MD5 : " + e.getMessage());
		}
		return md5str;
	}


	/**
	 * 对输入的字符串进行HMAC计算
	 * @param input String 输入字符串
	 * @param keyString String 密钥
	 * @return String
	 */
	public static String HMACSha1(String input, String keyString) {
		try {
			// Key and input become bytes through the platform default charset. The result is the
			// Base64 form of the 20-byte HMAC-SHA1 value.
			SecretKeySpec key = new SecretKeySpec((keyString).getBytes(), "HmacSHA1");

			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(key);
			byte[] rawHmac = mac.doFinal(input.getBytes());
			BASE64Encoder base64en = new BASE64Encoder();
			return base64en.encode(rawHmac);
		} catch (Exception e) {
			throw new Error("Failed to generate HMAC : " + e.getMessage());
		}
	}


	/**
	 * 根据HTTP标准，返回一个GMT格式时间字符串。
	 *
	 * @param date 日期
	 * @return String
	 */
	public static String toGMTString(Date date) {
		// The UK locale gives English day and month names whatever the device locale, and the GMT
		// zone makes z print GMT, as HTTP dates use.
		SimpleDateFormat df = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.UK);
		df.setTimeZone(new SimpleTimeZone(0, "GMT"));
		return df.format(date);
	}


	/**
	 * 压缩数据
	 */
	public static byte[] compressToByte(JSONArray jsonArray) {
		try {
			// The array is serialized twice, once to measure it and once to compress it. The
			// printed ratio is compressed size over source size, so 1000 bytes shrinking to 250
			// prints 0.25.
			int sourceSize = jsonArray.toString().getBytes("utf-8").length;
			System.out.println("压缩前数据大小(B): " + sourceSize);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream zipOS = new GZIPOutputStream(bos);
			byte[] input = jsonArray.toString().getBytes("utf-8");
			zipOS.write(input);
			// finish and close write the gzip trailer before bos is read, so the returned bytes
			// form a complete stream.
			zipOS.finish();
			zipOS.close();
			byte[] compressedData = bos.toByteArray();
			System.out.println("压缩后数据大小(B): " + compressedData.length);
			System.out.println("压缩率: "+1.0*compressedData.length/sourceSize);
			return compressedData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure returns null, which sendPostHTTPS passes on to MD5Base64.
		return null;
	}
}
