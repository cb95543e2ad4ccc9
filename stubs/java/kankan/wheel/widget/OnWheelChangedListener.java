// Stand-in for the android-wheel library's OnWheelChangedListener (a plain small replacement, written here).
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
