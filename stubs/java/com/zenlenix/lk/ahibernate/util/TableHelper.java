// Stand-in for the ahibernate library's table mapping helper (a plain small replacement, written here).
package com.zenlenix.lk.ahibernate.util;

import com.zenlenix.lk.ahibernate.annotation.Column;
import com.zenlenix.lk.ahibernate.annotation.Id;
import com.zenlenix.lk.ahibernate.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the annotations of an entity class: its table, its stored fields and their SQL types.
 */
public class TableHelper {

	private TableHelper() {
	}

	/**
	 * The @Table name, else the class's simple name.
	 */
	public static String getTableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		if (table != null && table.name().length() > 0) {
			return table.name();
		}
		return clazz.getSimpleName();
	}

	/**
	 * Every field carrying @Column or @Id (superclass fields first), made accessible.
	 */
	public static List<Field> getColumnFields(Class<?> clazz) {
		List<Class<?>> chain = new ArrayList<Class<?>>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			chain.add(0, c);
		}
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c : chain) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Column.class)
						|| field.isAnnotationPresent(Id.class)) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	/**
	 * The @Id field, or null when the entity has none.
	 */
	public static Field getIdField(Class<?> clazz) {
		for (Field field : getColumnFields(clazz)) {
			if (field.isAnnotationPresent(Id.class)) {
				return field;
			}
		}
		return null;
	}

	public static String getColumnName(Field field) {
		Column column = field.getAnnotation(Column.class);
		if (column != null && column.name().length() > 0) {
			return column.name();
		}
		return field.getName();
	}

	/**
	 * True for an int or long id, which SQLite assigns itself.
	 */
	public static boolean isAutoId(Field field) {
		Class<?> type = field.getType();
		return field.isAnnotationPresent(Id.class)
				&& (type == int.class || type == Integer.class
						|| type == long.class || type == Long.class);
	}

	public static String getSqlType(Field field) {
		Column column = field.getAnnotation(Column.class);
		if (column != null && column.type().length() > 0) {
			return column.type();
		}
		Class<?> type = field.getType();
		if (type == int.class || type == Integer.class || type == long.class
				|| type == Long.class || type == short.class || type == Short.class
				|| type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == double.class || type == Double.class || type == float.class
				|| type == Float.class) {
			return "REAL";
		}
		if (type == String.class) {
			return "TEXT";
		}
		throw new IllegalArgumentException("不支持的字段类型: " + field);
	}

	public static String getCreateTableSql(Class<?> clazz) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sql.append(getTableName(clazz)).append(" (");
		boolean first = true;
		for (Field field : getColumnFields(clazz)) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(getColumnName(field)).append(' ');
			if (isAutoId(field)) {
				sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
			} else {
				sql.append(getSqlType(field));
				if (field.isAnnotationPresent(Id.class)) {
					sql.append(" PRIMARY KEY");
				}
			}
		}
		sql.append(")");
		return sql.toString();
	}

	public static String getDropTableSql(Class<?> clazz) {
		return "DROP TABLE IF EXISTS " + getTableName(clazz);
	}
}
