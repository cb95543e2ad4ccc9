/*
 * Prepares photos for display. getImageRotate turns a file's EXIF orientation into degrees.
 * setImage decodes a file downsampled toward a target width, then rotates it by a degree value
 * given as text, so a caller can pass getImageRotate's result as a string. Neither method keeps
 * state.
 */
package com.renlavex.babyworks.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片方向与按屏幕宽度解码
 */
public class DPIUtil {

	/**
	 * 从照片的EXIF信息读出需要旋转的角度：90、180、270，其他为0
	 */
	public static int getImageRotate(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				// Flipped and transposed orientations also land here and give 0.
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 解码图片（缩小到宽度不远超过屏幕宽度），按 rotate 度旋转后返回；无法解码时返回null。
	 * preview 为 true 时只用于显示，按 RGB_565 解码以节省内存。
	 */
	public static Bitmap setImage(String path, String rotate, int screenWidth,
			boolean preview) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels, so the sample size can be
		// picked before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		if (screenWidth > 0) {
			// The sample doubles while the halved width still reaches the screen width. For width
			// 4000 and screen 1080, 4000/2=2000 passes and 4000/4=1000 fails, so the sample is 2
			// and the decoded width is 2000.
			while (options.outWidth / (sampleSize * 2) >= screenWidth) {
				sampleSize *= 2;
			}
		}
		// Fresh options are needed because the first pass left inJustDecodeBounds set.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		if (preview) {
			options.inPreferredConfig = Bitmap.Config.RGB_565;
		}
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		int degrees = 0;
		if (rotate != null && rotate.trim().length() > 0) {
			try {
				degrees = Integer.parseInt(rotate.trim());
			} catch (NumberFormatException e) {
				degrees = 0;
			}
		}
		// Text that is not a number, or a multiple of 360, leaves the bitmap as decoded.
		if (degrees % 360 != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// createBitmap may hand back the same bitmap, and recycling it in that case would
			// destroy the result.
			if (rotated != bitmap) {
				bitmap.recycle();
			}
			bitmap = rotated;
		}
		return bitmap;
	}
}
