package com.elvivio.boluojie.sqlite;

/**
 * One "column operator 'value'" term of a WhereClause.
 */
public class WhereCondition {
	public String column;
	public String operator;
	public String value;

	public WhereCondition(String _column, String _operator, String _value) {
		this.column = _column;
		this.operator = _operator;
		this.value = _value;
	}
}
