/*
 * Bean pairing a family and column with a value. In HbaseUtilTest the value stays null when the
 * column is absent from the row.
 */
package com.jalnovia.fbds.common.hbase.pojo;

/**
 * 列簇、列及其值
 */
public class HbaseFamilyColumn {
	private String family;
	private String column;
	private String value;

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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
