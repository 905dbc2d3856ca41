/*
 * Plain bean naming a table, a row key and the family/column pairs to read from that row. The
 * setter stores the given list itself, so later changes to that list show through the getter.
 */
package com.jalnovia.fbds.common.hbase.pojo;

import java.util.List;

/**
 * 多列查询描述：表名、rowkey及要读取的列簇和列
 */
public class HbaseBatchDescriberObject {
	private String tableName;
	private String rowKey;
	private List<HbaseFamilyColumn> hbaseFamilyColumnList;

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

	public List<HbaseFamilyColumn> getHbaseFamilyColumnList() {
		return hbaseFamilyColumnList;
	}

	public void setHbaseFamilyColumnList(List<HbaseFamilyColumn> hbaseFamilyColumnList) {
		this.hbaseFamilyColumnList = hbaseFamilyColumnList;
	}
}
