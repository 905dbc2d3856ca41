/*
 * Loads tab-separated text files from a directory into Redis hashes. loadFile reads every file at
 * the top level of the directory and hands its lines to saveRedis. saveRedis stores each line with
 * HSET, using the first field as the hash key, the second as the field and the third as the value.
 */
package com.jalnovia.fbds.common.test;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class RedisFamilyMappingUtil {
	public static void main(String[] args) throws IOException {
		loadFile(args[0]);
	}
	
	
	public static void loadFile(String path) throws IOException{
		// Passing null extensions lists all files, and false keeps the listing to the directory's
		// own files.
		Collection<File> files=FileUtils.listFiles(new File(path),null,false);
		for(File file:files){
			List<String> fileList = FileUtils.readLines(file, Charset.defaultCharset());
			saveRedis(fileList);
		}
		
	}
	
	public static void saveRedis(List<String> fileList){
		 // Each call opens its own pool to localhost:6379 and destroys it at the end.
		 JedisPool pool = new JedisPool(new JedisPoolConfig(),"localhost", 6379,10000);
		 Jedis jedis=pool.getResource();
		int i=0;
		 for(String line:fileList){
			// Each line needs at least three tab-separated fields.
			String[] lineSplit=line.split("\t");
			jedis.hset(lineSplit[0], lineSplit[1], lineSplit[2]);
			i++;
			// Progress is printed every 100000 lines, and the file's final count is printed after
			// the loop.
			if(i%100000==0){
				System.out.println(i);
			}
		} 
		pool.returnResource(jedis);
		pool.destroy();
		 System.out.println(i);
			
	}
}
