package com.jalnovia.fbds.common.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.jalnovia.fbds.common.codec.md5.MD5;
import com.jalnovia.fbds.common.redis.RedisPoolUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import redis.clients.jedis.Jedis;

// The mains run in a child JVM, as users start them; the MapReduce ones on Hadoop's local job runner.
public class ProgramsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder(new File("/tmp"));

	File write(String path, String... lines) throws Exception {
		File file = new File(tmp.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		return file;
	}

	String dir(String path) {
		return new File(tmp.getRoot(), path).getPath();
	}

	// A main that does not end within the time limit fails the test.
	void exec(Class<?> main, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), main.getName()));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "log")).start();
		boolean ended = process.waitFor(120, TimeUnit.SECONDS);
		process.destroyForcibly();
		assertTrue(main.getSimpleName() + " did not end", ended);
		assertEquals(0, process.exitValue());
	}

	List<String> run(Class<?> main, String out, String... args) throws Exception {
		exec(main, args);
		List<String> lines = new ArrayList<String>();
		for (File file : new File(dir(out)).listFiles()) {
			if (!file.getName().startsWith(".") && !file.getName().startsWith("_")) {
				lines.addAll(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
			}
		}
		Collections.sort(lines);
		return lines;
	}

	static String record(int size, int[] at, String... values) {
		String[] fields = new String[size];
		Arrays.fill(fields, "x");
		for (int i = 0; i < at.length; i++) {
			fields[at[i]] = values[i];
		}
		return String.join("\u0001", fields);
	}

	@Test
	public void userFeeRepairsPhonesAndSkipsEmptyFees() throws Exception {
		write("in/a.csv", "USER_ID,phone,pay,consume", "u1,13800000000,10,5", "u2,10640000000123,1,2",
				"u3,hzabc12345678,3,4", "u4,a13800000001,5,6", "u5,x,1,1", "u6,13800000002,,7", "u7,13800000003");
		List<String> expected = Arrays.asList(MD5.getMd5_16("13800000000") + "\tu1\t10\t5",
				MD5.getMd5_16("10640000000123") + "\tu2\t1\t2", MD5.getMd5_16("12345678") + "\tu3\t3\t4",
				MD5.getMd5_16("13800000001") + "\tu4\t5\t6");
		Collections.sort(expected);
		assertEquals(expected, run(UserFee.class, "out", dir("in"), dir("out")));
	}

	@Test
	public void userInfoJobInBothOrders() throws Exception {
		String id = "0123456789abcdef0123456789abcdef";
		int[] at = { 3, 5, 14 };
		write("in/a", record(15, at, "Li", id + "-x", "13800000000"), record(14, new int[] { 3 }, "Short"),
				record(15, at, "Bad", "123-x", "13900000000"));
		assertEquals(Arrays.asList(id + "\tLi\t13800000000"), run(UserInfoJob.class, "out1", dir("in"), dir("out1")));
		assertEquals(Arrays.asList("13800000000\tLi\t" + id), run(UserInfoJob.class, "out2", dir("in"), dir("out2"), "phone"));
	}

	@Test
	public void yinLianWritesEachNumberToItsOwnOutput() throws Exception {
		String a = "6222000000000001", b = "6222000000000002";
		int[] at = { 0, 17, 47 };
		write("in/a", record(48, at, "p1", "2015-06-04 18:47:06", a), record(48, at, "p2", "2015-06-04 18:46:30", a),
				record(48, at, "p3", "2015-06-04 18:09:00", b), record(48, at, "p4", "2015-06-04 18:09:00", "6222000000000003"),
				record(48, at, "", "2015-06-04 18:20:00", b));
		List<String> lines = run(YinLian.class, "out", dir("in"), dir("out"), a + "," + b, "1", "local");
		assertEquals(3, lines.size());
		assertTrue(lines.contains("201506041820\t"));
		assertTrue(lines.contains("201506041846\tp1-p2") || lines.contains("201506041846\tp2-p1"));
		assertTrue(lines.contains("201506041808\tp3"));
		assertEquals(1, new File(dir("out")).list((d, name) -> name.startsWith(a + "-r-")).length);
		assertEquals(1, new File(dir("out")).list((d, name) -> name.startsWith(b + "-r-")).length);
	}

	@Test
	public void idfaJobReadsTheDaysHourlyInputs() throws Exception {
		String idfa = "0A1B2C3D-0000-1111-2222-333344445555";
		for (int hour = 0; hour < 24; hour++) {
			String path = String.format("aidata/mixdata/srctables/dpi/timeid=20150604%02d/typeid=web/part", hour);
			write(path, hour % 2 == 0 ? new String[] { record(26, new int[] { 25 }, "http://a.example/p?a=b&idfa=" + idfa), "short" } : new String[0]);
		}
		assertEquals(Arrays.asList(idfa), run(IDFAJob.class, "out", "-D", "fs.defaultFS=viewfs://aidata/", "-D",
				"fs.viewfs.mounttable.aidata.link./aidata=file://" + dir("aidata"), "-D",
				"fs.viewfs.mounttable.aidata.link./tmp=file:///tmp", "20150604", dir("out")));
	}

	@Test
	public void gonganJsonOutAndIn() throws Exception {
		write("names/a", "A-123", "bad line", "B-456");
		GonganJsonFormat.main(new String[] { "jsonout", dir("names"), dir("out.json") });
		JSONArray array = JSON.parseArray(String.join("", Files.readAllLines(new File(dir("out.json")).toPath())));
		assertEquals(2, array.size());
		assertEquals("456", array.getJSONObject(1).getString("SFZH"));
		write("in.json", "[{\"XM\":\"A\",\"SFZH\":\"1\",\"MSG\":\"ok\"},{\"XM\":\"B\",\"SFZH\":\"2\"}]");
		GonganJsonFormat.main(new String[] { "jsonin", dir("in.json"), dir("out.tsv") });
		assertEquals(Arrays.asList("A\t1\tok", "B\t2\tnull"), Files.readAllLines(new File(dir("out.tsv")).toPath()));
	}

	@Test
	public void redisFamilyMappingLoadsHashesThroughThePool() throws Exception {
		write("redis/a", "fbds:test:k1\tf1\tv1", "fbds:test:k1\tf2\tv2");
		write("redis/b", "fbds:test:k2\tf1\tv3");
		exec(RedisFamilyMappingUtil.class, dir("redis"));
		try (Jedis jedis = RedisPoolUtil.getInstance().getResource()) {
			assertEquals("v2", jedis.hget("fbds:test:k1", "f2"));
			assertEquals("v3", jedis.hget("fbds:test:k2", "f1"));
			jedis.del("fbds:test:k1", "fbds:test:k2");
		}
		assertEquals(6379, RedisPoolUtil.getRedis_port());
	}
}
