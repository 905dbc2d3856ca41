/*
 * Loads one Properties set from Constants.fbdsConfig when the class initialises, and answers key
 * lookups from it. load prefers a regular file at that path and otherwise falls back to the
 * context class loader. A missing file or a read error is only logged, which leaves an empty set.
 */
package com.jalnovia.fbds.common.property;

import com.jalnovia.fbds.common.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 读取配置文件：先找文件系统上的同名文件，没有时从classpath读取。
 */
public class PropertyLoader {
	static Logger logger = LoggerFactory.getLogger(PropertyLoader.class);
	/**
	 * This must stay after logger, because static fields initialise in textual order and load logs
	 * through logger.
	 */
	static Properties config = load(Constants.fbdsConfig);

	public static String getString(String key) {
		return config.getProperty(key);
	}

	/**
	 * A missing or empty key gives 0.
	 */
	public static int getInt(String key) {
		String value = getString(key);
		// The value is trimmed, so " 42 " gives 42; non-numeric text throws NumberFormatException.
		return value == null || value.trim().isEmpty() ? 0 : Integer.parseInt(value.trim());
	}

	public static Properties load(String fileName) {
		Properties properties = new Properties();
		File file = new File(fileName);
		InputStream in = null;
		try {
			if (file.isFile()) {
				in = new FileInputStream(file);
			} else {
				in = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
			}
			if (in == null) {
				logger.error("property file {} not found", fileName);
			} else {
				properties.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			}
		} catch (IOException e) {
			logger.error("load property file " + fileName + " error", e);
		}
		return properties;
	}
}
