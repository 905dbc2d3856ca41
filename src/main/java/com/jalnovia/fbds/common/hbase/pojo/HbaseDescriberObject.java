/*
 * Plain bean for a read from one row: table, row key, family, column and a start/end timestamp
 * pair. start and end are primitive longs, so an unset range reads as 0 and 0. HbaseUtilTest
 * leaves column null for whole-family reads.
 */
package com.jalnovia.fbds.common.hbase.pojo;

/**
 * 单列查询描述：表名、rowkey、列簇、列及时间范围[start, end]
 */
public class HbaseDescriberObject {
	private String tableName;
	private String rowKey;
	private String family;
	private String column;
	private long start;
	private long end;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getRowKey() {
		return rowKey;
	}

	public void setRowKey(String rowKey) {
		this.rowKey = rowKey;
	}

	public String getFamily() {
		return family;
	}

	public void setFamily(String family) {
		this.family = family;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}
}
