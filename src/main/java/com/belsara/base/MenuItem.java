package com.belsara.base;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry in a title bar menu. Setters return the item so calls can be chained.
 */
public interface MenuItem {
	/**
	 * Controls whether the name text is shown next to the icon.
	 */
	public boolean isShowIconName();
	public MenuItem setShowIconName(boolean isShowIconName);
    /**
     * Interface definition for a callback to be invoked when a menu item is
     * clicked.
     * 
     */
    public interface OnMenuItemClickListener {
        /**
         * Called when a menu item has been invoked.
         * 
         * @param item The menu item that was invoked.
         */
        public void onMenuItemClick(MenuItem item);
    }
    /**
     * Set the menu item click listener for this menu item.
     * @param onMenuItemClickListener
     * @return
     */
    MenuItem setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener);
    /**
     * May be null; TitleBarImpl checks for null before calling it.
     */
    OnMenuItemClickListener getOnMenuItemClickListener();
    /**
     * Set the icon for this menu item.
     * @param iconRes
     * @return
     */
    MenuItem setIcon(int iconRes);
    /***
     * Set the icon for this menu item.
     * @param iconRes
     * @return
     */
    MenuItem setIcon(Drawable iconRes);
    Drawable getIcon();
    /**
     * Set the icon name for this menu item,we show the iconName in the menu item.
     * @param iconName
     * @return
     */
    MenuItem setIconName(String iconName);
    String getIconName();
    /**
     * Set the menu item to be checkable or not.
     * @param checkable
     * @return
     */
    MenuItem setCheckable(boolean checkable);
    /**
     * TitleBarImpl draws a checkable item with its own view from getView() instead of its icon.
     */
    boolean isCheckable();
    /**
     * Set the menu item check status.
     * @param checked
     * @return
     */
	MenuItem setChecked(boolean checked);
    boolean isChecked();
    /**
     * Set the item view to this menuItem,this view will be add when a view has already add to parent.
     * @param view
     * @return
     */
    MenuItem setView(View view);
    /**
     * Add to titleBar item view.
     * @return
     */
    View getView();
    /**
     * Set the menu item to be visible or invisible.
     * @param visible
     * @return
     */
    MenuItem setVisible(boolean visible);
    boolean isVisible();
}
