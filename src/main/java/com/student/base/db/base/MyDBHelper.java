/*
 * Builds SQLite tables from annotated model classes: each class maps to a table named by @Table or
 * by its simple class name, and each @Column field becomes one column. onCreate creates every
 * table in the array, and onUpgrade drops them and recreates them. getTableName is public and
 * static so BaseDaoImpl resolves the same names.
 */
package com.student.base.db.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.student.base.db.anno.Column;
import com.student.base.db.anno.Id;
import com.student.base.db.anno.Table;

import java.lang.reflect.Field;

/**
 * 按实体类的 @Table/@Column/@Id 注解建表，升级时删表重建
 */
public class MyDBHelper extends SQLiteOpenHelper {
	/**
	 * Model classes whose tables this helper creates and drops, handled in array order.
	 */
	private Class<?>[] modelClasses;

	public MyDBHelper(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion, Class<?>[] modelClasses) {
		super(context, databaseName, factory, databaseVersion);
		this.modelClasses = modelClasses;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> clazz : modelClasses) {
			db.execSQL(getCreateSql(clazz));
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> clazz : modelClasses) {
			// Every table is dropped before any is recreated, so all rows in the model tables are
			// lost when the version changes.
			db.execSQL("DROP TABLE IF EXISTS " + getTableName(clazz));
		}
		onCreate(db);
	}

	public static String getTableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		return table != null ? table.name() : clazz.getSimpleName();
	}

	private static String getCreateSql(Class<?> clazz) {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(getTableName(clazz)).append(" (");
		boolean first = true;
		for (Field field : clazz.getDeclaredFields()) {
			Column column = field.getAnnotation(Column.class);
			if (column == null)
				continue;
			if (!first)
				sb.append(", ");
			first = false;
			sb.append(column.name());
			if (field.isAnnotationPresent(Id.class)) {
				sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			} else {
				sb.append(' ').append(getColumnType(field, column));
			}
		}
		return sb.append(")").toString();
	}

	private static String getColumnType(Field field, Column column) {
		if (column.type().length() > 0)
			return column.type();
		Class<?> type = field.getType();
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class)
			return "INTEGER";
		if (type == double.class || type == Double.class)
			return "REAL";
		return "TEXT";
	}
}
