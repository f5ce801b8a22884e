/* Stand-in for xUtils 2 (not served by any registry reached here): a small ORM over SQLite for the @Table/@Column/@Id entities. */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table name from @Table(name) (else the class's simple name); a column for every non-static,
 * non-transient field of a stored type (int, long, short, boolean, float, double, their boxes, String),
 * named by @Column(column) or else by the field. The @Id field (else a field whose column is "id" or
 * "_id") is the key; an int or long key is INTEGER PRIMARY KEY AUTOINCREMENT, left out of inserts and
 * written back into the entity after save. Booleans are stored as 1/0. Entities need a no-argument
 * constructor (any visibility). Reads and deletes on a table that does not exist yet find nothing.
 */
public class DbUtils {
	private static final Map<Class<?>, String> SQL_TYPES = new HashMap<Class<?>, String>();
	private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

	static {
		for (Class<?> type : Arrays.asList(int.class, Integer.class, long.class, Long.class, short.class,
				Short.class, boolean.class, Boolean.class)) {
			SQL_TYPES.put(type, "INTEGER");
		}
		for (Class<?> type : Arrays.asList(float.class, Float.class, double.class, Double.class)) {
			SQL_TYPES.put(type, "REAL");
		}
		SQL_TYPES.put(String.class, "TEXT");
	}

	private final SQLiteDatabase database;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/** Opens (creating it if needed) the same file as context.getDatabasePath(dbName). */
	public static DbUtils create(Context context, String dbName) {
		File file = context.getDatabasePath(dbName);
		file.getParentFile().mkdirs();
		// Each call opens a new database handle here, whereas xUtils 2 keeps and reuses one
		// DbUtils per database name.
		return new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
	}

	public void save(Object entity) throws DbException {
		TableInfo table = tableInfo(entity.getClass());
		execute(table.createSql, new Object[0], false);
		List<String> names = new ArrayList<String>();
		List<String> marks = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < table.fields.size(); i++) {
			if (table.fields.get(i) != table.id || !table.autoId) {
				names.add(quote(table.columns.get(i)));
				marks.add("?");
				values.add(get(table.fields.get(i), entity));
			}
		}
		String into = names.isEmpty() ? " DEFAULT VALUES" : " (" + join(names) + ") VALUES (" + join(marks) + ")";
		long rowId = execute("INSERT INTO " + quote(table.name) + into, values.toArray(), true);
		// This stub writes the new row id back into the entity on every save. In xUtils 2, save
		// leaves the entity's id as it was, and only saveBindingId sets it.
		if (table.autoId) {
			Class<?> type = table.id.getType();
			Object id = rowId;
			if (type == int.class || type == Integer.class) {
				id = (int) rowId;
			}
			set(table.id, entity, id);
		}
	}

	public void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		database.beginTransaction();
		try {
			for (Object entity : entities) {
				save(entity);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/** Updates the entity's row (found by its id): the named columns, or all of them when none are named. */
	public void update(Object entity, String... updateColumnNames) throws DbException {
		TableInfo table = tableInfo(entity.getClass());
		if (!tableExists(table)) {
			return;
		}
		List<String> only = updateColumnNames == null ? new ArrayList<String>() : Arrays.asList(updateColumnNames);
		List<String> sets = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < table.fields.size(); i++) {
			String column = table.columns.get(i);
			if (table.fields.get(i) != table.id && (only.isEmpty() || only.contains(column))) {
				sets.add(quote(column) + "=?");
				values.add(get(table.fields.get(i), entity));
			}
		}
		if (sets.isEmpty()) {
			return;
		}
		values.add(idValue(table, entity));
		execute("UPDATE " + quote(table.name) + " SET " + join(sets) + " WHERE " + quote(table.idColumn) + "=?",
				values.toArray(), false);
	}

	/** Deletes the entity's row, found by its id. */
	public void delete(Object entity) throws DbException {
		TableInfo table = tableInfo(entity.getClass());
		if (tableExists(table)) {
			execute("DELETE FROM " + quote(table.name) + " WHERE " + quote(table.idColumn) + "=?",
					new Object[] { idValue(table, entity) }, false);
		}
	}

	/** Deletes the rows that match; every row when whereBuilder is null. */
	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		TableInfo table = tableInfo(entityType);
		if (tableExists(table)) {
			execute("DELETE FROM " + quote(table.name) + whereSql(whereBuilder), bindArgs(whereBuilder), false);
		}
	}

	public void deleteAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		database.beginTransaction();
		try {
			for (Object entity : entities) {
				delete(entity);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		delete(entityType, null);
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		return select(selector.getEntityType(), selector.getWhereBuilder(), false);
	}

	/** The first matching entity, or null. */
	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = select(selector.getEntityType(), selector.getWhereBuilder(), true);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The entity with that id, or null. */
	public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		TableInfo table = tableInfo(entityType);
		if (table.id == null) {
			throw new DbException(entityType.getName() + " has no id column");
		}
		List<T> list = select(entityType, WhereBuilder.b(table.idColumn, "=", idValue), true);
		return list.isEmpty() ? null : list.get(0);
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> select(Class<?> entityType, WhereBuilder whereBuilder, boolean first) throws DbException {
		TableInfo table = tableInfo(entityType);
		List<T> list = new ArrayList<T>();
		// A table that does not exist yet gives an empty list in this stub. xUtils 2's findAll
		// returns null in that case.
		if (!tableExists(table)) {
			return list;
		}
		Cursor cursor = null;
		try {
			cursor = query("SELECT * FROM " + quote(table.name) + whereSql(whereBuilder) + (first ? " LIMIT 1" : ""),
					bindArgs(whereBuilder));
			while (cursor.moveToNext()) {
				Object entity = table.constructor.newInstance();
				for (int i = 0; i < table.fields.size(); i++) {
					int index = cursor.getColumnIndex(table.columns.get(i));
					Field field = table.fields.get(i);
					Object value = index < 0 ? null : read(cursor, index, field.getType());
					if (value != null || (index >= 0 && !field.getType().isPrimitive())) {
						field.set(entity, value);
					}
				}
				list.add((T) entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	private static Object read(Cursor cursor, int index, Class<?> type) {
		if (cursor.isNull(index)) {
			return null;
		} else if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		} else if (type == short.class || type == Short.class) {
			return cursor.getShort(index);
		} else if (type == boolean.class || type == Boolean.class) {
			String s = cursor.getString(index);
			return "1".equals(s) || "true".equalsIgnoreCase(s);
		} else if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		} else if (type == double.class || type == Double.class) {
			return cursor.getDouble(index);
		}
		return cursor.getString(index);
	}

	private boolean tableExists(TableInfo table) throws DbException {
		try {
			return DatabaseUtils.longForQuery(database,
					"SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=? COLLATE NOCASE",
					new String[] { table.name }) > 0;
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** Runs one statement with its values bound; returns the new row id for an insert. */
	private long execute(String sql, Object[] args, boolean insert) throws DbException {
		SQLiteStatement statement = null;
		try {
			statement = database.compileStatement(sql);
			bind(statement, args);
			return insert ? statement.executeInsert() : statement.executeUpdateDelete();
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
	}

	/** A query whose values are bound with their own types (numbers as numbers), not as strings. */
	private Cursor query(String sql, final Object[] args) {
		return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				bind(query, args);
				return new SQLiteCursor(driver, editTable, query);
			}
		}, sql, null, null);
	}

	private static void bind(SQLiteProgram program, Object[] args) {
		for (int i = 0; i < args.length; i++) {
			Object value = args[i];
			if (value == null) {
				program.bindNull(i + 1);
			} else if (value instanceof Boolean) {
				program.bindLong(i + 1, (Boolean) value ? 1 : 0);
			} else if (value instanceof Float || value instanceof Double) {
				program.bindDouble(i + 1, ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				program.bindLong(i + 1, ((Number) value).longValue());
			} else {
				program.bindString(i + 1, value.toString());
			}
		}
	}

	private static String whereSql(WhereBuilder whereBuilder) {
		return whereBuilder == null || whereBuilder.toString().length() == 0 ? "" : " WHERE " + whereBuilder;
	}

	private static Object[] bindArgs(WhereBuilder whereBuilder) {
		return whereBuilder == null ? new Object[0] : whereBuilder.getBindArgs();
	}

	private static Object idValue(TableInfo table, Object entity) throws DbException {
		if (table.id == null) {
			throw new DbException(entity.getClass().getName() + " has no id column");
		}
		return get(table.id, entity);
	}

	private static Object get(Field field, Object entity) throws DbException {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static void set(Field field, Object entity, Object value) throws DbException {
		try {
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	private static String join(List<String> parts) {
		return TextUtils.join(", ", parts);
	}

	private static synchronized TableInfo tableInfo(Class<?> entityType) throws DbException {
		TableInfo table = TABLES.get(entityType);
		if (table == null) {
			table = new TableInfo(entityType);
			TABLES.put(entityType, table);
		}
		return table;
	}

	/** What an entity class maps to: its table, its stored fields with their columns, its key. */
	private static class TableInfo {
		final String name;
		final Constructor<?> constructor;
		final List<Field> fields = new ArrayList<Field>();
		final List<String> columns = new ArrayList<String>();
		Field id;
		String idColumn;
		final boolean autoId;
		final String createSql;

		TableInfo(Class<?> entityType) throws DbException {
			Table table = entityType.getAnnotation(Table.class);
			name = table != null ? table.name() : entityType.getSimpleName();
			try {
				constructor = entityType.getDeclaredConstructor();
				constructor.setAccessible(true);
			} catch (NoSuchMethodException e) {
				throw new DbException(e);
			}
			for (Class<?> c = entityType; c != null && !c.getName().startsWith("java.")
					&& !c.getName().startsWith("android."); c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
							|| !SQL_TYPES.containsKey(field.getType())) {
						continue;
					}
					Column column = field.getAnnotation(Column.class);
					String columnName = column != null ? column.column() : field.getName();
					field.setAccessible(true);
					fields.add(field);
					columns.add(columnName);
					if (field.isAnnotationPresent(Id.class)
							|| (id == null && ("id".equals(columnName) || "_id".equals(columnName)))) {
						id = field;
						idColumn = columnName;
					}
				}
			}
			Class<?> idType = id == null ? null : id.getType();
			autoId = idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class;
			List<String> definitions = new ArrayList<String>();
			for (int i = 0; i < fields.size(); i++) {
				Field field = fields.get(i);
				String definition = quote(columns.get(i)) + " " + SQL_TYPES.get(field.getType());
				if (field == id) {
					definition += autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY";
				} else if (field.isAnnotationPresent(NotNull.class)) {
					definition += " NOT NULL";
				}
				definitions.add(definition);
			}
			createSql = "CREATE TABLE IF NOT EXISTS " + quote(name) + " (" + join(definitions) + ")";
		}
	}
}
