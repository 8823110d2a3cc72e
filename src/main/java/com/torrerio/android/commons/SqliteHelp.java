/*
 * Maps annotated bean classes to tables in one SQLite file on external storage, using reflection.
 * The constructor pairs each @Mark getter with its setter, index for index. open builds the table
 * from those getters on every call. toValues reads a bean into column strings, and toList fills
 * new beans from a cursor through the setters.
 */
package com.torrerio.android.commons;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 实体的SQLite存取：表名取@MarkTable，列取带@Mark的getter（及同名setter），主键列取@Primary。
 * 所有实例共用SD卡上应用目录中的一个数据库文件，每次操作打开并关闭连接。
 */
public class SqliteHelp<T> {
	private static final String DB_PATH = FileUtils.APP_ROOT + File.separator
			+ "cpmp.db";
	private Class<T> clazz;
	private String table;
	private String primary;
	private ArrayList<Method> getters = new ArrayList<Method>();
	private ArrayList<Method> setters = new ArrayList<Method>();

	/** context不需要：与SqliteHelp(Class)用同一个数据库 */
	public SqliteHelp(Context context, Class<T> clazz)
			throws NoSuchMethodException {
		this(clazz);
	}

	public SqliteHelp(Class<T> clazz) throws NoSuchMethodException {
		this.clazz = clazz;
		// The class must carry both annotations; if one is missing, getAnnotation gives null and
		// this line throws.
		table = clazz.getAnnotation(MarkTable.class).value();
		primary = clazz.getAnnotation(Primary.class).value();
		for (Method getter : clazz.getMethods()) {
			if (getter.isAnnotationPresent(Mark.class)) {
				getters.add(getter);
				// The setter name comes from the getter's name after its first three letters, for
				// example getTitle becomes setTitle, and it takes the getter's return type as its
				// parameter. If no such setter exists, this throws NoSuchMethodException.
				setters.add(clazz.getMethod("set" + getter.getName().substring(3),
						getter.getReturnType()));
			}
		}
	}

	/**
	 * where接在"select * from 表"之后，原样使用，须自带where关键字；无结果时为null
	 */
	public ArrayList<T> findByWhere(String where) throws IllegalAccessException,
			InstantiationException, ClassNotFoundException {
		SQLiteDatabase db = open();
		try {
			ArrayList<T> list = toList(db.rawQuery("select * from " + table + " " + where, null));
			return list.isEmpty() ? null : list;
		} finally {
			db.close();
		}
	}

	/** 无此主键时为null */
	public T findById(String id) throws IllegalAccessException,
			InstantiationException, ClassNotFoundException {
		SQLiteDatabase db = open();
		try {
			ArrayList<T> list = toList(db.query(table, null, primary + "=?",
					new String[] { id }, null, null, null));
			return list.isEmpty() ? null : list.get(0);
		} finally {
			db.close();
		}
	}

	public void create(T bean) throws IllegalAccessException,
			InvocationTargetException {
		SQLiteDatabase db = open();
		try {
			// insertOrThrow throws a SQLException when the row breaks a constraint, such as a
			// primary key that is already in the table.
			db.insertOrThrow(table, null, toValues(bean));
		} finally {
			db.close();
		}
	}

	/** 按主键更新 */
	public void update(T bean) throws FileNotFoundException,
			IllegalAccessException, InvocationTargetException {
		ContentValues values = toValues(bean);
		SQLiteDatabase db = open();
		try {
			// The key of the row to change is the bean's own primary column value, as read by
			// toValues.
			db.update(table, values, primary + "=?",
					new String[] { values.getAsString(primary) });
		} finally {
			db.close();
		}
	}

	public void delete(String id) throws FileNotFoundException {
		SQLiteDatabase db = open();
		try {
			db.delete(table, primary + "=?", new String[] { id });
		} finally {
			db.close();
		}
	}

	/** 每次操作自行关闭连接，这里无需再做什么 */
	public void close() {
	}

	/** 打开数据库，表不存在时建表 */
	private SQLiteDatabase open() {
		// The app folder is made first, because openOrCreateDatabase cannot create missing
		// folders.
		new File(DB_PATH).getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
		StringBuilder sql = new StringBuilder("create table if not exists "
				+ table + " (");
		for (int i = 0; i < getters.size(); i++) {
			String column = column(getters.get(i));
			sql.append(i == 0 ? "" : ", ").append(column);
			// For example, a String getter marked "id" and an int getter marked "age", with
			// primary "id", give "create table if not exists t (id text primary key, age
			// integer)". The columns follow the order in which getMethods lists the getters.
			sql.append(getters.get(i).getReturnType() == int.class ? " integer" : " text");
			sql.append(column.equals(primary) ? " primary key" : "");
		}
		db.execSQL(sql.append(")").toString());
		return db;
	}

	private ArrayList<T> toList(Cursor cursor) throws IllegalAccessException,
			InstantiationException {
		ArrayList<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				T bean = clazz.newInstance();
				for (int i = 0; i < getters.size(); i++) {
					int index = cursor.getColumnIndex(column(getters.get(i)));
					// int columns are read with getInt and boxed; reflection then unboxes the
					// Integer for an int setter.
					Object value = getters.get(i).getReturnType() == int.class ? Integer
							.valueOf(cursor.getInt(index)) : cursor.getString(index);
					try {
						setters.get(i).invoke(bean, value);
					} catch (InvocationTargetException e) {
						// An exception thrown by a setter itself is rethrown unchecked, with its
						// cause kept.
						throw new IllegalStateException(e.getCause());
					}
				}
				list.add(bean);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private ContentValues toValues(T bean) throws IllegalAccessException,
			InvocationTargetException {
		ContentValues values = new ContentValues();
		for (Method getter : getters) {
			Object value = getter.invoke(bean);
			// Every value is stored as text, and null as SQL NULL. SQLite's integer affinity turns
			// numeric text back into a number for int columns.
			values.put(column(getter), value == null ? null : value.toString());
		}
		return values;
	}

	private static String column(Method getter) {
		return getter.getAnnotation(Mark.class).value();
	}
}
