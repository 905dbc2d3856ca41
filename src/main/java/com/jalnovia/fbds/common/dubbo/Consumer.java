/*
 * Sample client that builds a Spring context from the XML path given as the single argument, or
 * from a fixed default path. It takes the CiAPIService bean as an ApiService, sends one request
 * with fixed test parameters and prints the reply.
 */
package com.jalnovia.fbds.common.dubbo;

import com.jalnovia.zjapi.nodeserver.service.ApiService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.support.FileSystemXmlApplicationContext;

public class Consumer {

    public static void main(String[] args) throws Exception {
    	String filePath = "E:\\360Cloud\\dubbo-consumer.xml";
    	//main函数传入dubbo-consumer.xml
    	if(args.length == 1) {
    		filePath = args[0];
    	}
    	FileSystemXmlApplicationContext context = new FileSystemXmlApplicationContext("file:"+filePath);
        // The bean name must match the one defined in the loaded XML.
        ApiService apiService = (ApiService)context.getBean("CiAPIService");
        Map<String, String> map = new HashMap<String, String>();
        map.put("apiid", "identityphone");
        map.put("phone", "13800000000");
        map.put("idCard", "110000199001010000");
        map.put("monthid", "201603");
        
        System.out.println(apiService.request(map));
    }
}
