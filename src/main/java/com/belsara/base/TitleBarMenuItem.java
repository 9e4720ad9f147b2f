/*
 * Mutable holder for one title bar entry: its name, icon, display flags, click listener and an
 * optional custom view. Every setter returns this so calls can be chained, and TitleBarImpl reads
 * these values when it builds each entry.
 */
package com.belsara.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;

public class TitleBarMenuItem implements MenuItem{
  private boolean isShowIconName;
  private Drawable icon;
  private String iconName;
  private boolean isCheckable;
  private boolean isChecked;
  private boolean isVisible;
  private OnMenuItemClickListener onMenuItemClickListener;
  /**
   * Shown in place of the icon when the item is checkable.
   */
  private View iconView;
  private Context context;
  @Override
  public boolean isShowIconName() {
	return isShowIconName;
  }
  @Override
  public MenuItem setShowIconName(boolean isShowIconName) {
	this.isShowIconName=isShowIconName;
	return this;
  }
  public TitleBarMenuItem(Context context) {
	  this.context=context;	
  }
@Override
public OnMenuItemClickListener getOnMenuItemClickListener() {
	return onMenuItemClickListener;
}
@Override
public MenuItem setOnMenuItemClickListener(
		OnMenuItemClickListener onMenuItemClickListener) {
	this.onMenuItemClickListener = onMenuItemClickListener;
	return this;
}

@Override
public MenuItem setIcon(Drawable iconRes) {
	this.icon=iconRes;
	return this;
}
@Override
public MenuItem setIcon(int iconres) {
	// Resolves the resource through the stored context, so the context must not be null.
	this.setIcon(context.getResources().getDrawable(iconres));
	return this;
}


@Override
public Drawable getIcon() {
	return icon;
}
@Override
public MenuItem setIconName(String iconName) {
	this.iconName=iconName;
	return this;
}
@Override
public String getIconName() {
	return iconName;
}
@Override
public MenuItem setCheckable(boolean checkable) {
	this.isCheckable=checkable;
	return this;
}
@Override
public boolean isCheckable() {
	return isCheckable;
}
@Override
public MenuItem setChecked(boolean isChecked) {
	// Ignored unless setCheckable(true) came first; when the custom view is a CheckBox its check
	// state follows the stored value.
	if(isCheckable){
		this.isChecked=isChecked;
		if(getView()!=null&&(getView() instanceof CheckBox)){
			((CheckBox)getView()).setChecked(isChecked);
		}
	}
	return this;
}
@Override
public boolean isChecked() {
	return isChecked;
}
@Override
public MenuItem setView(View view) {
	this.iconView=view;
	return this;
}
@Override
public View getView() {
	return iconView;
}
@Override
public MenuItem setVisible(boolean visible) {
	this.isVisible=visible;
	return this;
}
@Override
public boolean isVisible() {
	return isVisible;
}
  
}
