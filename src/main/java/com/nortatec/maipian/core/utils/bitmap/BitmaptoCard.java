/*
 * Writes a bitmap as a JPEG file at a given path, creating missing parent folders, and reports
 * success as a boolean instead of throwing.
 */
package com.nortatec.maipian.core.utils.bitmap;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存到存储卡
 */
public class BitmaptoCard {

	/**
	 * 以 JPEG 保存图片，必要时创建上级目录；成功返回 true
	 */
	public static boolean saveBmpToSd(String path, Bitmap bmp, int quality) {
		// Null path or bitmap returns false at once, with nothing created on disk.
		if (path == null || bmp == null) {
			return false;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		// A bare file name has no parent, so no folder is created for it.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality goes to Bitmap.compress, which accepts 0 to 100; the result of compress is
			// what the method returns.
			boolean ok = bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The stream is closed on every path, including after a failed compress or write.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
