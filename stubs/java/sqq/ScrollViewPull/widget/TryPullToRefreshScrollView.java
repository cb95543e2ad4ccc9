// Stand-in for the sqq pull-to-refresh library's TryPullToRefreshScrollView: a ScrollView that reports its scrolling (a plain small replacement, written here).
package sqq.ScrollViewPull.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.ScrollView;

public class TryPullToRefreshScrollView extends ScrollView {

	public interface OnScrollListener {
		void onAutoScroll(int l, int t, int oldl, int oldt);
	}

	private OnScrollListener onScrollListener;

	public TryPullToRefreshScrollView(Context context) {
		super(context);
	}

	public TryPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TryPullToRefreshScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.onScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onAutoScroll(l, t, oldl, oldt);
		}
		// The refreshable view around this one checks whether the bottom has been reached.
		ViewParent parent = getParent();
		while (parent != null) {
			if (parent instanceof TryRefreshableView) {
				TryRefreshableView rv = (TryRefreshableView) parent;
				if (rv.sv == this) {
					rv.checkBottom();
				}
				break;
			}
			parent = parent.getParent();
		}
	}
}
