/*
 * Checks the Dubbo path end to end against FbdsServerStub on port 8090. startStandInAndProvider
 * runs CiAPIService.main on a daemon thread and waits until its port 20880 accepts connections.
 * The tests then call through the consumer in two ways: through Consumer.main with stdout
 * captured, and through the Spring bean directly. They check that a mapped apiid comes back with a
 * skuid added and an unknown one comes back without it.
 */
package com.jalnovia.fbds.common.dubbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.fbds.stubs.FbdsServerStub;
import com.jalnovia.zjapi.nodeserver.service.ApiService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class DubboRoundTripTest {

	@BeforeClass
	public static void startStandInAndProvider() throws Exception {
		FbdsServerStub.start(8090);
		Thread provider = new Thread(() -> CiAPIService.main(new String[] { "conf/dubbo-provider.xml" }));
		provider.setDaemon(true);
		provider.start();
		// This polls up to 300 times at 100 ms, about 30 seconds. If the port never opens, the
		// loop just ends and the tests fail on their own calls.
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket("localhost", 20880)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	@Test
	public void consumerPrintsStandInAnswerWithSkuid() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Consumer.main prints its answer, so stdout goes to a buffer and is restored in finally
		// even if main throws.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			Consumer.main(new String[] { new File("conf/dubbo-consumer.xml").getAbsolutePath() });
		} finally {
			System.setOut(out);
		}
		String printed = buffer.toString("UTF-8").trim();
		// Parsing starts at the last '{' to skip anything printed before the answer, so the answer
		// must be a flat JSON object.
		JSONObject json = JSON.parseObject(printed.substring(printed.lastIndexOf('{')));
		assertEquals("identityphone", json.getString("apiid"));
		assertEquals("SKU0001", json.getString("skuid"));
		assertEquals("13800000000", json.getString("phone"));
		assertEquals("201603", json.getString("monthid"));
	}

	@Test
	public void unmappedApiidGoesThroughWithoutSkuid() {
		FileSystemXmlApplicationContext context = new FileSystemXmlApplicationContext("conf/dubbo-consumer.xml");
		Map<String, String> map = new HashMap<String, String>();
		map.put("apiid", "unknown");
		map.put("phone", "13900000000");
		// The value holds &, = and a Chinese character, and the assertions check that it comes
		// back whole rather than split into extra parameters.
		map.put("name", "a&phone=1 张");
		JSONObject json = JSON.parseObject(((ApiService) context.getBean("CiAPIService")).request(map));
		context.close();
		assertEquals("unknown", json.getString("apiid"));
		assertEquals("13900000000", json.getString("phone"));
		assertEquals("a&phone=1 张", json.getString("name"));
		assertFalse(json.containsKey("skuid"));
	}
}
