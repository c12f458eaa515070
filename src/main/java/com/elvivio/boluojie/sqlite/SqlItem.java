/*
 * Holds one column name with its text value and a type flag; DOT values are quoted when InsertSql
 * and UpdateSql build SQL.
 */
package com.elvivio.boluojie.sqlite;

public class SqlItem {
	public enum keyType {
		DOT, NO_DOT,
	};

	public String field;
	public String value;
	public keyType type;

	public SqlItem(String _field) {
		this.field = _field;
		this.type = keyType.DOT;
	}

	public SqlItem(String _field, String _value, keyType _type) {
		this.field = _field;
		this.value = _value;
		this.type = _type;
	}
}
