// Stand-in for the AndBase library: downloads an image URL on a worker thread and sets it on an ImageView on the main looper (loading, error and empty images as set).
package com.ab.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AbImageLoader {

	private static final ExecutorService sWorkers = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "AbImageLoader");
		t.setDaemon(true);
		return t;
	});
	// the URL each view waits for, so a recycled list row keeps only its latest image
	private final Map<ImageView, String> mWanted = new WeakHashMap<ImageView, String>();
	private int mMaxWidth;
	private int mMaxHeight;
	private int mLoadingImage;
	private int mErrorImage;
	private int mEmptyImage;

	public AbImageLoader(Context context) {
	}

	// a size <= 0 keeps the image's own size
	public void setMaxWidth(int maxWidth) {
		mMaxWidth = maxWidth;
	}

	public void setMaxHeight(int maxHeight) {
		mMaxHeight = maxHeight;
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void setErrorImage(int resId) {
		mErrorImage = resId;
	}

	public void setEmptyImage(int resId) {
		mEmptyImage = resId;
	}

	public void display(ImageView view, String url) {
		if (TextUtils.isEmpty(url)) {
			mWanted.remove(view);
			show(view, mEmptyImage);
			return;
		}
		mWanted.put(view, url);
		show(view, mLoadingImage);
		Handler handler = new Handler(Looper.getMainLooper());
		sWorkers.execute(() -> {
			Bitmap bitmap = null;
			try {
				bitmap = load(url);
			} catch (IOException | RuntimeException e) {
				Log.w("AbImageLoader", url + ": " + e);
			}
			Bitmap result = bitmap;
			handler.post(() -> {
				if (!url.equals(mWanted.get(view))) {
					return;
				}
				mWanted.remove(view);
				if (result != null) {
					view.setImageBitmap(result);
				} else {
					show(view, mErrorImage);
				}
			});
		});
	}

	private Bitmap load(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		if (conn.getResponseCode() / 100 != 2) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		byte[] data;
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			data = bytes.toByteArray();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (mMaxWidth > 0 && mMaxHeight > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= mMaxWidth && options.outHeight / (sample * 2) >= mMaxHeight) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static void show(ImageView view, int resId) {
		if (resId != 0) {
			view.setImageResource(resId);
		}
	}
}
