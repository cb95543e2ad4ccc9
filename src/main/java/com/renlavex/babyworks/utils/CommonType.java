/*
 * Persists login fields to the private "USER" preferences and shows avatar images. setImgAvatar
 * sends a path starting with "/" straight to the shared ImageLoader. Any other string is
 * downloaded on a new thread into the photo directory, and handlerI then displays the saved file
 * on the main thread. The handler reads the static loader that setImgAvatar assigns before
 * starting the download.
 */
package com.renlavex.babyworks.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.renlavex.babyworks.imgloading.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CommonType {
	
	private static ImageLoader mImageLoader;
	
	private static AsyncLoacalImageLoader asyncLoacalImageLoader = new AsyncLoacalImageLoader();
	
	/**
	 * 保存用户登录信息到SharedPreferences
	 * 
	 * @param activity
	 * @param nicename
	 * @param email
	 * @param password
	 * @param avatar_url
	 * @param uid
	 * @param mobile
	 * @param homeId
	 * @param familyName
	 */
	public static void setLoginInfo(Activity activity, String nicename,
			String email, String password, String avatar_url, String uid,
			String mobile, String homeId, String familyName) {
		// commit writes the values synchronously before the method returns.
		SharedPreferences setting = activity.getSharedPreferences("USER", Context.MODE_PRIVATE);
		SharedPreferences.Editor se = setting.edit();
		se.putString("STRING_USERNAME", nicename);
		se.putString("EMAIL", email);
		se.putString("PASSWORD", password);
		se.putString("AVATAR_URL", avatar_url);
		se.putString("STR_UID", uid);
		se.putString("MOBILE", mobile);
		se.putString("HOME", homeId);
		se.putString("STR_FAMLIYNAME", familyName);
		se.commit();
	}
	
	public static void setImgAvatar(Context context, String avatarUrl, ImageView ivAvatar){
		mImageLoader = ImageLoader.getInstance(context);
		System.out.println("avatarUrl :" + avatarUrl);
		if(avatarUrl.substring(0, 1).equals("/")){
			mImageLoader.displayImage(avatarUrl, ivAvatar);
		}else{
			// 开启线程加载网络图片
			getMsg(avatarUrl, ivAvatar);
		}
		
	}
	
	/**
	 * Bound to the main looper so displayImage touches the view on the UI thread; what 0 carries a
	 * list of [file path, ImageView] in that order, and other codes are ignored.
	 */
	static Handler handlerI = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				List<Object> list = (List<Object>) msg.obj;
				String filePath = (String) list.get(0);
				ImageView ivAvatar =(ImageView) list.get(1);

				mImageLoader.displayImage(filePath, ivAvatar);
				
				break;

			}
		}
	};
	/**
	 * Each call starts its own thread and saves under a datetime-based name; on IOException
	 * nothing is posted, so the view keeps its current image.
	 */
	private static void getMsg(final String url, final ImageView ivAvatar) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 将图片保存
				try {
					String filepath = CommonUtil.saveURLToFile(
							RenlavexSettings.PHOTO_FILE_PATH  + CommonUtil.getFileNameByDatetime(), url);
					Message msg = new Message();
					msg.what = 0;
					List<Object> list = new ArrayList<Object>();
					list.add(filepath);
					list.add(ivAvatar);
					msg.obj = list;
					handlerI.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	
	
	
	
	/**
	 * Decodes with a sample size of 3, so each dimension is reduced and the bitmap uses much less
	 * memory than a full decode.
	 */
	public static Bitmap solveOOM(String path){
		BitmapFactory.Options options=new BitmapFactory.Options();
        options.inSampleSize=3;
		Bitmap bitmap= BitmapFactory.decodeFile(path, options);
		return bitmap;
	}
	

}
