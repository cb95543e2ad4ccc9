package com.renlavex.babyworks.ui.waterfall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renlavex.babyworks.R;
import com.renlavex.babyworks.model.MyApplication;
import com.renlavex.babyworks.ui.login.UmengActivity;

/**
 * Writes a comment on a work (type BUTTON_REPLY, extra "tid") or a reply to a comment (type
 * ITEM_REPLY, extras "tid" and "pid"). It always finishes with a result intent holding "isBack":
 * false after a successful post, so the caller reloads its comments, and true when cancelled.
 */
public class PostCommentActivity extends UmengActivity implements View.OnClickListener {

	private static final int POST_SUCCESS = 0;
	private static final int POST_FAIL = 1;

	private Context context;
	private Button btnCancel;
	private Button btnPublish;
	private EditText etContent;

	private String tid;
	private String pid;
	/**
	 * WaterfallDetailActivity.BUTTON_REPLY (comment on the work) or ITEM_REPLY (reply to a
	 * comment); the reply target itself is given by pid.
	 */
	private int type;
	/**
	 * Set while a post is on its way, so a second tap does not send it twice.
	 */
	private boolean isSending = false;

	/**
	 * Created on the main thread; the sending thread posts the result here. For POST_FAIL, obj is
	 * the server's message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case POST_SUCCESS:
				isSending = false;
				Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK, new Intent().putExtra("isBack", false));
				finish();
				break;
			case POST_FAIL:
				isSending = false;
				String message = (String) msg.obj;
				if (message == null || message.equals("")) {
					message = "评论失败";
				}
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_comment);
		MyApplication.getInstance().addActivity(this);
		context = this;
		getIntentValue();
		setView();
	}

	private void getIntentValue() {
		Intent intent = getIntent();
		tid = intent.getStringExtra("tid");
		// Only a reply to a comment carries "pid"; a comment on the work itself has none.
		pid = intent.getStringExtra("pid");
		type = intent.getIntExtra("type", WaterfallDetailActivity.BUTTON_REPLY);
	}

	private void setView() {
		btnCancel = (Button) findViewById(R.id.imagebutton_cancel);
		btnPublish = (Button) findViewById(R.id.imagebutton_publish);
		etContent = (EditText) findViewById(R.id.editText_content);

		btnCancel.setOnClickListener(this);
		btnPublish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_cancel:
			goBack();
			break;
		case R.id.imagebutton_publish:
			publish();
			break;
		default:
			break;
		}
	}

	private void publish() {
		if (isSending) {
			return;
		}
		final String content = etContent.getText().toString();
		if (content.trim().equals("")) {
			Toast.makeText(context, "评论内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		isSending = true;
		// "" as pid replies to the work itself.
		final String replyPid = pid == null ? "" : pid;
		new java.lang.Thread(new Runnable() {

			@Override
			public void run() {
				String result = com.renlavex.babyworks.base.Thread.doReply(context, tid, replyPid, content);
				Message msg = new Message();
				if (result == null) {
					msg.what = POST_SUCCESS;
				} else {
					msg.what = POST_FAIL;
					msg.obj = result;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Leaves without posting; isBack=true tells the caller there is nothing to reload.
	 */
	private void goBack() {
		setResult(RESULT_CANCELED, new Intent().putExtra("isBack", true));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Also covers a back press that does not come through onKeyDown, so the caller always gets a
	 * result intent.
	 */
	@Override
	public void onBackPressed() {
		goBack();
	}

}
