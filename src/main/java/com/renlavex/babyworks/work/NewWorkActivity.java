/*
 * Lets the user publish a photo with a caption of at most 140 characters to a chosen album and age
 * category. The image path, a preselected album name and a forum list come from the intent, and
 * the last age label comes from preferences. Work off the main thread posts to one handler: code 0
 * reports success and finishes, 1 shows a text toast, 2 delivers the forum list, and 3 delivers
 * the preview bitmap. The handler must exist before those threads start. Publishing rewrites the
 * image, uploads it in blocks under a generated key, then creates the post with that key, the
 * image size, the selected forum id and pType.
 */
package com.renlavex.babyworks.work;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavex.babyworks.R;
import com.renlavex.babyworks.base.Forum;
import com.renlavex.babyworks.data.ForumDataHolder;
import com.renlavex.babyworks.model.MyApplication;
import com.renlavex.babyworks.qiniu.AuthPolicy;
import com.renlavex.babyworks.qiniu.BlockProgress;
import com.renlavex.babyworks.qiniu.BlockProgressNotifier;
import com.renlavex.babyworks.qiniu.ProgressNotifier;
import com.renlavex.babyworks.qiniu.PutFileRet;
import com.renlavex.babyworks.qiniu.UpClient;
import com.renlavex.babyworks.qiniu.UpService;
import com.renlavex.babyworks.qiniu.UpTokenClient;
import com.renlavex.babyworks.ui.login.UmengActivity;
import com.renlavex.babyworks.utils.CommonUtil;
import com.renlavex.babyworks.utils.DPIUtil;
import com.renlavex.babyworks.utils.SaveBitmap;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewWorkActivity extends UmengActivity implements
		View.OnClickListener {

	protected static final int MAX_TEXT_LENGTH = 140;

	Context mContext;
	ImageView picImageView;
	EditText contentEditText;
	private TextView tvLimitWord;
	private TextView tvAge, tvAlbum;
	private int ageCurrentNum = 0;
	/**
	 * Starts as "0" and changes only inside a wheel listener, so if neither wheel is turned the
	 * post is sent with pType "0".
	 */
	private String pType = "0";
	private int albumCurrentNum = 0;
	PopupWindow pop_clockdialog;
	WheelView agePicker, albumPicker;
	View view;
	private boolean isPopUp = false;
	private Button btnCancel, btnFinish, btnRelease;
	private RelativeLayout rlPop;
	private Display display;
	private int mScreenWidth;
	private List<Forum> forums;
	String path, changePath;
	private String roate;
	private ProgressDialog progressDialog;
	/**
	 * True while a publish may start. postThread clears it, and only the failed-upload path and
	 * sendFailed set it back, so repeated taps send at most one upload at a time.
	 */
	private boolean isSending = true;
	private long fsize;
	/**
	 * Taken from the decoded preview in message 3 and posted as width and height. They stay 0 if
	 * decoding returned null or had not finished before publishing.
	 */
	private int mBitmapWidth, mBitmapHeight;
	private PutFileRet putFileRet;
	/**
	 * album holds one name per forum in list order, so an album wheel index is also an index into
	 * forums. age holds the names of the first forum's ptype entries.
	 */
	String[] age, album;
	private String ageValue, albumValue;

	Handler handler;

	@SuppressLint({ "ShowToast", "HandlerLeak" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_work);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		display = this.getWindowManager().getDefaultDisplay();
		mScreenWidth = display.getWidth();
		getIntentValue();

		Button cancelImageButton = (Button) findViewById(R.id.btn_title_cancel);
		Button publishImageButton = (Button) findViewById(R.id.btn_publish);
		picImageView = (ImageView) findViewById(R.id.imageView_workImage);
		contentEditText = (EditText) findViewById(R.id.editText_content);
		tvLimitWord = (TextView) findViewById(R.id.tv_limit_word);
		tvAge = (TextView) findViewById(R.id.tv_age);
		tvAlbum = (TextView) findViewById(R.id.tv_album);
		rlPop = (RelativeLayout) findViewById(R.id.rl_pop);

		rlPop.setOnClickListener(this);
		cancelImageButton.setOnClickListener(this);
		publishImageButton.setOnClickListener(this);
		contentEditText.addTextChangedListener(watcher);

		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(NewWorkActivity.this.mContext, "发布成功", Toast.LENGTH_SHORT)
							.show();
					finish();
					break;
				case 1:
					Toast.makeText(NewWorkActivity.this.mContext,
							String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
					break;
				case 2:
					// Same steps as the first branch of setForumValue. This local shadows the
					// field, which the fetching thread has already assigned.
					List<Forum> forums = (List<Forum>) msg.obj;
					album = new String[forums.size()];
					for (int i = 0; i < forums.size(); i++) {
						album[i] = forums.get(i).getName();
					}

					// Needs at least one forum: an empty list throws here at get(0).
					age = new String[forums.get(0).getPtype().size()];
					for (int i = 0; i < forums.get(0).getPtype().size(); i++) {
						age[i] = forums.get(0).getPtype().get(i).getName();
					}
					initPopupWindow();
					break;
				case 3:
					Bitmap bmp = (Bitmap) msg.obj;
					if (bmp != null) {
						mBitmapWidth = bmp.getWidth();
						mBitmapHeight = bmp.getHeight();
						picImageView.setImageBitmap(bmp);
					}
					break;

				default:
					break;
				}
				return true;
			}
		});
		// After handler is set, since the forum list may be fetched on a thread that posts to it.
		setForumValue();

		// The rotation is kept as a string because both DPIUtil.setImage and
		// SaveBitmap.WriteFileEx take it that way. Without a path there is no preview and roate
		// stays null.
		if (path != null) {
			int r = DPIUtil.getImageRotate(path);
			roate = r + "";

			new Thread(new Runnable() {

				@Override
				public void run() {
					Bitmap bmp = DPIUtil.setImage(path, roate, mScreenWidth,
							true);
					Message msg = new Message();
					msg.obj = bmp;
					msg.what = 3;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * Uses the intent's forum list when present; otherwise it fetches the list on a worker thread.
	 * If that fetch returns null, no popup is built, so tapping rl_pop and pressing publish do
	 * nothing.
	 */
	private void setForumValue() {
		if (forums != null && !forums.equals("")) {
			album = new String[forums.size()];
			for (int i = 0; i < forums.size(); i++) {
				album[i] = forums.get(i).getName();
			}

			age = new String[forums.get(0).getPtype().size()];
			for (int i = 0; i < forums.get(0).getPtype().size(); i++) {
				age[i] = forums.get(0).getPtype().get(i).getName();
			}

			initPopupWindow();
		} else {

			new Thread(new Runnable() {

				@Override
				public void run() {
					forums = ForumDataHolder.getForums(mContext);
					if (forums != null)
						handler.sendMessage(handler.obtainMessage(2, forums));
				}
			}).start();
		}
	}

	private void getIntentValue() {
		path = getIntent().getStringExtra("url");
		System.out.println("path :" + path);
		albumValue = getIntent().getStringExtra("album");
		SharedPreferences preferences = getSharedPreferences("current_type", MODE_PRIVATE);
		// Reads the age label saved by sharedAge on an earlier publish, defaulting to "0" when
		// none was saved.
		ageValue = preferences.getString("age", "0");

		forums = (List<Forum>) getIntent().getExtras().get("forum");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a sending dialog that may still be showing when the screen finishes.
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@SuppressWarnings("deprecation")
	private void initPopupWindow() {
		// 获取弹出窗口布局的视图
		view = getLayoutInflater().inflate(R.layout.popup_date_picker, null);
		// 创建PopupWindow实例
		pop_clockdialog = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		ColorDrawable dw = new ColorDrawable(Color.DKGRAY);
		pop_clockdialog.setBackgroundDrawable(dw);
		pop_clockdialog.update();
		agePicker = (WheelView) view.findViewById(R.id.wheelv_age);
		albumPicker = (WheelView) view.findViewById(R.id.wheelv_album);

		agePicker.setViewAdapter(new ArrayWheelAdapter<String>(this, age));
		albumPicker.setViewAdapter(new ArrayWheelAdapter<String>(this, album));

		btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnFinish = (Button) view.findViewById(R.id.btn_finish);
		btnRelease = (Button) view.findViewById(R.id.btn_release);
		agePicker.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// An age change re-reads pType from the currently selected album's ptype list at
				// the new age index.
				ageCurrentNum = newValue;
				pType = forums.get(albumCurrentNum).getPtype()
						.get(ageCurrentNum).getId();
				ageValue = age[ageCurrentNum].toString();
				tvAge.setText("年龄 ：" + ageValue);
			}
		});

		// The result is used as an index, with -1 meaning not found. For example, the default age
		// "0" that matches no label falls back to index 0 and shows the first label.
		ageCurrentNum = CommonUtil.arrayContains(ageValue, age);
		if (ageCurrentNum == -1) {
			ageCurrentNum = 0;
			tvAge.setText("年龄 ：" + age[0]);
		}
		agePicker.setCurrentItem(ageCurrentNum);

		albumPicker.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				albumCurrentNum = newValue;
				// An album change also re-reads pType, at the current age index within the newly
				// selected forum's ptype list.
				pType = forums.get(albumCurrentNum).getPtype()
						.get(ageCurrentNum).getId();
				albumValue = album[albumCurrentNum].toString();
				tvAlbum.setText("专辑 ：" + albumValue);
			}
		});
		// The album name from the intent preselects the wheel; a missing or unknown name falls
		// back to the first album.
		albumCurrentNum = CommonUtil.arrayContains(albumValue, album);
		if (albumCurrentNum == -1) {
			albumCurrentNum = 0;
			tvAlbum.setText("专辑 ：" + album[0]);
		}
		albumPicker.setCurrentItem(albumCurrentNum);

		btnCancel.setOnClickListener(this);
		btnFinish.setOnClickListener(this);
		btnRelease.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_cancel:
			finish();
			break;

		case R.id.btn_publish:
			doUpload(v);
			break;
		case R.id.rl_pop:
			// The pickers exist once the forum list has come.
			if (pop_clockdialog == null) {
				break;
			}
			isPopUp = true;
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);

			pop_clockdialog.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			btnVisible();

			break;
		case R.id.btn_cancel:
			pop_clockdialog.dismiss();
			break;
		case R.id.btn_finish:
			pop_clockdialog.dismiss();
			break;
		case R.id.btn_release:
			// Release saves the age and publishes directly from the popup.
			sharedAge();
			showProgress();
			postThread();
			break;

		default:
			break;
		}

	}

	/**
	 * The age is saved on every press. The first press, before the popup has ever opened, shows it
	 * with Release visible, because btnVisible then sets isPopUp. Once the popup has been shown,
	 * presses publish directly.
	 */
	private void doUpload(View v) {
		sharedAge();

		if (isPopUp) {
			showProgress();
			postThread();
		} else if (pop_clockdialog != null) {
			pop_clockdialog.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			btnVisible();
		}
	}

	/**
	 * Finish shows when the popup is only being reviewed, and Release shows on the first opening,
	 * which then marks the popup as seen.
	 */
	private void btnVisible() {
		if (isPopUp) {
			btnFinish.setVisibility(View.VISIBLE);
			btnRelease.setVisibility(View.GONE);
		} else {
			isPopUp = true;
			btnFinish.setVisibility(View.GONE);
			btnRelease.setVisibility(View.VISIBLE);
		}
	}

	TextWatcher watcher = new TextWatcher() {
		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
			// The counter shows the characters left. For example, 130 typed characters show 10.
			tvLimitWord.setText(String.valueOf(MAX_TEXT_LENGTH - s.length()));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = contentEditText.getSelectionStart();
			selectionEnd = contentEditText.getSelectionEnd();
			// Over the limit, the one character before the cursor is removed. For example, typing
			// a 141st character at the end deletes range 140 to 141 and restores the cursor to
			// 141. setText then runs this watcher again with the shortened text.
			if (temp.length() > MAX_TEXT_LENGTH) {
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionEnd;
				contentEditText.setText(s);
				contentEditText.setSelection(tempSelection);
			}
		}
	};

	private void postThread() {
		if (!isSending)
			return;
		isSending = false;

		new Thread(new Runnable() {
			RandomAccessFile f = null;

			@Override
			public void run() {

				try {
					// The rewritten file, with rotation and screen-width scaling applied, is what
					// gets uploaded rather than the original path.
					changePath = SaveBitmap.WriteFileEx(path, roate, mScreenWidth);
					String bucketName = "bbpapp";
					String aid = Settings.System.getString(getContentResolver(),
							Settings.Secure.ANDROID_ID);
					long time = System.currentTimeMillis();
					// The key joins the device's ANDROID_ID and the current millisecond time, so
					// repeated posts from one device get distinct keys.
					String key = aid + "-" + time + ".jpg";

					AuthPolicy myPolicy = new AuthPolicy(bucketName, 3600l);
					String token = myPolicy.makeAuthTokenString();
					UpTokenClient upTokenClient = new UpTokenClient(token);
					UpService upClient = new UpService(upTokenClient);

					String customMeta = "CustomMeta";

					f = new RandomAccessFile(changePath, "r");
					fsize = f.length();

					// The checksum and progress arrays get one slot per block for the resumable
					// upload. The notifier passed twice ignores every callback, so no per-block
					// progress is shown.
					long blockCount = UpService.blockCount(fsize);
					String[] checksums = new String[(int) blockCount];
					BlockProgress[] progresses = new BlockProgress[(int) blockCount];
					FileProgressNotifier notif = new FileProgressNotifier();
					putFileRet = UpClient.resumablePutFile(upClient, checksums,
							progresses, notif, notif, bucketName, key, "", f,
							fsize, customMeta, "");

					System.out.println("putFileRet.ok()  :"
							+ putFileRet.ok());
					// A null threadid is treated as success (message 0). A non-null string is
					// shown as toast text and leaves isSending false.
					if (putFileRet.ok()) {
						List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
						paramsList
								.add(new BasicNameValuePair("qiniukey", key));
						paramsList.add(new BasicNameValuePair("width",
								mBitmapWidth + ""));
						paramsList.add(new BasicNameValuePair("height",
								mBitmapHeight + ""));
						String threadid = com.renlavex.babyworks.base.Thread
								.getThreadPostQiniu(mContext, paramsList,
										forums.get(albumCurrentNum).getFid(),
										"",
										contentEditText.getText().toString(),
										"", 1, 1, 0, 0, 0, pType);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (threadid == null) {
							handler.sendMessage(handler.obtainMessage(0));
						} else {
							handler.sendMessage(handler.obtainMessage(1,
									threadid));
						}
					} else {
						// When the upload reports not ok, the dialog closes and publishing is
						// re-enabled, but no message is shown.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						isSending = true;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					sendFailed();
				} catch (IOException e) {
					e.printStackTrace();
					sendFailed();
				} catch (Exception e) {
					e.printStackTrace();
					sendFailed();
				} finally {
					// The upload file is closed on every path, including after an exception.
					if (f != null) {
						try {
							f.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						f = null;
					}
				}
			}
		}).start();

	}

	/**
	 * A picture or post that could not be sent: the progress closes, the user is told, and
	 * publishing can be tried again.
	 */
	private void sendFailed() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		isSending = true;
		// The toast goes through the handler because this runs on the upload thread.
		handler.sendMessage(handler.obtainMessage(1, "发布失败，请重试"));
	}

	private void showProgress() {
		progressDialog = ProgressDialog.show(NewWorkActivity.this, "",
				getString(R.string.sending));
		// Being cancelable lets the user dismiss the dialog, but the upload thread keeps running
		// and isSending stays false until it ends.
		progressDialog.setCancelable(true);
	}

	public class FileProgressNotifier implements ProgressNotifier,
			BlockProgressNotifier {

		@Override
		public void notify(int blockIndex, BlockProgress progress) {
		}

		@Override
		public void notify(int blockIndex, String checksum) {
		}
	}

	/**
	 * Saves the selected age label for getIntentValue to read the next time the screen opens.
	 * commit writes synchronously.
	 */
	private void sharedAge() {
		SharedPreferences setting = getSharedPreferences("current_type", MODE_PRIVATE);
		SharedPreferences.Editor se = setting.edit();
		se.putString("age", ageValue);
		se.commit();
	}

}
