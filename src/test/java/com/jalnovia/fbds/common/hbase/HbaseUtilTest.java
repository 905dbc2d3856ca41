/*
 * Exercises HbaseUtil against a mini cluster with one master and one region server. Before any
 * test, startHBase seeds row r of table v with three timestamped versions of f:a and two string
 * cells in family s. columnReads, familyReadsOverVersions and keyExists read these cells through
 * describer beans. createAndDeleteTable and insertReadAndDeleteRows make their own tables.
 */
package com.jalnovia.fbds.common.hbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnovia.fbds.common.hbase.pojo.HbaseBatchDescriberObject;
import com.jalnovia.fbds.common.hbase.pojo.HbaseDescriberObject;
import com.jalnovia.fbds.common.hbase.pojo.HbaseFamilyColumn;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// An in-process HBase with ZooKeeper on 2181, where api.hbase.zk (localhost) points HbaseUtil.
public class HbaseUtilTest {
	static HBaseTestingUtility hbase = new HBaseTestingUtility();
	static HbaseUtil util;

	@BeforeClass
	public static void startHBase() throws Exception {
		// Port -1 turns off the master and region server web UIs, so they cannot clash with ports
		// already in use.
		hbase.getConfiguration().setInt("hbase.master.info.port", -1);
		hbase.getConfiguration().setInt("hbase.regionserver.info.port", -1);
		// Starts one ZooKeeper server on the fixed port, then the HBase cluster with one master
		// and one region server.
		hbase.startMiniZKCluster(1, 2181);
		hbase.startMiniHBaseCluster(1, 1);
		// family f keeps three versions of its int values, family s holds strings
		Table table = hbase.createTable(TableName.valueOf("v"), new byte[][] { Bytes.toBytes("f"), Bytes.toBytes("s") }, 3);
		// The values are stored as string bytes "1", "2" and "4" at timestamps 100, 200 and 300.
		// Because they are distinct powers of two, each sum shows which versions were read: all
		// three give 7, and the range 150..250 gives 2.
		table.put(Arrays.asList(put("f", "a", 100, "1"), put("f", "a", 200, "2"), put("f", "a", 300, "4"),
				put("s", "name", 100, "alice"), put("s", "city", 100, "hz")));
		table.close();
		// HbaseUtil is created only once the cluster is up and the seed data is written.
		util = new HbaseUtil();
	}

	@AfterClass
	public static void stopHBase() throws Exception {
		hbase.shutdownMiniCluster();
	}

	/**
	 * Every seeded cell goes to row r with an explicit timestamp, so the version reads do not
	 * depend on the clock.
	 */
	static Put put(String family, String column, long ts, String value) {
		return new Put(Bytes.toBytes("r")).addColumn(Bytes.toBytes(family), Bytes.toBytes(column), ts, Bytes.toBytes(value));
	}

	static HbaseDescriberObject describe(String family, String column, String rowKey) {
		HbaseDescriberObject describer = new HbaseDescriberObject();
		describer.setTableName("v");
		describer.setRowKey(rowKey);
		describer.setFamily(family);
		describer.setColumn(column);
		return describer;
	}

	@Test
	public void createAndDeleteTable() throws Exception {
		util.createTable("created", new String[] { "fm1" });
		assertTrue(hbase.getHBaseAdmin().tableExists(TableName.valueOf("created")));
		util.deleteTable("created");
		assertFalse(hbase.getHBaseAdmin().tableExists(TableName.valueOf("created")));
	}

	@Test
	public void insertReadAndDeleteRows() throws Exception {
		util.createTable("rows", new String[] { "fm1" });
		util.insertData("rows", Arrays.asList("x", "y", "z"));
		// insertData keys the rows 1, 2 and 3 in list order and stores each value under
		// fm1:feature, as the next line reads back.
		assertEquals(Arrays.asList("1", "2", "3"), util.getAllRowkey("rows"));
		assertEquals("y", Bytes.toString(util.getOneRecord("rows", "2").getValue(Bytes.toBytes("fm1"), Bytes.toBytes("feature"))));
		util.deleteRecord("rows", "1");
		assertEquals(2, util.getAllRecord("rows").size());
		assertEquals(Arrays.asList("2", "3"), util.getAllRowkey("rows"));
	}

	@Test
	public void columnReads() {
		assertEquals("alice", HbaseUtil.getResultByColumn(describe("s", "name", "r")));
		// A column absent from the row yields null rather than an exception.
		assertNull(HbaseUtil.getResultByColumn(describe("s", "none", "r")));
		HbaseFamilyColumn column = new HbaseFamilyColumn();
		column.setFamily("s");
		column.setColumn("city");
		HbaseBatchDescriberObject batch = new HbaseBatchDescriberObject();
		batch.setTableName("v");
		batch.setRowKey("r");
		HbaseFamilyColumn missing = new HbaseFamilyColumn();
		missing.setFamily("s");
		missing.setColumn("none");
		batch.setHbaseFamilyColumnList(Arrays.asList(column, missing));
		// One result comes back per requested pair, in request order, and the absent column keeps
		// a null value.
		List<HbaseFamilyColumn> values = HbaseUtil.getResultByColumns(batch);
		assertEquals(2, values.size());
		assertEquals("hz", values.get(0).getValue());
		assertNull(values.get(1).getValue());
	}

	@Test
	public void familyReadsOverVersions() {
		// A null column makes the reads cover the whole family f.
		HbaseDescriberObject numbers = describe("f", null, "r");
		assertEquals(Collections.singletonMap("a", 7), HbaseUtil.getResultByFamily(numbers));
		// getResultObjectByFamily maps each column to its versions keyed by timestamp, here 100L,
		// 200L and 300L.
		assertEquals(3, HbaseUtil.getResultObjectByFamily(numbers).get("a").size());
		assertEquals("4", HbaseUtil.getResultObjectByFamily(numbers).get("a").get(300L));
		// Narrowing to 150..250 leaves only the version at 200, whose value is 2.
		numbers.setStart(150);
		numbers.setEnd(250);
		assertEquals(Collections.singletonMap("a", 2), HbaseUtil.getResultByFamily(numbers));
		Map<String, String> strings = HbaseUtil.getAllResultByFamily(describe("s", null, "r"));
		assertEquals("alice", strings.get("name"));
		assertEquals("hz", strings.get("city"));
	}

	@Test
	public void keyExists() {
		assertTrue(HbaseUtil.isKeyExists(describe("f", null, "r")));
		// A missing row key gives false, not an exception.
		assertFalse(HbaseUtil.isKeyExists(describe("f", null, "missing")));
	}
}
