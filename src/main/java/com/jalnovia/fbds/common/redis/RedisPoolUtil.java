/*
 * Holds one process-wide JedisPool, created lazily on the first getInstance call from the
 * redis.server and redis.port properties. The two getters return the host and port used at
 * creation, so they read null and 0 until getInstance has run.
 */
package com.jalnovia.fbds.common.redis;

import com.jalnovia.fbds.common.property.PropertyLoader;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class RedisPoolUtil {
	
	private static JedisPool pool = null;
	
	private static String redis_server;
	
	private static int redis_port;
	
	public static JedisPool getInstance() {
		if(pool==null) {
			redis_server = PropertyLoader.getString("redis.server");
			// A port that reads as 0 falls back to 6379. The last constructor argument below is a
			// 10000 ms timeout.
			redis_port = PropertyLoader.getInt("redis.port")==0?6379:PropertyLoader.getInt("redis.port");
			pool = new JedisPool(new JedisPoolConfig(), redis_server, redis_port, 10000);
		}
		return pool;
	}

	public static int getRedis_port() {
		return redis_port;
	}

	public static String getRedis_server() {
		return redis_server;
	}

}
