/*
 * Lets a signed-in user edit their nickname, space name, mobile number, home area and avatar, then
 * saves them to the server and to local preferences. onCreate builds the area-picker popup and
 * binds the form. It then starts a background load of the area tree, whose adapters are attached
 * when handler receives message 2. onResume fills the form from the USER preferences, preferring
 * text stashed by onPause, and shows the avatar from a picked photo, a local path or a download. A
 * picked photo reaches tmpPhotoFilePath through onActivityResult. Saving sends it and the fields
 * on a worker thread and reports back through handler, which on success stores the login info and
 * closes the screen.
 */
package com.renlavex.babyworks.ui.infocenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.renlavex.babywork.common.web.HttpPostPic;
import com.renlavex.babyworks.R;
import com.renlavex.babyworks.base.Area;
import com.renlavex.babyworks.base.Cookie;
import com.renlavex.babyworks.base.User;
import com.renlavex.babyworks.imgloading.ImageLoader;
import com.renlavex.babyworks.model.MyApplication;
import com.renlavex.babyworks.ui.login.UmengActivity;
import com.renlavex.babyworks.utils.CommonType;
import com.renlavex.babyworks.utils.CommonUtil;
import com.renlavex.babyworks.utils.RenlavexSettings;
import com.renlavex.babyworks.utils.Logger;
import com.renlavex.babyworks.utils.PhotoUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.NameValuePair;

//修改用户信息
public class InfoUserActivity extends UmengActivity implements OnWheelChangedListener, View.OnClickListener {
	
	private Button btnSave;//保存按钮
	/*用户名称*/
	private EditText etName;
	/*所在地*/
	private Button btnCity;
	/*空间名称*/
	private EditText etKongjianName;
	/*手机号码*/
	private EditText etMobile;
	/*头像*/
	private ImageView ivAvatar;
	
	private Context context;
	
	/** 存放头像的本地路径*/
	private String tmpPhotoFilePath;
	/** 用于保存拍照图片的文件 */
	protected File mCurrentPhotoFile;
	/*用户基本属性*/
	private String niceName, email, avatarUrl, mobile, homeId,
			uid,pwd,familyName;

	private View view;
	/**
	 * Area picker popup, built once in initPopupWindow; btn_city toggles it, and both popup
	 * buttons only close it.
	 */
	private PopupWindow pop_clockdialog;
	private User user;
	
	private ArrayWheelAdapter<String> provinceAdapter;
	/**
	 * Province list from Area.getAreaArrayList; cityArray and districtArray hold the children of
	 * the currently selected province and city, so wheel indexes map straight into them.
	 */
	private ArrayList<Area> provinceArray;
	private WheelView provinceWheel;
	private ArrayWheelAdapter<String> cityAdapter;
	private ArrayList<Area> cityArray;
	private WheelView cityWheel;
	private ArrayWheelAdapter<String> districtAdapter;
	private ArrayList<Area> districtArray;
	private WheelView districtWheel;
	private Button city_back, city_finish;
	
	/**
	 * Area last chosen through the wheels; null until a wheel changes, in which case save keeps
	 * the homeId read from preferences.
	 */
	private Area districtArea;
	/**
	 * onResume shows these in preference to the stored values, so edits survive leaving the
	 * screen, for example to pick a photo.
	 */
	private String mNiceName, mFamilyName, mMobile;// 保存昵称，空间名称，手机号码
	private ImageLoader mImageLoader;
	/**
	 * Created by showProgress on each save; it stays null until the first save.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_info);
		
		MyApplication.getInstance().addActivity(this);
		
		context = this;
		user = new User(context);
		
		mImageLoader = ImageLoader.getInstance(context);
		
		// initPopupWindow and setView run before initElements because message 2 from its thread
		// uses the wheels and btnCity they assign.
		initPopupWindow();
		setView();
		initElements();
	}
	
	/**
	 * 设置控件，及相关事件
	 */
	private void setView(){
		ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnCity = (Button) findViewById(R.id.btn_city);
		etName = (EditText) findViewById(R.id.et_name);
		etMobile = (EditText) findViewById(R.id.et_mobile);
		etKongjianName = (EditText) findViewById(R.id.et_kongjian_name);
		
		ivAvatar.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnCity.setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
		}

