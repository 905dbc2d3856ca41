/*
 * Tests ApacheHttpClientImpl against a plain local HttpServer started once for the class. It also
 * tests HttpsClient against an HTTPS server, built inside its test, that demands a client
 * certificate. echo handles both servers, so each assertion reads the request back as it arrived.
 * The /slow path adds a delay and /fail answers with status 500. Keystores come from the JDK
 * keytool and are written into a class-level temporary folder.
 */
package com.jalnovia.fbds.common.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jalnovia.fbds.common.Constants;
import com.jalnovia.fbds.common.test.HttpsClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Local HTTP and HTTPS servers echo what they receive: method|query|Content-Type|X-Test header|body.
public class HttpClientTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static String http;
	static ApacheHttpClientImpl client = new ApacheHttpClientImpl();

	static void echo(HttpExchange exchange) throws IOException {
		// The 1500 ms delay exceeds both timeouts that nonOkStatusAndReadTimeoutGiveErrorJson
		// passes with /slow, so the client gives up first.
		if (exchange.getRequestURI().getPath().equals("/slow")) {
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				return;
			}
		}
		String body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
		// getRawQuery keeps the percent-encoding as it was sent, so the assertions see exactly how
		// the client encoded the query. An absent query or header prints as "null".
		byte[] answer = (exchange.getRequestMethod() + "|" + exchange.getRequestURI().getRawQuery() + "|"
				+ exchange.getRequestHeaders().getFirst("Content-Type") + "|" + exchange.getRequestHeaders().getFirst("X-Test")
				+ "|" + body).getBytes(StandardCharsets.UTF_8);
		// Only the path decides the status: /fail answers 500 with the same echoed body.
		exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	static File keystore(String name) throws Exception {
		File file = new File(tmp.getRoot(), name + ".p12");
		// Each call makes a fresh RSA key pair and a self-signed certificate for CN and SAN
		// localhost, so hostname checks pass. It is stored as PKCS12, with secret as both the
		// store and key password.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", name,
				"-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", file.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
		// Exit code 0 from keytool is taken as proof that the file was written.
		assertEquals(0, keytool.waitFor());
		return file;
	}

	static KeyStore load(File file) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(file)) {
			store.load(in, "secret".toCharArray());
		}
		return store;
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the OS pick a free port, which is then read back into http.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", HttpClientTest::echo);
		server.start();
		http = "http://localhost:" + server.getAddress().getPort();
	}

	@Test
	public void getEncodesQueryAndSendsHeaders() {
		// The expected query shows the space sent as + and 张 as UTF-8 percent bytes. A GET carries
		// no Content-Type, so that field reads null.
		assertEquals("GET|q=a+b&name=%E5%BC%A0|null|t1|",
				client.httpGet(http + "/echo?q=a b&name=张", Collections.singletonMap("X-Test", "t1")));
		// a= and the bare b are kept as they are, while the = inside c's value is escaped to %3D.
		// A null header map sends no X-Test header.
		assertEquals("GET|a=&b&c=x%3Dy|null|null|", client.httpGet(http + "/echo?a=&b&c=x=y", null));
	}

	@Test
	public void nonOkStatusAndReadTimeoutGiveErrorJson() {
		// A 500 status gives the same Constants.http_client_timeout answer as a timeout does.
		assertEquals(Constants.http_client_timeout, client.httpGet(http + "/fail", null));
		assertEquals(Constants.http_client_timeout, client.httpGet(http + "/slow", 300, 1000));
		// The same short timeouts succeed on a path that answers at once, so the /slow failure
		// comes from the delay.
		assertEquals("GET|a=1|null|null|", client.httpGet(http + "/echo?a=1", 3000, 1000));
	}

	@Test
	public void posts() {
		// httpPost form-encodes the map and labels it UTF-8, and httpPostJson sends the string as
		// JSON. httpPostHeader sends the raw string untouched, with a form Content-Type that has
		// no charset.
		assertEquals("POST|null|application/x-www-form-urlencoded; charset=UTF-8|null|b=x+y",
				client.httpPost(http + "/form", Collections.singletonMap("b", "x y")));
		assertEquals("POST|null|application/json; charset=UTF-8|j|{\"k\":1}",
				client.httpPostJson(http + "/json", "{\"k\":1}", Collections.singletonMap("X-Test", "j")));
		assertEquals("POST|null|application/x-www-form-urlencoded|r|raw=1&x",
				client.httpPostHeader(http + "/raw", "raw=1&x", Collections.singletonMap("X-Test", "r")));
	}

	@Test
	public void httpsWithClientCertificate() throws Exception {
		// server holds the HTTPS server's identity, accepted is the only certificate the server
		// will trust, and the server does not know stranger.
		File server = keystore("server"), accepted = keystore("client"), stranger = keystore("stranger");
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(load(server), "secret".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(load(accepted));
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(context) {
			@Override
			public void configure(HttpsParameters params) {
				SSLParameters parameters = context.getDefaultSSLParameters();
				// needClientAuth makes the handshake fail unless the client presents a certificate
				// the server trusts.
				parameters.setNeedClientAuth(true);
				params.setSSLParameters(parameters);
			}
		});
		https.createContext("/", HttpClientTest::echo);
		https.start();
		// the client trusts the server through the JVM's trust store
		System.setProperty("javax.net.ssl.trustStore", server.getPath());
		// The trust store file holds the server's own self-signed certificate, which is how the
		// client accepts it. These properties stay set for the rest of the JVM.
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");
		URL url = new URL("https://localhost:" + https.getAddress().getPort() + "/api?userId=u");
		try {
			assertEquals("GET|userId=u|null|null|", new HttpsClient().ssl(url, new FileInputStream(accepted), "secret"));
			try {
				// A certificate outside the server's trust set must end in IOException, so
				// reaching fail means it was accepted.
				new HttpsClient().ssl(url, new FileInputStream(stranger), "secret");
				fail("a certificate the server does not trust was accepted");
			} catch (IOException expected) {
			}
		} finally {
			// stop(0) closes the server at once. It sits in finally so that a failed assertion
			// does not leave the server listening.
			https.stop(0);
		}
	}
}
