/*
 * Answers ApiService requests by adding a skuid looked up from a reloadable mapping file, then
 * forwarding all parameters as a URL-encoded GET query to the server URL read from configuration,
 * and returns the response body unchanged. main starts a task that reloads the mapping at once and
 * then every minute, loads a Spring XML context from a file path, and then blocks its thread
 * forever. The static properties field is shared between that task and request, so request depends
 * on the first load having run.
 */
package com.jalnovia.fbds.common.dubbo;

import com.jalnovia.fbds.common.Constants;
import com.jalnovia.fbds.common.httpclient.ApacheHttpClientImpl;
import com.jalnovia.fbds.common.property.PropertyLoader;
import com.jalnovia.fbds.common.util.SchedulerExecutors;
import com.jalnovia.zjapi.nodeserver.service.ApiService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class CiAPIService implements ApiService{
	static Logger logger = LoggerFactory.getLogger(CiAPIService.class);
	/**
	 * Read once when the class loads, so later changes to the property are not picked up.
	 */
	static String fbdsServerUrl = PropertyLoader.getString("fbds.server.url");
	//接口id转化为skuid字段
	static Properties properties;
	@Override
	public String request(Map para) {
		// The caller's map is cast unchecked and changed in place, so the added skuid is visible
		// to the caller afterwards.
		Map<String, String> paramMap = (Map<String, String>)para;
		//转变skuid
		String apiid = paramMap.get("apiid").toUpperCase();
		if(properties.containsKey(apiid)) {
			paramMap.put("skuid", properties.getProperty(apiid));
		}
		// The builder is never empty here since apiid is present. For example {apiid=X, phone=1}
		// yields "apiid=X&phone=1&skuid=..." in map iteration order, with names and values
		// URL-encoded in UTF-8, so "a&b" is sent as "a%26b".
		StringBuilder sb = new StringBuilder();
		Iterator<Entry<String, String>> it = paramMap.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			String key = entry.getKey();
			String value = entry.getValue();
			try {
				// A null value makes URLEncoder.encode throw, so every parameter must have a
				// value.
				sb.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		//去除末尾的&
		sb.deleteCharAt(sb.length() - 1);
		String fullUrl = fbdsServerUrl + "?" + sb.toString();
		// The query is already encoded, so it goes through the overload that sends the URL as is.
		String result = new ApacheHttpClientImpl().httpGet(fullUrl, Constants.httpClientSocketTimeout, Constants.httpClientConnectTimeout);
		logger.info("{}, {}", fullUrl, result);
		return result;
	}
	private static void loadPropertiesTimer(){
		SchedulerExecutors.schedule(new Runnable() {
			@Override
			public void run() {
				// Each run re-reads the file name property and replaces the whole Properties
				// object instead of changing the old one.
				properties = PropertyLoader.load(PropertyLoader.getString("apimapping.filename"));
				logger.debug("load properties, current property size={}", properties.size());
			}
		}, 0, 1, TimeUnit.MINUTES);
	}
	public static void main(String[] args) {
		String filePath = "E:\\360Cloud\\dubbo-provider.xml";
		loadPropertiesTimer();
		//main函数传入dubbo-provider.xml
		if(args.length == 1) {
			filePath = args[0];
		}
		new FileSystemXmlApplicationContext("file:"+filePath);
		logger.info(ApiService.class + " dubbo provider start");
        // Nothing counts this latch down, so await keeps main alive until its thread is
        // interrupted.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        try {
			countDownLatch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        logger.info("now print");
	}

}
