// Stand-in for WheelViewAdapter of the android-wheel widget (kankan.wheel.widget): the rows a
// wheel shows.
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);
}
