// Stand-in for the ahibernate library's BaseDaoImpl (a plain small replacement, written here).
package com.zenlenix.lk.ahibernate.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenlenix.lk.ahibernate.util.TableHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores entities of one annotated class in its table. The entity needs a no-arg constructor.
 */
public class BaseDaoImpl<T> {

	private SQLiteOpenHelper dbHelper;
	private Class<T> clazz;
	private String tableName;
	private List<Field> fields;
	private Field idField;
	private String idColumn;

	public BaseDaoImpl(SQLiteOpenHelper dbHelper, Class<T> clazz) {
		this.dbHelper = dbHelper;
		this.clazz = clazz;
		this.tableName = TableHelper.getTableName(clazz);
		this.fields = TableHelper.getColumnFields(clazz);
		this.idField = TableHelper.getIdField(clazz);
		this.idColumn = idField == null ? "rowid" : TableHelper.getColumnName(idField);
	}

	/**
	 * Inserts the entity; an int or long id of 0 is left out so SQLite assigns it. Returns the new
	 * row id, or -1 when the insert failed.
	 */
	public long insert(T entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields) {
				Object value = field.get(entity);
				if (field.equals(idField) && TableHelper.isAutoId(field)
						&& (value == null || ((Number) value).longValue() == 0)) {
					continue;
				}
				putValue(values, TableHelper.getColumnName(field), value);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// With no values at all, SQLite needs one column named to insert a row of NULLs.
		String nullColumnHack = values.size() == 0 && idField != null ? idColumn : null;
		return db.insert(tableName, nullColumnHack, values);
	}

	/**
	 * All rows, ordered by id ascending.
	 */
	public List<T> find() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query(tableName, null, null, null, null, null, idColumn + " ASC");
		List<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				list.add(fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * The row with this id, or null when there is none.
	 */
	public T get(int id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query(tableName, null, idColumn + " = ?",
				new String[] { String.valueOf(id) }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				return fromCursor(cursor);
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	public void delete(int id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(tableName, idColumn + " = ?", new String[] { String.valueOf(id) });
	}

	private static void putValue(ContentValues values, String column, Object value) {
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof Boolean) {
			values.put(column, ((Boolean) value).booleanValue() ? 1 : 0);
		} else if (value instanceof Integer || value instanceof Short
				|| value instanceof Byte) {
			values.put(column, ((Number) value).intValue());
		} else if (value instanceof Long) {
			values.put(column, (Long) value);
		} else if (value instanceof Double || value instanceof Float) {
			values.put(column, ((Number) value).doubleValue());
		} else {
			values.put(column, value.toString());
		}
	}

	private T fromCursor(Cursor cursor) {
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			T entity = constructor.newInstance();
			for (Field field : fields) {
				int index = cursor.getColumnIndex(TableHelper.getColumnName(field));
				if (index < 0) {
					continue;
				}
				Class<?> type = field.getType();
				if (cursor.isNull(index)) {
					if (!type.isPrimitive()) {
						field.set(entity, null);
					}
					continue;
				}
				if (type == int.class || type == Integer.class) {
					field.set(entity, cursor.getInt(index));
				} else if (type == long.class || type == Long.class) {
					field.set(entity, cursor.getLong(index));
				} else if (type == short.class || type == Short.class) {
					field.set(entity, cursor.getShort(index));
				} else if (type == byte.class || type == Byte.class) {
					field.set(entity, (byte) cursor.getInt(index));
				} else if (type == boolean.class || type == Boolean.class) {
					field.set(entity, cursor.getInt(index) != 0);
				} else if (type == double.class || type == Double.class) {
					field.set(entity, cursor.getDouble(index));
				} else if (type == float.class || type == Float.class) {
					field.set(entity, cursor.getFloat(index));
				} else {
					field.set(entity, cursor.getString(index));
				}
			}
			return entity;
		} catch (Exception e) {
			throw new RuntimeException("无法读取 " + clazz.getName(), e);
		}
	}
}
