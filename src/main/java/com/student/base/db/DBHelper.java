/*
 * Gives the base helper a fixed database name, version 3 and the entity classes. Those classes
 * come from a one-time scan of the APK for a fixed bean package, done in the static block at class
 * load.
 */
package com.student.base.db;

import android.content.Context;

import com.student.base.db.base.MyDBHelper;
import com.student.base.util.ClassesUtils;

import java.util.List;

public class DBHelper extends MyDBHelper {
	private static final String pkgName = "com.student.workspace.base.bean";

	private static final String DBNAME = "kdy_student.db";
	private static final int DBVERSION = 3;
	private static Class<?>[] clazz = null;
	static {//添加所有Entity的Class至Class[] clazz
		List<Class<?>> tClassesList = ClassesUtils.getApkClasses(pkgName);
		clazz = new Class<?>[tClassesList.size()];
		tClassesList.toArray(clazz);
	}

	public DBHelper(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz);
	}

}
