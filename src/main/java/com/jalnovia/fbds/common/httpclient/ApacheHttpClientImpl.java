/*
 * Sends HTTP GET and POST requests and returns the response body as a string, or
 * Constants.http_client_timeout for a non-200 status, a missing body or a caught exception.
 * Requests go through the pooled client from HttpClientPoolManager. The header-taking GET and the
 * form POST switch to the system-configured client when the scheme is https. Each method builds
 * its request, executes it, checks the status before reading the entity, and in finally consumes
 * the entity so its connection can go back to the pool.
 */
package com.jalnovia.fbds.common.httpclient;

import com.jalnovia.fbds.common.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApacheHttpClientImpl {
	Logger logger = LoggerFactory.getLogger(ApacheHttpClientImpl.class);

	/**
	 * Pooled client, used for every http request and for https in the methods that don't branch on
	 * scheme.
	 */
	CloseableHttpClient httpclient = HttpClientPoolManager.getHttpClient();

	/**
	 * Client built from system properties. It is picked only by the header-taking GET and the form
	 * POST, and only for https URLs.
	 */
	CloseableHttpClient httpsclient = HttpClients.createSystem();

	/**
	 * headers may be null. Caller headers are set first and "Connection: keep-alive" after, so a
	 * caller value for that header is overwritten. Timeouts come from Constants and cookies use
	 * the pool manager's cookie spec.
	 */
	public String httpGet(String url, Map<String, String> headers) {
		CloseableHttpResponse response = null;
		HttpEntity entity = null;
		int statusCode = 0;
		try {
			// Only this overload rewrites the URL through urlEncodeHttpget.
			HttpGet httpGet = new HttpGet(urlEncodeHttpget(url));
			if (headers != null) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					httpGet.setHeader(entry.getKey(), entry.getValue());
				}
			}
			httpGet.setHeader("Connection", "keep-alive");
			RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(Constants.httpClientSocketTimeout).setConnectTimeout(Constants.httpClientConnectTimeout).setStaleConnectionCheckEnabled(false)
					.setCookieSpec(HttpClientPoolManager.cookieSpecName).build();
			httpGet.setConfig(requestConfig);
			// getScheme returns the scheme as written, so "HTTPS" goes to the pooled client. A URL
			// with no scheme gives null, and the resulting exception ends in the catch below.
			if (httpGet.getURI().getScheme().equals("https")) {
				response = httpsclient.execute(httpGet);
			} else {
				response = httpclient.execute(httpGet);
			}

			entity = response.getEntity();
			statusCode = response.getStatusLine().getStatusCode();
			// The body of a non-200 reply is never read, but finally still consumes it.
			if (statusCode != 200) {
				return Constants.http_client_timeout;
			}
			if (entity != null) {
				return EntityUtils.toString(entity);
			}
			return Constants.http_client_timeout;
		} catch (Exception e) {
			// statusCode is still 0 in this log when the failure came before any response.
			logger.error(Constants.httpClientErrorMessage + ", code={}, message={}", statusCode, e.getMessage());
			return Constants.http_client_timeout;
		} finally {
			try {
				// The entity is null when execute threw, so nothing is released in that case.
				if (entity != null) {
					EntityUtils.consume(entity);
				}
			} catch (IOException e) {
				logger.error(Constants.httpClientErrorMessage + ", code={}, message={}", statusCode, e.getMessage());
			}
		}
	}
	
	/**
	 * Takes the caller's timeouts instead of Constants, sends only the keep-alive header and
	 * leaves the URL unencoded. It always uses the pooled client, even for https.
	 */
	public String httpGet(String url, int socketTimeout, int connectTimeout) {
		CloseableHttpResponse response = null;
		HttpEntity entity = null;
		int statusCode = 0;
		try {
			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("Connection", "keep-alive");
			RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(socketTimeout).setConnectTimeout(connectTimeout).setStaleConnectionCheckEnabled(false)
					.setCookieSpec(HttpClientPoolManager.cookieSpecName).build();
			httpGet.setConfig(requestConfig);
			response = httpclient.execute(httpGet);
			entity = response.getEntity();
			statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				return Constants.http_client_timeout;
			}
			if (entity != null) {
				return EntityUtils.toString(entity);
			}
			return Constants.http_client_timeout;
		} catch (Exception e) {
			logger.error(Constants.httpClientErrorMessage + ", code={}, message={}", statusCode, e.getMessage());
			return Constants.http_client_timeout;
		} finally {
			try {
				if (entity != null) {
					EntityUtils.consume(entity);
				}
			} catch (IOException e) {
				logger.error(Constants.httpClientErrorMessage, e);
			}
		}
	}

	/**
	 * The form pairs are built before the try, so a null param throws straight to the caller. Only
	 * IOException is caught, so a runtime failure, such as a URL with no scheme, also escapes.
	 */
	public String httpPost(String url, Map<String, String> param) {
		CloseableHttpResponse response;
		HttpEntity entity = null;
		int statusCode = 0;
		HttpPost httpPost = new HttpPost(url);

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : param.entrySet()) {
			nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}

		try {
			// Names and values are form-encoded as UTF-8.
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			if (httpPost.getURI().getScheme().equals("https")) {
				response = httpsclient.execute(httpPost);
			} else {
				response = httpclient.execute(httpPost);
			}
			entity = response.getEntity();
			statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				return Constants.http_client_timeout;
			}
			if (entity != null) {
				return EntityUtils.toString(entity);
			}
			return Constants.http_client_timeout;
		} catch (IOException e) {
			logger.error(Constants.httpClientErrorMessage + ", code={}, message={}", statusCode, e.getMessage());
			e.printStackTrace();
			return Constants.http_client_timeout;
		} finally {
			try {
				if (entity != null) {
					EntityUtils.consume(entity);
				}
			} catch (IOException e) {
				logger.error(Constants.httpClientErrorMessage, e);
			}
		}
	}

	/**
	 * Caller headers are set after the JSON content type, so a Content-Type in headers replaces
	 * it. It always uses the pooled client, and only IOException falls back to the timeout
	 * constant.
	 */
	public String httpPostJson(String url, String jsonString, Map<String, String> headers) {
		CloseableHttpResponse response;
		HttpEntity entity = null;
		int statusCode = 0;
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("Content-Type", "application/json; charset=UTF-8");
		
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				httpPost.setHeader(entry.getKey(), entry.getValue());
			}
		}
		
		try {
			StringEntity stringEntity = new StringEntity(jsonString, "UTF-8");
			httpPost.setEntity(stringEntity);
			response = httpclient.execute(httpPost);
			entity = response.getEntity();
			statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				return Constants.http_client_timeout;
			}
			if (entity != null) {
				return EntityUtils.toString(entity);
			}
			return Constants.http_client_timeout;
		} catch (IOException e) {
			logger.error(Constants.httpClientErrorMessage + ", code={}, message={}", statusCode, e.getMessage());
			return Constants.http_client_timeout;
		} finally {
			try {
				if (entity != null) {
					EntityUtils.consume(entity);
				}
			} catch (IOException e) {
				logger.error(Constants.httpClientErrorMessage, e);
			}
		}
	}

	/**
	 * The body is sent as given, without encoding, so it must already be in form syntax. Headers
	 * may replace the default content type.
	 */
	public String httpPostHeader(String url, String body, Map<String, String> headers) {
		CloseableHttpResponse response;
		HttpEntity entity = null;
		int statusCode = 0;
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");

		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				httpPost.setHeader(entry.getKey(), entry.getValue());
			}
		}

		try {
			StringEntity stringEntity = new StringEntity(body, "UTF-8");
			httpPost.setEntity(stringEntity);
			response = httpclient.execute(httpPost);
			entity = response.getEntity();
			statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				return Constants.http_client_timeout;
			}
			if (entity != null) {
				return EntityUtils.toString(entity);
			}
			return Constants.http_client_timeout;
		} catch (IOException e) {
			logger.error(Constants.httpClientErrorMessage + ", code={}, message={}", statusCode, e.getMessage());
			return Constants.http_client_timeout;
		} finally {
			try {
				if (entity != null) {
					EntityUtils.consume(entity);
				}
			} catch (IOException e) {
				logger.error(Constants.httpClientErrorMessage, e);
			}
		}
	}
	
	/**
	 * Splits at the first '?' and each pair at its first '='; "a=" keeps an empty value, "a" stays
	 * without one, and "a=b=c" keeps "b=c" as the value.
	 */
	public String urlEncodeHttpget(String rawUrl) {
		StringBuilder fullUrl = new StringBuilder();
		if (rawUrl.contains("?")) {
			String urlhost = rawUrl.substring(0, rawUrl.indexOf("?"));
			String params = rawUrl.substring(rawUrl.indexOf("?") + 1);
			List<NameValuePair> list = new ArrayList<NameValuePair>();

			// URLEncodedUtils.format encodes each name and value again, so "a b" becomes "a+b" and
			// an already-encoded "%20" becomes "%2520". A pair with no value is written as its
			// bare name.
			for (String nameValue : params.split("&")) {
				String[] nameValueSplit = nameValue.split("=", 2);
				list.add(new BasicNameValuePair(nameValueSplit[0], nameValueSplit.length > 1 ? nameValueSplit[1] : null));
			}

			fullUrl.append(urlhost).append("?").append(URLEncodedUtils.format(list, "UTF-8"));
		} else {
			// A URL without '?' is passed through with no encoding at all.
			fullUrl.append(rawUrl);
		}
		return fullUrl.toString();
	}

}