	@Override
	protected void onResume() {
		super.onResume();
		
		// mNiceName, mMobile and mFamilyName are null before the first onPause; here they only
		// serve as defaults when a key is missing.
		SharedPreferences preferences = InfoUserActivity.this.getSharedPreferences("USER", Context.MODE_PRIVATE);
		email = preferences.getString("EMAIL", "");
		niceName = preferences.getString("STRING_USERNAME", mNiceName);
		avatarUrl = preferences.getString("AVATAR_URL", tmpPhotoFilePath);
		mobile = preferences.getString("MOBILE", mMobile);
		homeId = preferences.getString("HOME", "");
		uid = preferences.getString("STR_UID", "");
		pwd = preferences.getString("PASSWORD", "");
		familyName = preferences.getString("STR_FAMLIYNAME", mFamilyName);
		
		if(mNiceName != null && !mNiceName.equals("")){
			etName.setText(mNiceName);
		}else{
			etName.setText(niceName);
		}
		if(mMobile != null && !mMobile.equals("")){
			etMobile.setText(mMobile);
		}else{
			etMobile.setText(mobile);
		}
		if(mFamilyName != null && !mFamilyName.equals("")){
			etKongjianName.setText(mFamilyName);
		}else{
			// A stored family name of "0" is replaced with the nickname plus 的空间, e.g. nickname
			// Tom gives Tom的空间.
			if (familyName.equals("0")) {
				familyName = etName.getText()+"的空间";
			}
			etKongjianName.setText(familyName);
		}
		// A photo chosen in this session wins; onActivityResult runs before onResume on return, so
		// a new crop shows at once.
		if(tmpPhotoFilePath != null && !tmpPhotoFilePath.equals("")){
			ivAvatar.setImageDrawable(Drawable.createFromPath(tmpPhotoFilePath));
		}else if(avatarUrl != null && !avatarUrl.equals("")){//url为空不进行操作
			// A value starting with / is a local path, which save stores here, and is shown
			// through ImageLoader; anything else is treated as a URL and downloaded by getMsg.
			if(avatarUrl.substring(0, 1).equals("/")){
				mImageLoader.displayImage(avatarUrl, ivAvatar);
			}else{
				getMsg(avatarUrl);
			}
		}else if (User.isLogin(InfoUserActivity.this)) {
			if(avatarUrl != null && avatarUrl.length() > 0){
				getMsg(avatarUrl);
			}
		}
		
	}
	
	@Override
	protected void onPause() {
		// Stash the typed text so the next onResume restores it instead of the stored values.
		mNiceName = etName.getText().toString();
		mFamilyName = etKongjianName.getText().toString();
		mMobile = etMobile.getText().toString();
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismiss a save dialog that may still be showing when the activity goes away.
		dismissProgress();
	}
	
