/*
 * Reads and manages HBase tables through one connection and one admin client, both created once in
 * a static block from a ZooKeeper quorum property. The static read methods take a describer object
 * carrying the table, row key, family, column and optional time range. Each opens a table from the
 * shared connection, closes it through try-with-resources, and logs and swallows any error. They
 * return null when the row is absent and otherwise a value, list or map. The instance methods
 * create or delete tables, fetch or scan rows, delete a row and bulk-insert with buffered puts.
 */
package com.jalnovia.fbds.common.hbase;

import com.jalnovia.fbds.common.hbase.pojo.HbaseBatchDescriberObject;
import com.jalnovia.fbds.common.hbase.pojo.HbaseDescriberObject;
import com.jalnovia.fbds.common.hbase.pojo.HbaseFamilyColumn;
import com.jalnovia.fbds.common.property.PropertyLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellUtil;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HBaseAdmin;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HConnectionManager;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.util.Bytes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HbaseUtil {
	static Logger logger = LoggerFactory.getLogger(HbaseUtil.class);
	/**
	 * Shared by every call; both stay null if creation failed, and then each static read fails
	 * inside its try, is logged, and returns its fallback.
	 */
	static HBaseAdmin admin = null;
	static HConnection hConnection = null;
	static {
	   // The quorum comes from the api.hbase.zk property; an IOException is only printed, which
	   // leaves both fields null.
	   Configuration config = HBaseConfiguration.create();
	   config.set("hbase.zookeeper.quorum",PropertyLoader.getString("api.hbase.zk"));
	   try {
		   admin = new HBaseAdmin(config);
		   hConnection = HConnectionManager.createConnection(config);  
	   } catch (IOException e) {
		   e.printStackTrace();
	   }
	}
    public static void main(String[] args) {
        HbaseDescriberObject hbaseDescriberObject = new HbaseDescriberObject();
        hbaseDescriberObject.setRowKey("203.0.113.10");
        hbaseDescriberObject.setTableName("userinfo");
        // Prints true when the static block failed to create the connection.
        System.out.println(hConnection == null);
    }
    
    /**
     * Calling this only triggers class initialization, which runs the static block.
     */
    public static void init() {
    }
    
    /**
     * 根据列获取单个值
     * @param hbaseDescriberObject
     * @return
     */
    public static String getResultByColumn(HbaseDescriberObject hbaseDescriberObject){
        String value = null;
        // A table handle is taken per call and closed when the try ends.
        try (HTableInterface htableInterface = hConnection.getTable(hbaseDescriberObject.getTableName())) {
            Get get =  new Get(Bytes.toBytes(hbaseDescriberObject.getRowKey()));
            get.addColumn(Bytes.toBytes(hbaseDescriberObject.getFamily()), Bytes.toBytes(hbaseDescriberObject.getColumn()));
            Result result =  htableInterface.get(get);
            
            // Returns null when the Get matches nothing, before the value is read; without this
            // check new String would receive a null array.
            if(!htableInterface.exists(get)) {
                return null;
            }
            // Decodes with the platform default charset, whereas Bytes.toString, used by the other
            // readers, decodes UTF-8.
            value =  new String(result.getValue(Bytes.toBytes(hbaseDescriberObject.getFamily()), Bytes.toBytes(hbaseDescriberObject.getColumn())));
        } catch (Exception e) {
            // Any failure, including a missing table, is logged and leaves value null.
            logger.error("hbase getResultByColumn error",e);
        }
        return value;
    }
    
    /**
     * 根据列获取多个值
     * @param hbaseBatchDescriberObject
     * @return
     */
    public static List<HbaseFamilyColumn> getResultByColumns(HbaseBatchDescriberObject hbaseBatchDescriberObject){
    	// Stays null on error or when the row has none of the columns; otherwise it holds one
    	// entry per requested column.
    	List<HbaseFamilyColumn> valueList = null;
        try (HTableInterface htableInterface = hConnection.getTable(hbaseBatchDescriberObject.getTableName())) {
            Get get =  new Get(Bytes.toBytes(hbaseBatchDescriberObject.getRowKey()));
            // All requested columns are fetched in a single Get.
            for(HbaseFamilyColumn hbaseFamilyColumn : hbaseBatchDescriberObject.getHbaseFamilyColumnList()) {
            	get.addColumn(Bytes.toBytes(hbaseFamilyColumn.getFamily()), Bytes.toBytes(hbaseFamilyColumn.getColumn()));
            }
            Result result =  htableInterface.get(get);
            
            if(!htableInterface.exists(get)) {
                return null;
            }
            valueList = new ArrayList<HbaseFamilyColumn>();
            // Output follows request order and copies each family and column, so a caller can
            // match values to its own list by position.
            for(HbaseFamilyColumn hbaseFamilyColumn : hbaseBatchDescriberObject.getHbaseFamilyColumnList()){
            	get.addColumn(Bytes.toBytes(hbaseFamilyColumn.getFamily()), Bytes.toBytes(hbaseFamilyColumn.getColumn()));
            	HbaseFamilyColumn hbaseFamilyColumnValue = new HbaseFamilyColumn();
            	// A column that the row does not hold gets a null value.
            	String value = Bytes.toString(result.getValue(Bytes.toBytes(hbaseFamilyColumn.getFamily()), Bytes.toBytes(hbaseFamilyColumn.getColumn())));
            	hbaseFamilyColumnValue.setFamily(hbaseFamilyColumn.getFamily());
            	hbaseFamilyColumnValue.setColumn(hbaseFamilyColumn.getColumn());
            	hbaseFamilyColumnValue.setValue(value);
            	valueList.add(hbaseFamilyColumnValue);
            }
        } catch (Exception e) {
            logger.error("hbase getResultByColumn error",e);
        }
        return valueList;
    }
    
    /**
     * 根据列簇获取列名及列值
     * @param hbaseDescriberObject
     * @return
     */
    public static Map<String, Integer> getResultByFamily(HbaseDescriberObject hbaseDescriberObject){
        // Maps each qualifier to the sum of its integer values over all returned versions; null is
        // returned only for an absent row.
        Map<String, Integer> resultMap =  new HashMap<String,Integer>();
        boolean useRange = false;
        try (HTableInterface htableInterface = hConnection.getTable(hbaseDescriberObject.getTableName())) {//根据表名获取表
            Get get =  new Get(Bytes.toBytes(hbaseDescriberObject.getRowKey()));//根据rowkey查询
            // All versions are fetched, so values add up across versions: versions "3" and "4" of
            // column a give a=7.
            get.setMaxVersions();
            // A zero in either bound means no time range is applied, and every version counts.
            if(hbaseDescriberObject.getStart() != 0 && hbaseDescriberObject.getEnd() != 0) {
                get.setTimeRange(hbaseDescriberObject.getStart(), hbaseDescriberObject.getEnd());
                useRange = true;
            }
            
            get.addFamily(Bytes.toBytes(hbaseDescriberObject.getFamily()));
            Result result =  htableInterface.get(get);
            
            if(!htableInterface.exists(get)) {
                return null;
            }
            Cell[] cells = result.rawCells();
            for (Cell cell:cells) {
                long timestamp = cell.getTimestamp();
                // With a range set, cells outside start..end inclusive are skipped; for example,
                // with start=100 and end=200, a cell at 150 is kept and one at 250 is not.
                if(useRange && !(timestamp >= hbaseDescriberObject.getStart() && timestamp <= hbaseDescriberObject.getEnd()))
                    continue;
                String qualifier = Bytes.toString(CellUtil.cloneQualifier(cell));
                // Every value must parse as an int; a non-numeric cell throws
                // NumberFormatException, which is caught below, and the partly filled map is
                // returned.
                int value = Integer.parseInt(Bytes.toString(CellUtil.cloneValue(cell)));
                if(resultMap.containsKey(qualifier)) {
                    // The sum uses int arithmetic, so it wraps past Integer.MAX_VALUE.
                    resultMap.put(qualifier, resultMap.get(qualifier) + value);
                } else {
                    resultMap.put(qualifier, value);
                }
            }
        } catch (Exception e) {
            logger.error("hbase getResultByFamily error",e);
        }
        return resultMap;
    }

    /**
     * Returns, for each qualifier in the family, a map from cell timestamp to string value over
     * all versions, with the same zero-means-unbounded time range rule as getResultByFamily.
     * Unlike that method, it applies no client-side timestamp filter. It returns null for an
     * absent row, and on error returns the entries filled so far.
     */
    public static Map<String,Map<Long, String>> getResultObjectByFamily(HbaseDescriberObject hbaseDescriberObject){
        Map<String,Map<Long, String>> resultMap =  new HashMap<String,Map<Long, String>>();
        try (HTableInterface htableInterface = hConnection.getTable(hbaseDescriberObject.getTableName())) {//根据表名获取表
            Get get =  new Get(Bytes.toBytes(hbaseDescriberObject.getRowKey()));//根据rowkey查询
            get.setMaxVersions();
            if(hbaseDescriberObject.getStart() != 0 && hbaseDescriberObject.getEnd() != 0) {
                get.setTimeRange(hbaseDescriberObject.getStart(), hbaseDescriberObject.getEnd());
            }

            get.addFamily(Bytes.toBytes(hbaseDescriberObject.getFamily()));
            Result result =  htableInterface.get(get);

            if(!htableInterface.exists(get)) {
                return null;
            }
            Cell[] cells = result.rawCells();

            for (Cell cell:cells) {
                long timestamp = cell.getTimestamp();
                String qualifier = Bytes.toString(CellUtil.cloneQualifier(cell));
                String value = Bytes.toString(CellUtil.cloneValue(cell));
                Map<Long, String> timestampValueMap;
                // The first cell for a qualifier creates its inner map, and later versions add to
                // it.
                if(resultMap.containsKey(qualifier)) {
                    timestampValueMap = resultMap.get(qualifier);
                    timestampValueMap.put(timestamp, value);
                    resultMap.put(qualifier, timestampValueMap);
                } else {
                    timestampValueMap = new HashMap<Long, String>();
                    timestampValueMap.put(timestamp, value);
                    resultMap.put(qualifier, timestampValueMap);
                }
            }

        } catch (Exception e) {
            logger.error("hbase getResultObjectByFamily error",e);
        }
        return resultMap;
    }

    /**
     * 根据列簇获取列名及列值-只涉及字符串
     * @param hbaseDescriberObject
     * @return
     */
    public static Map<String, String> getAllResultByFamily(HbaseDescriberObject hbaseDescriberObject){
        // Without setMaxVersions only the newest version of each column is returned, so each
        // qualifier maps to one string, decoded as UTF-8.
        Map<String, String> resultMap =  new HashMap<String,String>();
        try (HTableInterface htableInterface = hConnection.getTable(hbaseDescriberObject.getTableName())) {//根据表名获取表
            Get get =  new Get(Bytes.toBytes(hbaseDescriberObject.getRowKey()));//根据rowkey查询
            get.addFamily(Bytes.toBytes(hbaseDescriberObject.getFamily()));
            Result result =  htableInterface.get(get);

            if(!htableInterface.exists(get)) {
                return null;
            }
            Cell[] cells = result.rawCells();
            for (Cell cell:cells) {
                String qualifier = Bytes.toString(CellUtil.cloneQualifier(cell));
                String value = Bytes.toString(CellUtil.cloneValue(cell));
                resultMap.put(qualifier, value);
            }
        } catch (Exception e) {
            logger.error("hbase getResultAllByFamily error",e);
        }
        return resultMap;
    }
    
    /**
     * 判断Key是否存在
     * @param hbaseDescriberObject
     * @return
     */
    public static boolean isKeyExists(HbaseDescriberObject hbaseDescriberObject){
        try (HTableInterface htableInterface = hConnection.getTable(hbaseDescriberObject.getTableName())) {
            Get get =  new Get(Bytes.toBytes(hbaseDescriberObject.getRowKey()));
            
            // A Get carrying only the row key checks for the row in any family.
            return htableInterface.exists(get);
        } catch (Exception e) {
            logger.error("hbase isKeyExists error",e);
        } 
        // Errors also give false, so false means either absent or failed.
        return false;
    }

  

    //创建表
    public void createTable(String tableName,String[] colFamilies) {
  
        try {
            TableName table = TableName.valueOf(tableName);
            if(admin.tableExists(tableName)) {
                System.out.println("表"+tableName +" 已经存在!");
            } else {
                HTableDescriptor dsc = new HTableDescriptor(table);
                for(String colFamily : colFamilies) {
                    HColumnDescriptor family = new HColumnDescriptor(colFamily);
                    dsc.addFamily(family);
                }
                admin.createTable(dsc);
                System.out.println("创建表成功"+tableName);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    //删除表
    public void deleteTable(String tableName) throws IOException {
        if(admin.tableExists(tableName)) {
            // HBase requires a table to be disabled before it can be deleted, so this order
            // matters.
            admin.disableTable(tableName);
            admin.deleteTable(tableName);
            System.out.println("删除表"+tableName+"成功!");
        } else  {
            System.out.println("Table"+tableName+" Not Exists !");
        }
    }
    
    /**
     * 获取单行数据
     * @param tableName
     * @param rowkey
     * @return
     */
    public Result getOneRecord(String tableName,String rowkey) {
        // Prints the elapsed milliseconds. The row key is encoded with the platform default
        // charset, and the method returns null if the fetch throws IOException.
        long start = System.currentTimeMillis();
        Result rs = null;
        try (HTableInterface htableInterface = hConnection.getTable(tableName)) {
            Get get = new Get(rowkey.getBytes());
            rs =  htableInterface.get(get);
        } catch (IOException e) {
            e.printStackTrace();
        }

        System.out.println("耗时"+(System.currentTimeMillis()-start)+"毫秒!");
        return rs;
    }
    
    //获取所有的rowkey
    public List<String> getAllRowkey(String tableName) throws IOException {
        // A default Scan reads the whole table into memory; row keys are decoded as UTF-8 and
        // IOException reaches the caller.
        Scan scan = new Scan();
        try (HTableInterface htableInterface = hConnection.getTable(tableName); ResultScanner scanner = htableInterface.getScanner(scan)) {
            List<String> list = new ArrayList<String>();

            for(Result r : scanner ) {
                list.add(Bytes.toString(r.getRow()));
            }
            return list;
        }
    }
    
    //获取所有数据
    public List<Result> getAllRecord(String tableName) throws IOException {
        // Like getAllRowkey, but it keeps whole Results and prints each row key while scanning.
        Scan scan = new Scan();
        try (HTableInterface htableInterface = hConnection.getTable(tableName); ResultScanner scanner = htableInterface.getScanner(scan)) {
            List<Result>  list = new ArrayList<Result>();

            for(Result r : scanner) {
                System.out.println(Bytes.toString(r.getRow()));
                list.add(r);
            }
            return list;
        }
    }
  
    
    //删除行
    public void deleteRecord(String tableName,String rowkey) {
        try (HTableInterface htableInterface = hConnection.getTable(tableName)) {
            // A Delete with only the row key removes the whole row in every family.
            Delete del = new Delete(rowkey.getBytes());
            htableInterface.delete(del);
            System.out.println("删除行成功");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    
    //插入数据
    public void insertData(String tableName, List<String> list) {
        // Writes list item i to row key i+1, as text, in column fm1:feature, so each call reuses
        // keys from "1" and adds new cells to the same rows.
        HTableInterface htableInterface = null;
        try {
            htableInterface = hConnection.getTable(tableName);
            // Auto-flush is off, so puts are buffered on the client until flushCommits.
            htableInterface.setAutoFlush(false,true);
            int count = 0;
            long start = System.currentTimeMillis();
            for(int i = 0 ; i < list.size() ; i++ ) {
                Put put = new Put(Bytes.toBytes(i + 1 + ""));
                put.add("fm1".getBytes(), "feature".getBytes(), Bytes.toBytes(list.get(i)));
                htableInterface.put(put);
                // count is 0 on the first put, so it flushes at once, resets and becomes 1; it
                // next reaches 10000 at list index 10000. Flushes therefore follow puts 1, 10001,
                // 20001 and so on.
                if(count % 10000 == 0) {
                    htableInterface.flushCommits();
                    count = 0;
                }
                count ++;
            }
            System.out.println("插入"+list.size()+"条记录,耗时："+(System.currentTimeMillis()-start)+"毫秒!");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The final flush sends whatever is still buffered before the handle closes, and it
            // runs even after an error.
            try {
                if(htableInterface != null) {
                    htableInterface.flushCommits();
                    htableInterface.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
