/*
 * Collects column, operator and value triples and joins them with and into a where clause; an
 * empty list yields an empty string.
 */
package com.elvivio.boluojie.sqlite;

import java.util.ArrayList;

public class WhereClause {

	private ArrayList<WhereCondition> conditions = new ArrayList<WhereCondition>();

	public void addCondition(String _column, String _operator, String _value) {
		WhereCondition c = new WhereCondition(_column, _operator, _value);
		conditions.add(c);
	}
	
	public void clear()
	{
		conditions.clear();
	}

	public String toSql() {
		String sql = "";
		if (conditions.size() > 0) {
			StringBuilder s = new StringBuilder();
			s.append("where ");
			boolean needAnd = false;

			for (WhereCondition c : conditions) {
				if (needAnd) {
					s.append(" and ");
				} else {
					needAnd = true;
				}
				s.append(c.column).append(c.operator);
				// Column and operator are joined with no space, so addCondition("id","=","5")
				// gives id='5'. Every value is quoted with its quotes doubled, and a null value
				// becomes 'null'.
				s.append("'").append(String.valueOf(c.value).replace("'", "''")).append("'");
			}
			sql = s.toString();
		}

		return sql;
	}
}
