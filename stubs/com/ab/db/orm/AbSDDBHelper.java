// Stand-in for the AndBase library: an AbDBHelper whose database file lies in a folder of external storage (made when missing).
package com.ab.db.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.os.Environment;

import java.io.File;

public class AbSDDBHelper extends AbDBHelper {

	public AbSDDBHelper(Context context, String folderPath, String name, CursorFactory factory, int version,
			Class<?>[] classes) {
		super(context, databaseFile(folderPath, name), factory, version, classes);
	}

	private static String databaseFile(String folderPath, String name) {
		File folder = new File(Environment.getExternalStorageDirectory(), folderPath);
		folder.mkdirs();
		return new File(folder, name).getAbsolutePath();
	}
}
