/*
 * Downloads one URL into a bitmap on a background thread and caches it under that URL, so
 * ImageLoader later finds it in memory; subclasses handle the result in onPostExecute.
 */
package com.welvazo.baseilertu.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

// Downloads the image of the URL; null when there is none
public class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

	@Override
	protected Bitmap doInBackground(String... urls) {
		if (urls[0] == null || urls[0].equals("")) {
			return null;
		}
		try {
			InputStream in = new URL(urls[0]).openStream();
			// decodeStream returns null for data that is not an image, and that null is returned
			// without caching.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			CacheUtils.addBitmapToMemCache(urls[0], bitmap);
			return bitmap;
		} catch (Exception e) {
			Log.e("LoadImageTask", "image not loaded: " + urls[0], e);
			return null;
		}
	}
}