	// 下载头像到本地后显示
	private void getMsg(final String url){
		// Make sure the photo directory exists before the worker thread writes into it.
		File dirFile = new File(RenlavexSettings.PHOTO_FILE_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Downloads into a file named from the current date and time under
					// PHOTO_FILE_PATH and returns its path; on IOException nothing is posted and
					// the current image stays.
					String filepath = CommonUtil.saveURLToFile(RenlavexSettings.PHOTO_FILE_PATH + CommonUtil.getFileNameByDatetime(), url);
					Message msg =new Message();
					msg.what =0;
					msg.obj = filepath;
					handlerI.sendMessage(msg);
				}catch(IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	/**
	 * Built with the activity on the main thread, so download results arrive there and may touch
	 * ivAvatar; what 0 carries the saved file path.
	 */
	Handler handlerI = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String filePath = (String) msg.obj;
				if (filePath != null && !filePath.equals("")) {
					ivAvatar.setImageDrawable(Drawable.createFromPath(filePath));
					ivAvatar.invalidate();
				}
				break;

			default:
				break;
			}
		}
	};
	
	//显示进度框
	private void showProgress(){
		progressDialog = ProgressDialog.show(this,"",this.getString(R.string.saving));
		// Cancelable, so the user can close it while the save thread keeps running; handler still
		// dismisses it and reports when the thread ends.
		progressDialog.setCancelable(true);
	}
	
	//dismiss进度框
	private void dismissProgress(){
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:// 点击保存
			// Saving requires a non-empty nickname field.
			if(etName.length() <= 0){
				Toast.makeText(this, "用户昵称不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			// From here the dialog stays up until handler gets what 0 or 1.
			showProgress();
			final File uploadHead;
			if(tmpPhotoFilePath != null && tmpPhotoFilePath.length() > 0){
				uploadHead = new File(tmpPhotoFilePath);
			}else{
				uploadHead = null;
			}
			user.setUid(User.getSPUser(context).getUid());
			user.setMobile(etMobile.getText().toString());
			user.setUsername(etName.getText().toString());
			user.setFamliyname(etKongjianName.getText().toString());
			// districtArea is set only after a wheel has moved; otherwise homeId keeps the value
			// read from preferences in onResume.
			if(districtArea != null){
				user.setHome(districtArea.getAreaid());
				homeId = districtArea.getAreaid();
			}
			if(uploadHead != null){
				user.setIcon(tmpPhotoFilePath);
			}
			// Stash the text as onPause does, so the form keeps it if the save fails and the
			// screen resumes.
			mNiceName = etName.getText().toString();
			mFamilyName = etKongjianName.getText().toString();
			mMobile = etMobile.getText().toString();
			SharedPreferences setting = InfoUserActivity.this
			.getSharedPreferences("USER", Context.MODE_PRIVATE);
	SharedPreferences.Editor se = setting.edit();
	// The new avatar path is stored before the upload starts, whatever the upload's outcome, and
	// avatarUrl then goes into setLoginInfo on success.
	if(uploadHead != null){
		se.putString("AVATAR_URL", tmpPhotoFilePath);
		avatarUrl = tmpPhotoFilePath;
	}
	se.commit();

			new Thread(new Runnable() {
				public void run() {
					// The avatar goes up first and its response is not checked; the profile update
					// follows regardless.
					if(uploadHead != null){
						String url = User.getUploadUserAvatar();
						ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
						HttpPostPic.post(url, params, uploadHead, new Cookie(
								context));
					}
					Logger.d("homeId  :" + homeId);
					String result = User.updataUserInfo(context, uid, etName.getText()
							.toString(), "1", etMobile.getText().toString(),
							homeId, etKongjianName.getText().toString());
					Logger.d("result :" + result);
					// A null result means success (what 0); any other string is error text shown
					// as a toast (what 1).
					if(result == null){
						Message msg = handler.obtainMessage();
						msg.what = 0;
						handler.sendMessage(msg);
					}else{
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				}
			}).start();
			break;

		case R.id.iv_avatar:
			setHead();
			break;
		case R.id.btn_city:
			// The same button both opens and closes the popup.
			if (pop_clockdialog.isShowing()) {
				pop_clockdialog.dismiss();
			} else {
				pop_clockdialog.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.city_back:
			if (pop_clockdialog != null) {
				pop_clockdialog.dismiss();
			}
			break;
		// Like city_back, it only closes the popup; districtArea and btnCity were already updated
		// as the wheels turned, so back does not undo the choice.
		case R.id.city_finish:
			if (pop_clockdialog != null) {
				pop_clockdialog.dismiss();
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 设置头像，从手机相册和相机拍照两种方式获得
	 */
	private void setHead() {
		final String[] items = new String[] { "手机相册", "相机拍摄" };// 创建item
		AlertDialog.Builder builder = new AlertDialog.Builder(this);// 创建对话框构建器
		// 设置参数
		builder.setTitle("选择头像").setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:// 从相册获取
							// The gallery pick returns with request code 2, which onActivityResult
							// passes on to cropping.
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							startActivityForResult(intent, 2);
							break;
						case 1:// 照片拍摄
							// Without an SD card the camera option does nothing; otherwise the
							// photo is written to mCurrentPhotoFile, which request code 1 later
							// crops.
							if (PhotoUtil.hasSDCard(InfoUserActivity.this)) {
								PhotoUtil.PHOTO_DIR.mkdirs();// 创建照片的存储目录
								mCurrentPhotoFile = new File(PhotoUtil.PHOTO_DIR,
										PhotoUtil.getGeneratedPhotoFileName());
								Intent i = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								i.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(mCurrentPhotoFile));
								startActivityForResult(i, 1);
							}
							break;
						default:
							break;
						}
					}
				});
		builder.create().show();// 生成并显示对话框
	}
	/**
	 * 头像获取封装处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 1 and 2 send the camera file or picked image to cropping; codes 3 and 4 both take
		// the path PhotoUtil.doPickedPhoto returns as the new avatar.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 1:
				PhotoUtil.doCropPhoto(this, mCurrentPhotoFile);
				break;

			case 4: {
				tmpPhotoFilePath = PhotoUtil.doPickedPhoto(data);
				break;
			}
			}
			if (requestCode == 2) {
				PhotoUtil.doPhotoCrop(this, data);
			}
			if (requestCode == 3) {
				tmpPhotoFilePath = PhotoUtil.doPickedPhoto(data);
			}
		}
	}
	private void initElements() {
		// Loading the area tree runs off the main thread; the adapters reach the wheels only in
		// handler case 2.
		new Thread(new Runnable() {

			@Override
			public void run() {
				provinceArray = Area.getAreaArrayList(context);
				provinceAdapter = new ArrayWheelAdapter<String>(
						InfoUserActivity.this, Area.getAllAreaName(provinceArray));

				// Initial city and district lists follow the first province and its first city,
				// matching the wheels' starting index 0; both lists must be non-empty here.
				cityArray = provinceArray.get(0).getChild();
				cityAdapter = new ArrayWheelAdapter<String>(
						InfoUserActivity.this, Area.getAllAreaName(cityArray));
				districtArray = (cityArray.get(0)).getChild();
				districtAdapter = new ArrayWheelAdapter<String>(
						InfoUserActivity.this, Area.getAllAreaName(districtArray));
				// The stored home is read here, since onResume (which sets homeId) may not have
				// run yet. With no stored area, case 2 leaves the button text unchanged.
				Area area = Area.findAreaById(context, User.fromSpGetData(context, "HOME"));
				handler.sendMessage(handler.obtainMessage(2, area));
			}
		}).start();
	}
	/*初始化popupwindow*/
	private void initPopupWindow() {
		view = getLayoutInflater().inflate(R.layout.wheel_province_city, null);
		// Focusable popup, full width and as tall as its wheels.
		pop_clockdialog = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		ColorDrawable dw = new ColorDrawable(0xFF444444);
		pop_clockdialog.setBackgroundDrawable(dw);
		// 刷新状态
		pop_clockdialog.update();
		provinceWheel = (WheelView) view.findViewById(R.id.my_wheel_province);
		cityWheel = (WheelView) view.findViewById(R.id.my_wheel_city);
		districtWheel = (WheelView) view.findViewById(R.id.my_wheel_district);
		city_back = (Button) view.findViewById(R.id.city_back);
		city_finish = (Button) view.findViewById(R.id.city_finish);
		city_back.setOnClickListener(this);
		city_finish.setOnClickListener(this);
	}
	/**
	 * 处理三级联动
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Turning a wheel resets every wheel below it to index 0 and selects that first district,
		// e.g. moving province to index 3 loads its cities, shows city 0 and that city's district
		// 0, and sets btnCity to that district's joined name.
		if (wheel == provinceWheel) {
			cityArray = (provinceArray.get(newValue)).getChild();
			cityAdapter = new ArrayWheelAdapter<String>(
					InfoUserActivity.this, Area.getAllAreaName(cityArray));
			cityWheel.setViewAdapter(cityAdapter);
			cityWheel.setCurrentItem(0);

			districtArray = (cityArray.get(0)).getChild();
			districtAdapter = new ArrayWheelAdapter<String>(
					InfoUserActivity.this, Area.getAllAreaName(districtArray));
			districtWheel.setViewAdapter(districtAdapter);
			districtWheel.setCurrentItem(0);
			districtArea = districtArray.get(0);
			// Same area as districtArray.get(0), shown in the one display button shared by all
			// three wheels.
			btnCity.setText(cityArray.get(0).getChild().get(0).getJoinname()); // 共用一个显示框
		} else if (wheel == cityWheel) {

			districtArray = (cityArray.get(newValue)).getChild();
			districtAdapter = new ArrayWheelAdapter<String>(
					InfoUserActivity.this, Area.getAllAreaName(districtArray));
			districtWheel.setViewAdapter(districtAdapter);
			districtWheel.setCurrentItem(0);
			districtArea = districtArray.get(0);
			btnCity.setText(districtArray.get(0).getJoinname());
		} else if (wheel == districtWheel) {
			// Only this wheel selects an area other than the first district of the current city.
			districtArea = districtArray.get(newValue);
			btnCity.setText((districtArray.get(newValue)).getJoinname());

		}
	}
	/**
	 * Main-thread results: 0 means the save succeeded, 1 means it failed with server text in obj,
	 * and 2 means area data loaded, with the stored home Area or null in obj.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 用户信息完善完毕，保存修改
				dismissProgress();
				Toast.makeText(InfoUserActivity.this, "更新用户信息成功", Toast.LENGTH_LONG).show();
				niceName = etName.getText().toString();
				mobile = etMobile.getText().toString();
				familyName = etKongjianName.getText().toString();
				// Stores the edited values together with the email, password, uid and avatar path
				// held in fields, then closes the screen.
				CommonType.setLoginInfo(InfoUserActivity.this, niceName, email, pwd, avatarUrl, uid, mobile, homeId, familyName);
					finish();
					break;
			case 1:
				dismissProgress();
				String message = (String) msg.obj;
				Toast.makeText(InfoUserActivity.this, message, Toast.LENGTH_LONG).show();
				break;
			case 2:
				provinceWheel.setViewAdapter(provinceAdapter);
				// Listeners are added only after the adapters are set, so onChanged runs only once
				// the area lists have loaded.
				provinceWheel.addChangingListener(InfoUserActivity.this);

				cityWheel.setViewAdapter(cityAdapter);
				cityWheel.addChangingListener(InfoUserActivity.this);

				districtWheel.setViewAdapter(districtAdapter);
				districtWheel.addChangingListener(InfoUserActivity.this);

				// Start at the first province to match the city and district adapters built for
				// index 0.
				provinceWheel.setCurrentItem(0);
				/*设置btnCity的initText值*/
				Area area = (Area) msg.obj;
				if(area != null){
					btnCity.setText(area.getJoinname());
				}
				break;
			}
		}
	};
}
