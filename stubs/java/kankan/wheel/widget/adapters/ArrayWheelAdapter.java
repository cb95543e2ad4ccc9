// Stand-in for the android-wheel library's ArrayWheelAdapter: the items of a WheelView from an array (a plain small replacement, written here).
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {

	private final Context context;
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public Context getContext() {
		return context;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	/** The item's text, or null when index is outside the items. */
	public String getItemText(int index) {
		if (items == null || index < 0 || index >= items.length) {
			return null;
		}
		return String.valueOf(items[index]);
	}
}
