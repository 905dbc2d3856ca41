/*
 * Builds one pooled Apache HttpClient on the first getHttpClient call and returns that same
 * instance on every later call. The synchronized method keeps two threads from each building a
 * client. The connect and socket timeouts come from Constants.
 */
package com.jalnovia.fbds.common.httpclient;

import com.jalnovia.fbds.common.Constants;

import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 共享的HTTP连接池客户端
 */
public class HttpClientPoolManager {
	/**
	 * This is read only when the shared client is built, so a change after the first getHttpClient
	 * call has no effect.
	 */
	public static String cookieSpecName = CookieSpecs.STANDARD;

	static CloseableHttpClient httpClient;

	public static synchronized CloseableHttpClient getHttpClient() {
		if (httpClient == null) {
			RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(Constants.httpClientConnectTimeout)
					.setSocketTimeout(Constants.httpClientSocketTimeout).setCookieSpec(cookieSpecName).build();
			httpClient = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager())
					.setDefaultRequestConfig(requestConfig).build();
		}
		return httpClient;
	}
}
