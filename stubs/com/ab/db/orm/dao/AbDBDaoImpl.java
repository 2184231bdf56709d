// Stand-in for the AndBase library: a DAO over SQLite mapping rows to objects of an entity class by its @Column fields (by reflection).
package com.ab.db.orm.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ab.db.orm.AbDBHelper;
import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AbDBDaoImpl<T> {

	private final SQLiteOpenHelper mHelper;
	private final Class<T> mClazz;
	private final String mTable;
	private final List<Field> mColumns;
	private String mIdColumn;
	private Field mIdField;
	private SQLiteDatabase mDb;

	public AbDBDaoImpl(SQLiteOpenHelper helper, Class<T> clazz) {
		mHelper = helper;
		mClazz = clazz;
		mTable = AbDBHelper.tableName(clazz);
		mColumns = AbDBHelper.columns(clazz);
		for (Field f : mColumns) {
			if (f.isAnnotationPresent(Id.class)) {
				mIdField = f;
				mIdColumn = f.getAnnotation(Column.class).name();
			}
		}
	}

	public void startReadableDatabase() {
		mDb = mHelper.getReadableDatabase();
	}

	public void startWritableDatabase(boolean transaction) {
		mDb = mHelper.getWritableDatabase();
		if (transaction) {
			mDb.beginTransaction();
		}
	}

	public void closeDatabase() {
		if (mDb != null && mDb.inTransaction()) {
			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		}
		mHelper.close();
		mDb = null;
	}

	public List<T> rawQuery(String sql, String[] selectionArgs, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		List<Field> fields = clazz == mClazz ? mColumns : AbDBHelper.columns(clazz);
		Cursor cursor = db().rawQuery(sql, selectionArgs);
		try {
			while (cursor.moveToNext()) {
				list.add(read(cursor, clazz, fields));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public T queryOne(int id) {
		List<T> list = rawQuery("SELECT * FROM " + mTable + " WHERE " + mIdColumn + " = ?",
				new String[] { String.valueOf(id) }, mClazz);
		return list.isEmpty() ? null : list.get(0);
	}

	public long insert(T entity) {
		return db().insert(mTable, null, values(entity));
	}

	public long[] insertList(List<T> entities) {
		long[] ids = new long[entities.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = insert(entities.get(i));
		}
		return ids;
	}

	public int update(T entity) {
		try {
			return db().update(mTable, values(entity), mIdColumn + " = ?", new String[] { String.valueOf(mIdField.get(entity)) });
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public int delete(int id) {
		return db().delete(mTable, mIdColumn + " = ?", new String[] { String.valueOf(id) });
	}

	private SQLiteDatabase db() {
		if (mDb == null) {
			mDb = mHelper.getWritableDatabase();
		}
		return mDb;
	}

	// every column but the @Id one
	private ContentValues values(T entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : mColumns) {
				if (f.isAnnotationPresent(Id.class)) {
					continue;
				}
				String name = f.getAnnotation(Column.class).name();
				Object v = f.get(entity);
				if (v == null) {
					values.putNull(name);
				} else if (v instanceof Integer || v instanceof Long) {
					values.put(name, ((Number) v).longValue());
				} else if (v instanceof Double) {
					values.put(name, (Double) v);
				} else {
					values.put(name, v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private static <E> E read(Cursor cursor, Class<E> clazz, List<Field> fields) {
		try {
			Constructor<E> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			E entity = constructor.newInstance();
			for (Field f : fields) {
				int i = cursor.getColumnIndex(f.getAnnotation(Column.class).name());
				if (i < 0 || cursor.isNull(i)) {
					continue;
				}
				Class<?> t = f.getType();
				if (t == int.class || t == Integer.class) {
					f.set(entity, cursor.getInt(i));
				} else if (t == long.class || t == Long.class) {
					f.set(entity, cursor.getLong(i));
				} else if (t == double.class || t == Double.class) {
					f.set(entity, cursor.getDouble(i));
				} else {
					f.set(entity, cursor.getString(i));
				}
			}
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
