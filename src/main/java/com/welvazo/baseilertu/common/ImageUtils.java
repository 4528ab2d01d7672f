/*
 * Photo helpers. showImageOptions starts the camera or the gallery and cropImage sends a file to a
 * crop activity; their results come back to the activity's onActivityResult under REQUEST_CAMERA,
 * REQUEST_GALLERY and REQUEST_CROP. The other methods decode, cache, scale and round bitmaps and
 * compose map markers. copyStream also serves the text reads in DbHandler and RequestTask.
 */
package com.welvazo.baseilertu.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

import com.welvazo.baseilertu.AppConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {
	/**
	 * These differ from each other and from Permissions.REQUEST_CAMERA (80), so one activity can
	 * tell the results apart.
	 */
	public static final int REQUEST_CAMERA = 77;
	public static final int REQUEST_GALLERY = 78;
	public static final int REQUEST_CROP = 79;

	public static RoundedBitmapDrawable getRoundedBitmap(Context context, Bitmap bitmap) {
		RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
		// setCircular clips to a circle whose diameter is the bitmap's shorter side.
		drawable.setCircular(true);
		return drawable;
	}

	public static File getTempFile(Context context) {
		// The current time in milliseconds in the name gives each photo its own file, kept in the
		// app's cache directory.
		return new File(context.getCacheDir(), "photo_" + System.currentTimeMillis() + ".png");
	}

	// Camera or gallery; the camera writes its photo to the uri
	public static void showImageOptions(final Activity activity, AlertDialog alertDialog, final Uri uri) {
		new AlertDialog.Builder(activity).setItems(new String[]{"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					// Lets the camera app write to the uri passed in.
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					activity.startActivityForResult(intent, REQUEST_CAMERA);
				} else {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					activity.startActivityForResult(intent, REQUEST_GALLERY);
				}
			}
		}).show();
	}

	// Crops the file in place to a 600x600 square
	public static void cropImage(Activity activity, File file) {
		Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(activity, AppConstants.FILE_PROVIDER_AUTHORITY, file) : Uri.fromFile(file);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// The crop app reads and writes the same uri, so its output overwrites the input file.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * Neither stream is closed here; callers close them.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}

	public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
		// Passing true smooths the scaling with bilinear filtering.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	// The cached image of the key, else the image file of the path
	public static Bitmap getBitmap(String key, String path) {
		Bitmap bitmap = CacheUtils.getBitmapFromMemCache(key);
		// decodeFile can return null for an unreadable image, and the cache ignores null.
		if (bitmap == null && path != null && new File(path).isFile()) {
			bitmap = BitmapFactory.decodeFile(path);
			CacheUtils.addBitmapToMemCache(key, bitmap);
		}
		return bitmap;
	}

	// The marker with the avatar drawn into its head
	public static Bitmap getMarker(Bitmap marker, Bitmap avatar) {
		// The marker is copied because it may be immutable, and Canvas needs a mutable bitmap.
		Bitmap result = marker.copy(Bitmap.Config.ARGB_8888, true);
		// For example, a 96 px wide marker gives inset 12 and a box from 12 to 84 on both axes.
		// The bottom edge uses the width too, so the avatar is scaled into a square at the top of
		// the marker.
		int inset = result.getWidth() / 8;
		new Canvas(result).drawBitmap(avatar, null,
				new Rect(inset, inset, result.getWidth() - inset, result.getWidth() - inset), null);
		return result;
	}
}
