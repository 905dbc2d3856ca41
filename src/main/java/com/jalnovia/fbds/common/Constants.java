/*
 * Shared constants: the properties file name, the 5000 connect and socket timeouts passed to the
 * HTTP client, and fixed error texts.
 */
package com.jalnovia.fbds.common;

public class Constants {
	public final static String fbdsConfig = "fbds.properties";
	public final static int httpClientConnectTimeout = 5000;
	public final static int httpClientSocketTimeout = 5000;
	public final static String httpClientErrorMessage = "HTTP client调用异常";
	public final static String http_client_timeout = "{\"error_message\":\"Read timed out\",\"error_code\":\"REQUEST_TIMEOUT\"}";
}
