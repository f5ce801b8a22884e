/* Stand-in for xUtils 2 (not served by any registry reached here): a WHERE clause with bound values. */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<Object> bindArgs = new ArrayList<Object>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().and(columnName, op, value);
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		if (sql.length() > 0) {
			sql.append(" AND ");
		}
		sql.append(columnName);
		if (value == null && ("=".equals(op) || "!=".equals(op) || "<>".equals(op))) {
			sql.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
		} else {
			sql.append(' ').append(op).append(" ?");
			bindArgs.add(value);
		}
		return this;
	}

	public WhereBuilder and(WhereBuilder where) {
		if (where != null && where.sql.length() > 0) {
			sql.append(sql.length() > 0 ? " AND (" : "(").append(where.sql).append(')');
			bindArgs.addAll(where.bindArgs);
		}
		return this;
	}

	/** The values for the clause's "?" placeholders, in order. */
	public Object[] getBindArgs() {
		return bindArgs.toArray();
	}

	/** The clause without the WHERE keyword, empty when there is no condition. */
	@Override
	public String toString() {
		return sql.toString();
	}
}
