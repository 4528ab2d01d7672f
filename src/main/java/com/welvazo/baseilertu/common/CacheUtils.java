/*
 * Process-wide bitmap memory cache shared by ImageLoader, LoadImageTask and ImageUtils, keyed by
 * URL or by a caller's own key.
 */
package com.welvazo.baseilertu.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

public class CacheUtils {
	/**
	 * The limit is 8 MiB counted in bytes by sizeOf: a 600x600 ARGB_8888 bitmap takes 1,440,000
	 * bytes, so five fit before the least recently used is evicted.
	 */
	private static final LruCache<String, Bitmap> memCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	public static Bitmap getBitmapFromMemCache(String key) {
		return memCache.get(key);
	}

	// The cached bitmap, else the drawable decoded and cached under the key
	public static Bitmap getBitmapFromMemCache(String key, Context context, int resId) {
		Bitmap bitmap = memCache.get(key);
		if (bitmap == null) {
			// decodeResource can give null, which addBitmapToMemCache skips, so null is returned
			// and nothing is cached.
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			addBitmapToMemCache(key, bitmap);
		}
		return bitmap;
	}

	public static void addBitmapToMemCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			memCache.put(key, bitmap);
		}
	}
}
