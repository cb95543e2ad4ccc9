package com.renlavex.babyworks.ui.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.renlavex.babyworks.R;
import com.renlavex.babyworks.model.MyApplication;

/**
 * First-run screen: three pages in a ViewFlipper, turned by a horizontal fling (left for the next
 * page, right for the previous one) or by a tap (next page). The start button on the last page
 * stores needShowWhatsNewsV1=false in the "env" preferences, so WelComeActivity skips this screen
 * from then on, and goes on like the splash screen does.
 */
public class WhatsNewsActivity extends UmengActivity implements View.OnClickListener {

	/**
	 * A fling counts as a page turn when it moves at least this far sideways (px).
	 */
	private static final int FLING_MIN_DISTANCE = 50;

	private Context context;
	private ViewFlipper viewFlipper;
	private ImageView[] pages;
	private Button btnStart;
	private GestureDetector gestureDetector;
	private int currentPage = 0;
	private int pageCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whats_news_main);
		MyApplication.getInstance().addActivity(this);
		context = this;
		setView();
	}

	private void setView() {
		viewFlipper = (ViewFlipper) findViewById(R.id.whatsnew_viewpager);
		pages = new ImageView[] { (ImageView) findViewById(R.id.page0),
				(ImageView) findViewById(R.id.page1),
				(ImageView) findViewById(R.id.page2) };

		LayoutInflater inflater = LayoutInflater.from(context);
		View pageOne = inflater.inflate(R.layout.whats_news_gallery_one, null);
		View pageTwo = inflater.inflate(R.layout.whats_news_gallery_two, null);
		View pageThree = inflater.inflate(R.layout.whats_news_gallery_three, null);
		viewFlipper.addView(pageOne);
		viewFlipper.addView(pageTwo);
		viewFlipper.addView(pageThree);
		pageCount = viewFlipper.getChildCount();

		btnStart = (Button) pageThree.findViewById(R.id.btn_whats_new_start);
		btnStart.setOnClickListener(this);

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// On the last page a tap does nothing; the start button is there.
				return showNextPage();
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				if (Math.abs(dx) < FLING_MIN_DISTANCE || Math.abs(dx) < Math.abs(dy)) {
					return false;
				}
				// Finger moving left brings in the next page, moving right the previous one.
				if (dx < 0) {
					return showNextPage();
				} else {
					return showPreviousPage();
				}
			}
		});

		currentPage = 0;
		viewFlipper.setDisplayedChild(currentPage);
		updateDots();
	}

	/**
	 * Every touch on the screen goes through the gesture detector first, so flings and taps are
	 * seen over the pages as well; the views still get the event afterwards (the start button).
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean showNextPage() {
		if (currentPage >= pageCount - 1) {
			return false;
		}
		currentPage++;
		viewFlipper.setDisplayedChild(currentPage);
		updateDots();
		return true;
	}

	private boolean showPreviousPage() {
		if (currentPage <= 0) {
			return false;
		}
		currentPage--;
		viewFlipper.setDisplayedChild(currentPage);
		updateDots();
		return true;
	}

	private void updateDots() {
		for (int i = 0; i < pages.length; i++) {
			if (i == currentPage) {
				pages[i].setImageResource(R.drawable.whats_new_page_now);
			} else {
				pages[i].setImageResource(R.drawable.whats_new_page);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_whats_new_start:
			// The same file WelComeActivity reads.
			SharedPreferences settings = getSharedPreferences("env", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("needShowWhatsNewsV1", false);
			editor.commit();

			new WeoComeActivityBiz().isLogin(this);
			finish();
			break;
		default:
			break;
		}
	}

}
