/*
 * Opens the .p12 key file at a fixed local path and passes it to HttpsClient.ssl together with a
 * request URL carrying user and password query parameters and a keystore password, then prints
 * what the call returns.
 */
package com.jalnovia.fbds.common.test;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;

public class TestSSL {

	public static void main(String[] args) throws Exception {
		HttpsClient client=new HttpsClient();
		String url="https://gateway.example:8000/dg/api/zhengxin01?userId=USER_ID&pwd=PASSWORD";
		FileInputStream instream=new FileInputStream(new File("E:\\dataMining.p12"));
		System.out.println(client.ssl(new URL(url), instream, "KEYSTORE_PASSWORD"));
	}

}
