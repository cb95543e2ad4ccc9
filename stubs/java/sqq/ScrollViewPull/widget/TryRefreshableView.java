// Stand-in for the sqq pull-to-refresh library's TryRefreshableView: pull down at the top to refresh, reach the bottom to load more (a plain small replacement, written here).
package sqq.ScrollViewPull.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class TryRefreshableView extends LinearLayout {

	public static final int REFRESHING = 0;
	public static final int PULL_TO_REFRESH = 1;
	public static final int RELEASE_TO_REFRESH = 2;
	public static final int DONE = 3;
	public static final int LOADING_MORE = 4;

	public interface RefreshListener {
		void onDownRefresh();
	}

	public interface OnBottomListener {
		void onBottom();
	}

	/** The scroll view inside this one; the caller assigns it. */
	public ScrollView sv;
	public int mRefreshState = DONE;

	private RefreshListener refreshListener;
	private OnBottomListener bottomListener;
	private TextView header;
	private int headerHeight;
	private int touchSlop;
	private float startY;
	private boolean pulling;

	public TryRefreshableView(Context context) {
		super(context);
		init(context);
	}

	public TryRefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(Color.GRAY);
		header.setTextSize(14);
		header.setText("下拉刷新");
		header.setVisibility(View.GONE);
		addView(header, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setOnBottomListener(OnBottomListener listener) {
		this.bottomListener = listener;
	}

	/** Ends a refresh or a loading of more: hides the header, state DONE. */
	public void finishRefresh() {
		pulling = false;
		mRefreshState = DONE;
		setHeaderHeight(0);
	}

	private boolean atTop() {
		return sv != null && sv.getScrollY() <= 0;
	}

	/** Calls onBottom when sv shows the end of its content, then sets LOADING_MORE. */
	void checkBottom() {
		if (sv == null || sv.getChildCount() == 0 || pulling || mRefreshState == REFRESHING) {
			return;
		}
		View content = sv.getChildAt(0);
		if (sv.getScrollY() > 0 && sv.getScrollY() + sv.getHeight() >= content.getHeight()) {
			if (bottomListener != null) {
				bottomListener.onBottom();
			}
			mRefreshState = LOADING_MORE;
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
		lp.height = Math.max(height, 0);
		header.setLayoutParams(lp);
		header.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			pulling = false;
		}
		boolean wasPulling = pulling;
		boolean handled = super.dispatchTouchEvent(ev);
		if (action == MotionEvent.ACTION_UP && !wasPulling) {
			checkBottom();
		}
		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			return startPull(ev.getY());
		}
		return false;
	}

	private boolean startPull(float y) {
		if (!pulling && mRefreshState != REFRESHING && atTop() && y - startY > touchSlop) {
			pulling = true;
			startY = y;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (startPull(ev.getY())) {
				// Half of the finger's way, so the header follows with some resistance.
				int distance = (int) ((ev.getY() - startY) / 2);
				setHeaderHeight(distance);
				if (distance >= headerHeight) {
					mRefreshState = RELEASE_TO_REFRESH;
					header.setText("松开刷新");
				} else {
					mRefreshState = distance > 0 ? PULL_TO_REFRESH : DONE;
					header.setText("下拉刷新");
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				finishRefresh();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (pulling) {
				pulling = false;
				if (mRefreshState == RELEASE_TO_REFRESH) {
					mRefreshState = REFRESHING;
					header.setText("正在刷新...");
					setHeaderHeight(headerHeight);
				} else {
					mRefreshState = DONE;
					setHeaderHeight(0);
				}
				// Called for a short pull too; the listeners act only on REFRESHING.
				if (refreshListener != null) {
					refreshListener.onDownRefresh();
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
