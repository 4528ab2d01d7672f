/*
 * Each call records the URL last asked for that view. A cache hit is shown at once; otherwise the
 * default image shows while LoadImageTask downloads and caches the bitmap.
 */
package com.welvazo.baseilertu.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

// Shows the image of a URL in an ImageView: the default image meanwhile and on failure, memory cached
public class ImageLoader {
	private final int defaultImage;
	/**
	 * Weak keys let the map drop views nothing else holds; the value is the latest URL requested
	 * for each view.
	 */
	private final Map<ImageView, String> views = new WeakHashMap<ImageView, String>();

	public ImageLoader(Context context, int defaultImage) {
		this.defaultImage = defaultImage;
	}

	public void displayImage(final ImageView imageView, final String url) {
		views.put(imageView, url);
		Bitmap bitmap = CacheUtils.getBitmapFromMemCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(defaultImage);
		new LoadImageTask() {
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// The view may show another row's image by now
				if (bitmap != null && url.equals(views.get(imageView))) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.execute(url);
	}
}
