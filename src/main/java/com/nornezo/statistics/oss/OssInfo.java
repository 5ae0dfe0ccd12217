package com.nornezo.statistics.oss;

/**
 * Describes the OSS bucket that log files are uploaded to. endpoint is a URL such as
 * "http://oss.example.com"; objects are put at endpoint/bucketName/objectKey.
 */
public class OssInfo {
	private String endpoint;
	private String bucketName;
	private String accessKeyId;
	private String accessKeySecret;

	public OssInfo(String endpoint, String bucketName, String accessKeyId, String accessKeySecret) {
		this.endpoint = endpoint;
		this.bucketName = bucketName;
		this.accessKeyId = accessKeyId;
		this.accessKeySecret = accessKeySecret;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public String getBucketName() {
		return bucketName;
	}

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public String getAccessKeySecret() {
		return accessKeySecret;
	}
}
