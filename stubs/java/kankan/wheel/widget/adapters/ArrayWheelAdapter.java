// Stand-in for ArrayWheelAdapter of the android-wheel widget (kankan.wheel.widget): a wheel's rows
// from an array, each shown as its toString().
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    private final T[] items;

    /** The context is not needed: the wheel draws the rows' text itself. */
    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        T item = items[index];
        return item == null ? "" : item.toString();
    }
}
