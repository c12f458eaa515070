/*
 * Builds the set list of an SQLite update statement from named column items, kept in insertion
 * order with each name at most once; toSql emits no where clause.
 */
package com.elvivio.boluojie.sqlite;

import com.elvivio.boluojie.sqlite.SqlItem.keyType;

import java.util.ArrayList;

public class UpdateSql {

	private String tableName;
	private ArrayList<SqlItem> items = new ArrayList<SqlItem>();

	public UpdateSql(String _tableName) {
		tableName = _tableName;
	}

	public void setTableName(String _tableName) {
		tableName = _tableName;
	}
	
	public void clear()
	{
		items.clear();
	}

	public void addField(String _field) {
		if (findItem(_field)==null) {
			items.add(new SqlItem(_field));
		}
	}

	private SqlItem findItem(String _field) {
		for (SqlItem c : items) {
			if (_field.compareTo(c.field)==0) return c;
		}
		return null;
	}

	private void putItem(String _field, String _value, keyType _type) {
		SqlItem c = findItem(_field);
		if (c == null) {
			c = new SqlItem(_field, _value, _type);
			items.add(c);
		}
		else {
			c.value = _value;
			c.type = _type;
		}
	}
	
	private void setItemAt(int n, String _value, keyType _type) {
		// Positions out of range are ignored.
		if(n<0||n>=items.size()) return;
		SqlItem c = items.get(n);
		c.value = _value;
		c.type = _type;
	}

	public void putString(String _field, String _value) {
		putItem(_field, _value, keyType.DOT);
	}

	public void setStringAt(int n, String _value) {
		setItemAt(n, _value, keyType.DOT);
	}	
	
	public void putInt(String _field, int _value) {
		putItem(_field, String.valueOf(_value), keyType.NO_DOT);
	}

	public void setIntAt(int n, int _value) {
		setItemAt(n, String.valueOf(_value), keyType.NO_DOT);
	}
	
	public void putRaw(String _field, String _value) {
		putItem(_field, _value, keyType.NO_DOT);
	}

	public void setRawAt(int n, String _value) {
		setItemAt(n, _value, keyType.NO_DOT);
	}

	public String toSql() {
		StringBuilder SQL = new StringBuilder();
		SQL.append("update ").append(tableName).append(" set ");
		// needDot starts true so that the first item gets no leading comma and every later item
		// does.
		boolean needDot = true;

		for (SqlItem c : items) {
			if (needDot) {
				needDot = false;
			} else {
				SQL.append(",");
			}
			SQL.append(c.field).append('=');
			// Example: putString("name","O'Neil") then putInt("age",3) on t give update t set
			// name='O''Neil',age=3 with a trailing space. A null value is written unquoted as
			// null.
			if (c.type == keyType.DOT && c.value != null)
				SQL.append("'").append(c.value != null ? c.value.replace("'", "''") : null).append("'");
			else
				SQL.append(c.value);
		}

		// The trailing space separates the set list from any text appended to the returned string.
		SQL.append(' ');		
		return SQL.toString();
	}
}
