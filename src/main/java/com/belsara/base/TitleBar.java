package com.belsara.base;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Title bar shown at the top of baseActivity. Setters return the bar so calls can be chained.
 */
public interface TitleBar {
	public static final String TAG="TitleBar";
    TitleBar setTitle(CharSequence title);

    /** Return the title */
    String getTitle();
    /**
     * This interface that a callback to be invoked when a backIcon is clicked. 
     *
     */
    public interface OnBackIconClickListener{
    	/**
    	 * baseActivity handles this by hiding the soft keyboard and finishing.
    	 */
    	public void onBackIconClick();
    }
    /**
     * Set the click listener to backIcon,you can call finish() when backIcon has been clicked.
     * @param listener
     */
    TitleBar setOnBackIconClickListener(OnBackIconClickListener listener);

    /**
     * Add a menu icon to the menu list,if isShowIconName is false,the iconName will not show on the iconView.
     * @param iconName
     * @param isShowIconName
     * @param iconRes
     * @param listener
     */
    void addIcon(String iconName,boolean isShowIconName,int iconRes,MenuItem.OnMenuItemClickListener listener);
    /**
     * Add a menu icon to the menu list,if isShowIconName is false,the iconName will not show on the iconView.
     * @param iconName
     * @param isShowIconName
     * @param icon
     * @param listener
     */
    void addIcon(String iconName,boolean isShowIconName,Drawable icon,MenuItem.OnMenuItemClickListener listener);

    /**
     * In TitleBarImpl this variant shows only the name text, with no icon.
     */
    public void addIcon(String iconName, MenuItem.OnMenuItemClickListener listener);
    /**
     * Add a menu icon to the menu list.
     * @param icon
     * @param listener
     */
    void addIcon(String iconName,Drawable icon,MenuItem.OnMenuItemClickListener listener);
    /**
     * Add a menu icon to the menu list.
     * @param iconRes
     * @param listener
     */
    void addIcon(String iconName,int iconRes,MenuItem.OnMenuItemClickListener listener);
    /**
     * Get the menuItem that has this name,you can set visible to invisible or set other propertys.
     * @return a menuItem,if no menuItem has name,it returns null.
     */
    MenuItem getMenuItemByName(String iconName);
    /**
     * Clean all menuItems from the menuList.
     */
    void cleanTilteBar();
    /**
     * Afterwards TitleBarImpl holds no view, menu list, context or listener, and getView() returns
     * null.
     */
    void recycle();

    /**
     * Menu entries are built here from the added icons, so call it after every addIcon.
     */
    View getView();
}
