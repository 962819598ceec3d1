/*
 * Generic data access contract for one entity type T, backed by the SQLiteOpenHelper that
 * getDbHelper exposes. It covers insert, lookup and deletion by int id, and update. It also offers
 * listing with no filter or with SQLiteDatabase.query-style clauses, raw SQL execution and
 * queries, an existence check, and raw queries returned as column-to-value maps.
 */
package com.student.base.db.dao;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.Map;

public interface BaseDao<T> {

	public SQLiteOpenHelper getDbHelper();
	
	public long insert(T entity);
	
	public T get(int idValue);
	
	public void delete(int idValue);
	
	public void delete(Integer... ids);
	
	public void update(T entity);

	public List<T> find();

	public List<T> find(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit);

	/**
	 * execSql
	 * 
	 * @param sql
	 * @param selectionArgs
	 */
	public void execSql(String sql, Object[] selectionArgs);
	
	public List<T> rawQuery(String sql, String[] selectionArgs);
	
	public boolean isExist(String selection, String [] selectionArgs);
	
	/**
	 * To map<column_name, column__value>
	 * @param  sql
	 * @param  selectionArgs
	 * @return list<map<String, String>>
	 */
	public List<Map<String, String>> query2MapList(String sql, String[] selectionArgs);
}
