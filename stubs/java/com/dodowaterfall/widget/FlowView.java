// Stand-in for the dodola waterfall library's FlowView: an ImageView card picture that remembers its url and shown bitmap (a plain small replacement, written here).
package com.dodowaterfall.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FlowView extends ImageView {

	/** The bitmap now shown, or null when none is shown (not loaded yet, or recycled). */
	public Bitmap bitmap;

	private String url;
	private int columnIndex;

	public FlowView(Context context) {
		super(context);
	}

	public FlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		this.bitmap = bm;
		if (bm == null) {
			super.setImageDrawable(null);
		} else {
			super.setImageBitmap(bm);
		}
	}

	/**
	 * Drops the shown picture to save memory. bitmap becomes null, so the scroll code loads the
	 * url again when the card comes back into view.
	 */
	public void recycle() {
		super.setImageDrawable(null);
		bitmap = null;
	}

	public String get_url() {
		return url;
	}

	public void set_url(String url) {
		this.url = url;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}
}
