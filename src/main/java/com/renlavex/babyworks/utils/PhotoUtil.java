/*
 * Drives photo capture and cropping through other apps. The caller passes a camera file to
 * doCropPhoto, or a gallery result to doPhotoCrop, to launch a square crop. It then hands the
 * crop's result intent to doPickedPhoto to get a file path. Request codes 3 and 4 tell the caller
 * which crop came back. Saved photos go under PHOTO_DIR, and hasSDCard lets a caller check storage
 * first.
 */
package com.renlavex.babyworks.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照、选图与裁剪。
 * 请求码：1 拍照，2 相册，3 相册图片裁剪的结果，4 拍照图片裁剪的结果。
 */
public class PhotoUtil {

	/** 拍照的照片存放目录 */
	public static final File PHOTO_DIR = RenlavexSettings.PHOTO_DIR;

	/** 相册图片裁剪的请求码 */
	public static final int PHOTO_PICKED_CROP = 3;
	/** 拍照图片裁剪的请求码 */
	public static final int CAMERA_CROP = 4;

	private static final int CROP_SIZE = 200;

	/**
	 * 是否有SD卡，没有时提示
	 */
	public static boolean hasSDCard(Context context) {
		// The toast is shown here when storage is missing, so callers only need to stop on false.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return true;
		}
		Toast.makeText(context, "没有SD卡", Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * 用当前时间生成照片文件名
	 */
	public static String getGeneratedPhotoFileName() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.US);
		// Names have one-second resolution: two photos in the same second get the same name, and
		// the later write overwrites the earlier file.
		return "IMG_" + format.format(new Date()) + ".jpg";
	}

	/**
	 * 裁剪拍好的照片，结果以请求码4返回
	 */
	public static void doCropPhoto(Activity activity, File file) {
		if (file == null) {
			return;
		}
		startCrop(activity, Uri.fromFile(file), CAMERA_CROP);
	}

	/**
	 * 裁剪相册选出的图片，结果以请求码3返回
	 */
	public static void doPhotoCrop(Activity activity, Intent data) {
		if (data == null || data.getData() == null) {
			return;
		}
		startCrop(activity, data.getData(), PHOTO_PICKED_CROP);
	}

	private static void startCrop(Activity activity, Uri uri, int requestCode) {
		// Whatever installed app answers this action does the crop. When no app answers, the catch
		// below shows a toast and no result ever arrives.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// A 1:1 aspect with equal outputX and outputY gives a square CROP_SIZE by CROP_SIZE image.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_SIZE);
		intent.putExtra("outputY", CROP_SIZE);
		// Asks the cropper to put the bitmap in the result's "data" extra, which doPickedPhoto
		// checks first.
		intent.putExtra("return-data", true);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有找到裁剪图片的程序", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * 取裁剪结果的图片路径：带回的图片存到 PHOTO_DIR 下；否则是文件Uri时取其路径；都不是返回null
	 */
	public static String doPickedPhoto(Intent data) {
		if (data == null) {
			return null;
		}
		Object extra = data.getParcelableExtra("data");
		// A returned bitmap is saved as a full-quality JPEG under a new name; without one, the
		// result's Uri is used instead.
		if (extra instanceof Bitmap) {
			Bitmap bitmap = (Bitmap) extra;
			// The folder is created if needed; if that fails, the FileOutputStream below raises
			// the IOException that returns null.
			PHOTO_DIR.mkdirs();
			File file = new File(PHOTO_DIR, getGeneratedPhotoFileName());
			OutputStream out = null;
			try {
				out = new BufferedOutputStream(new FileOutputStream(file));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				return file.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		Uri uri = data.getData();
		// Only file: Uris map to a path; a content: Uri gives null.
		if (uri != null && "file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}
}
