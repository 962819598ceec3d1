/*
 * Generic reflection-based DAO. The constructor reads the entity class from the subclass's type
 * argument, caches its @Column fields and finds the @Id column, and every later query or write
 * maps fields to columns by those names. Writes go through toValues and reads through toList, and
 * both loop over the same cached field list. Each call opens the database from the shared helper.
 */
package com.student.base.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.student.base.db.anno.Column;
import com.student.base.db.anno.Id;
import com.student.base.db.base.MyDBHelper;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BaseDao 的通用实现：实体类取自子类的泛型参数，字段按 @Column 名映射
 */
public abstract class BaseDaoImpl<T> implements BaseDao<T> {
	private SQLiteOpenHelper dbHelper;
	private Class<T> clazz;
	private String tableName;
	private String idColumn = "_id";
	private List<Field> columns = new ArrayList<Field>();

	@SuppressWarnings("unchecked")
	public BaseDaoImpl(SQLiteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
		// Requires a direct subclass that fixes T, such as class XDao extends BaseDaoImpl<X>;
		// otherwise the generic superclass is not a ParameterizedType and the cast throws.
		this.clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];
		this.tableName = MyDBHelper.getTableName(clazz);
		for (Field field : clazz.getDeclaredFields()) {
			Column column = field.getAnnotation(Column.class);
			if (column == null)
				continue;
			field.setAccessible(true);
			columns.add(field);
			if (field.isAnnotationPresent(Id.class))
				idColumn = column.name();
		}
	}

	@Override
	public SQLiteOpenHelper getDbHelper() {
		return dbHelper;
	}

	@Override
	public long insert(T entity) {
		// Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails; an id of
		// null or 0 is left out so SQLite assigns one.
		return dbHelper.getWritableDatabase().insert(tableName, null, toValues(entity, true));
	}

	@Override
	public T get(int idValue) {
		// Reuses find with a bound id parameter and returns the first match, or null when no row
		// has that id.
		List<T> list = find(null, idColumn + " = ?", new String[] { idValue + "" }, null, null, null, null);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public void delete(int idValue) {
		dbHelper.getWritableDatabase().delete(tableName, idColumn + " = ?", new String[] { idValue + "" });
	}

	@Override
	public void delete(Integer... ids) {
		// Each id issues its own delete statement rather than one combined statement.
		for (Integer id : ids) {
			delete(id.intValue());
		}
	}

	@Override
	public void update(T entity) {
		try {
			// The WHERE value comes from the @Id field, which toValues leaves out for updates, so
			// the key itself never changes; an entity with no @Id field makes getIdField throw
			// IllegalStateException, which this catch does not handle.
			Field idField = getIdField();
			dbHelper.getWritableDatabase().update(tableName, toValues(entity, false),
					idColumn + " = ?", new String[] { String.valueOf(idField.get(entity)) });
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<T> find() {
		// Every row of the table, in the order SQLite returns them.
		return find(null, null, null, null, null, null, null);
	}

	@Override
	public List<T> find(String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		// The columns parameter shadows the field of the same name and is the projection passed to
		// SQLite; null selects every column, which toList then matches to fields by name.
		Cursor cursor = dbHelper.getReadableDatabase().query(tableName, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
		return toList(cursor);
	}

	/**
	 * 第一条记录，没有时为 null
	 */
	public T findFirst() {
		// Orders by the id column ascending with limit 1, so the row with the smallest id is
		// returned.
		List<T> list = find(null, null, null, null, null, idColumn + " asc", "1");
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public void execSql(String sql, Object[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Null args choose the overload without bindings.
		if (selectionArgs == null)
			db.execSQL(sql);
		else
			db.execSQL(sql, selectionArgs);
	}

	@Override
	public List<T> rawQuery(String sql, String[] selectionArgs) {
		// Result columns are matched to entity fields by name, so the SQL should select the
		// @Column names or aliases equal to them; fields with no matching column keep their
		// default values.
		return toList(dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs));
	}

	@Override
	public boolean isExist(String selection, String[] selectionArgs) {
		// Selects only the id column with limit 1, so existence comes down to whether the cursor
		// has a first row.
		Cursor cursor = dbHelper.getReadableDatabase().query(tableName, new String[] { idColumn },
				selection, selectionArgs, null, null, null, "1");
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	@Override
	public List<Map<String, String>> query2MapList(String sql, String[] selectionArgs) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
		try {
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				for (String name : cursor.getColumnNames()) {
					// Every value is read as text through getString, numbers included.
					map.put(name, cursor.getString(cursor.getColumnIndex(name)));
				}
				list.add(map);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Linear search over the cached fields, repeated on each update.
	 */
	private Field getIdField() {
		for (Field field : columns) {
			if (field.isAnnotationPresent(Id.class))
				return field;
		}
		throw new IllegalStateException(clazz.getName() + " has no @Id");
	}

	/**
	 * 实体转 ContentValues；主键不写入更新，插入时为 0 则由数据库生成
	 */
	private ContentValues toValues(T entity, boolean forInsert) {
		// Fields are written in cached order under their @Column names.
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns) {
				String name = field.getAnnotation(Column.class).name();
				Object value = field.get(entity);
				if (field.isAnnotationPresent(Id.class)) {
					// The id is skipped on every update, and on insert when it is null or 0 so
					// AUTOINCREMENT assigns it; a nonzero id on insert is written as given. The
					// Number cast expects a numeric @Id field.
					if (!forInsert || value == null || ((Number) value).longValue() == 0)
						continue;
				}
				// Integer, Long and Double keep their SQLite types, and null becomes SQL NULL; any
				// other value, Boolean or Float included, is stored as its toString text.
				if (value == null)
					values.putNull(name);
				else if (value instanceof Integer)
					values.put(name, (Integer) value);
				else if (value instanceof Long)
					values.put(name, (Long) value);
				else if (value instanceof Double)
					values.put(name, (Double) value);
				else
					values.put(name, value.toString());
			}
		} catch (IllegalAccessException e) {
			// An access failure is only logged, and the values gathered before it are returned.
			e.printStackTrace();
		}
		return values;
	}

	private List<T> toList(Cursor cursor) {
		List<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				// Needs a no-argument constructor that newInstance can reach. Any exception here
				// or while setting a field ends the loop; it is logged, and the rows built so far
				// are returned.
				T entity = clazz.newInstance();
				for (Field field : columns) {
					int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
					// A column missing from the result set, or holding NULL, leaves the field at
					// its constructor default.
					if (index < 0 || cursor.isNull(index))
						continue;
					Class<?> type = field.getType();
					// The field's declared type picks the cursor getter; any type other than int,
					// long, double or their wrappers receives the column as a String.
					if (type == int.class || type == Integer.class)
						field.set(entity, cursor.getInt(index));
					else if (type == long.class || type == Long.class)
						field.set(entity, cursor.getLong(index));
					else if (type == double.class || type == Double.class)
						field.set(entity, cursor.getDouble(index));
					else
						field.set(entity, cursor.getString(index));
				}
				list.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed here for every read path, find and rawQuery included.
			cursor.close();
		}
		return list;
	}
}
