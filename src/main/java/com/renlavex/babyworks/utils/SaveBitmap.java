/*
 * Loads an image through DPIUtil.setImage, shrinks it to at most 600 pixels wide, and writes it as
 * a JPEG with a random UUID name into its own album folder on external storage. It returns that
 * file's path, or null when saveFile throws IOException.
 */
package com.renlavex.babyworks.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class SaveBitmap {
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/youcai/";

	public static String WriteFileEx(String path, String orientation, int mScreenWidth) {

		Bitmap bitmap = DPIUtil.setImage(path, orientation, mScreenWidth, false);

		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();
		float scaleWidth = 0;
		float scaleHeight = 0;
		// 宽度超过600时按比例缩小到600
		if (bmpWidth < 600) {
			scaleWidth = bmpWidth;
			scaleHeight = bmpHeight;
		} else {
			scaleWidth = 600;
			// Integer arithmetic keeps the aspect ratio: 1000×750 becomes 600×(750*600/1000)=450,
			// with the quotient truncated.
			scaleHeight = bmpHeight * 600 / bmpWidth;
		}

		System.out.println("scaleWidth :" + scaleWidth);
		System.out.println("scaleHeight :" + scaleHeight);
		Bitmap bmp = Bitmap.createScaledBitmap(bitmap, (int) scaleWidth,
				(int) scaleHeight, false);

		String myImageFile = UUID.randomUUID().toString() + ".jpg";
		try {
			saveFile(bmp, myImageFile);
		} catch (IOException e) {
			e.printStackTrace();
			// No file was written.
			return null;
		}

		return ALBUM_PATH + myImageFile;

	}

	/**
	 * Creates the album folder if needed and closes the stream in finally even when compression
	 * throws; quality 100 is the highest JPEG setting.
	 */
	public static void saveFile(Bitmap bm, String fileName) throws IOException {
		File dirFile = new File(ALBUM_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File myCaptureFile = new File(ALBUM_PATH + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} finally {
			bos.close();
		}
	}

}
