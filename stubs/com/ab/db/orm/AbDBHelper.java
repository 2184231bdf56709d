// Stand-in for the AndBase library: an SQLiteOpenHelper that creates one table per @Table class from its @Column fields (inherited ones included) and recreates them on upgrade.
package com.ab.db.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AbDBHelper extends SQLiteOpenHelper {

	private final Class<?>[] mClasses;

	public AbDBHelper(Context context, String name, CursorFactory factory, int version, Class<?>[] classes) {
		super(context, name, factory, version);
		mClasses = classes;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> clazz : mClasses) {
			StringBuilder sql = new StringBuilder();
			for (Field f : columns(clazz)) {
				sql.append(sql.length() == 0 ? "" : ", ").append(f.getAnnotation(Column.class).name()).append(' ')
						.append(f.isAnnotationPresent(Id.class) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType()));
			}
			db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName(clazz) + " (" + sql + ")");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> clazz : mClasses) {
			db.execSQL("DROP TABLE IF EXISTS " + tableName(clazz));
		}
		onCreate(db);
	}

	public static String tableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		return table != null ? table.name() : clazz.getSimpleName();
	}

	/** The @Column fields of the class and its superclasses, made accessible. */
	public static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(Column.class)) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	private static String sqlType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class) {
			return "INTEGER";
		}
		return type == double.class || type == Double.class ? "REAL" : "TEXT";
	}
}
