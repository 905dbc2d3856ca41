/*
 * The password unlocks both the PKCS12 store and its key. The key managers built from it go into a
 * TLS context for one GET, and the whole response is read as UTF-8 text.
 */
package com.jalnovia.fbds.common.test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;

/**
 * HTTPS GET with a PKCS12 client certificate; the server is trusted through the JVM's trust store.
 */
public class HttpsClient {

	public String ssl(URL url, InputStream keyStore, String password) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try {
			store.load(keyStore, password.toCharArray());
		} finally {
			// The caller's stream is closed here even when load fails, so the caller must not
			// reuse it.
			keyStore.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, password.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		// Null trust managers make the context use the default ones, which is how the JVM trust
		// store applies.
		context.init(kmf.getKeyManagers(), null, null);
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		connection.setSSLSocketFactory(context.getSocketFactory());
		connection.setRequestMethod("GET");
		// A 4xx/5xx status or a refused handshake surfaces as IOException; HttpClientTest relies
		// on this for an untrusted client certificate.
		try (InputStream in = connection.getInputStream()) {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}
}
