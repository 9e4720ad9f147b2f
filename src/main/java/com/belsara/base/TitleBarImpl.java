/*
 * Builds the title bar from a layout with a title text, a back icon and a row of menu entries. The
 * addIcon variants collect TitleBarMenuItem objects in a list created on first use. getView
 * rebuilds the entry row from that list on every call, so icons added later appear only on the
 * next getView. Back icon clicks go to the registered OnBackIconClickListener. After recycle the
 * instance holds no views or context, and getView returns null.
 */
package com.belsara.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsara.base.MenuItem.OnMenuItemClickListener;
import com.zf.photoprint.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class TitleBarImpl implements TitleBar{
	 LinearLayout lintitle;
	private View titleView;
	private LinearLayout containerLL;
	private TextView titleTextView;
	private ImageView backIcon;
	private List<TitleBarMenuItem> menuItems;
	private Context context;
	private OnBackIconClickListener onBackIconClickListener;
	
	
	/**
	 * colore is a color resource id resolved through the resources, not a color value; id is a
	 * drawable resource for the back icon background.
	 */
	public void Setback(int colore,int id){
		
		   
		Log.i("tag","<><><>"+colore);
		lintitle.setBackgroundColor(context.getResources().getColor(colore));
		backIcon.setBackgroundResource(id);
	}
    public TitleBarImpl(Context context) {
	    Log.d(TAG, "TitleBar created...");
	    this.context=context;
        // Inflated without a parent; the owner adds the returned view to its own container.
        titleView = LayoutInflater.from(context).inflate(R.layout.titlebar, null);
        initViews();
    }
    /**
     * @功能描述 GET下面标题栏名称控件 控件
     */
    void initViews(){
    	 lintitle=titleView.findViewById(R.id.title_bar_ll);
    	titleTextView = titleView.findViewById(R.id.title_textView);
        backIcon=titleView.findViewById(R.id.title_icon);
        containerLL=titleView.findViewById(R.id.title_container_ll);
        // Default back icon background; Setback can replace it later.
        backIcon.setBackgroundResource(R.drawable.tiltebar_menu_drawable);
        backIcon.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				 if(onBackIconClickListener!=null){
					 onBackIconClickListener.onBackIconClick();
				 }
			}
        	
        });//点击返回键的处理
    }
	@Override
	public View getView() {
		if(menuItems!=null){
			// Clearing first keeps repeated getView calls from stacking duplicate entries.
			containerLL.removeAllViews();
			for(int i=0;i<menuItems.size();i++){
				final TitleBarMenuItem item=menuItems.get(i);
				LinearLayout ll=new LinearLayout(context);
				ll.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT));
				// Horizontal padding of 15 dp, for example 30 px at density 2.0.
				ll.setPadding(dip2px(context, 15), 0, dip2px(context, 15), 0);
				ll.setGravity(Gravity.CENTER);
				
				
				TextView tv=new TextView(context);
				tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setText(item.getIconName());
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				tv.setTextColor(Color.WHITE);
				// The name text is shown only when the flag is set; addIcon with a name and
				// listener only sets it to true.
				if(item.isShowIconName()){
					tv.setVisibility(View.VISIBLE);
				}else{
					tv.setVisibility(View.GONE);
				}
				ll.addView(tv);
				
				// A checkable item needs setView() before this point, and its icon is ignored. Its
				// view leaves the wrapper of an earlier call first.
				if(item.isCheckable()){
					if(item.getView().getParent()!=null){
						((ViewGroup)item.getView().getParent()).removeView(item.getView());
					}
					ll.addView(item.getView());
				}else{
					// A non-checkable item without an icon shows only its name, or nothing if the
					// name is hidden.
					if(item.getIcon()!=null){
						ImageView iconImageView=new ImageView(context);
						LinearLayout.LayoutParams ivLayoutParams=new LinearLayout.LayoutParams(dip2px(context, 25),dip2px(context, 25));
						iconImageView.setImageDrawable(item.getIcon());
						iconImageView.setLayoutParams(ivLayoutParams);
						iconImageView.setScaleType(ScaleType.CENTER);
						ll.addView(iconImageView);
					}
				}
				ll.setBackgroundResource(R.drawable.tilte_menu_drawable);
				containerLL.addView(ll);
				
				// The listener is read at click time, so a listener set on the item after getView
				// still takes effect.
				ll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(item.getOnMenuItemClickListener()!=null){
							item.getOnMenuItemClickListener().onMenuItemClick(item);
						}
						
					}
				});
			}
		}
		return titleView;
	}

	@Override
	public TitleBar setTitle(CharSequence title) {
		if(titleTextView!=null){
			titleTextView.setText(title);
		}
		return this;
	}

	@Override
	public String getTitle() {
		if(titleTextView!=null){
			return titleTextView.getText().toString();
		}
		return null;
	}
	/**
	 * Multiplies by screen density and adds 0.5 before truncating, which rounds to the nearest
	 * pixel: 25 dp at density 1.5 gives 37.5 + 0.5 = 38.
	 */
	int dip2px(Context context, int dpValue) { 


		final float scale = context.getResources().getDisplayMetrics().density; 


		return (int) (dpValue * scale + 0.5f); 


		} 
	/**
	 * Unlike the icon variants, this one has no empty-name check and always shows the name.
	 */
	@Override
	public void addIcon(String iconName,OnMenuItemClickListener listener) {
	    if(menuItems==null){
	        menuItems=new ArrayList<TitleBarMenuItem>();
	    }
	    TitleBarMenuItem item=new TitleBarMenuItem(context);
	    item.setIconName(iconName).setShowIconName(true).setOnMenuItemClickListener(listener);
		menuItems.add(item);
	}
	@Override
	public void addIcon(String iconName, boolean isShowIconName, Drawable icon,
			OnMenuItemClickListener listener) {
		// An empty or null name is logged and the item is not added, since items are looked up by
		// name.
		if(TextUtils.isEmpty(iconName)){
          Log.e(TAG, "iconName can not be null,you should set iconName first when addIcon");
          return;
        }
	    if(menuItems==null){
	        menuItems=new ArrayList<TitleBarMenuItem>();
	    }
	    TitleBarMenuItem item=new TitleBarMenuItem(context);
	    item.setIconName(iconName).setIcon(icon).setShowIconName(isShowIconName).setOnMenuItemClickListener(listener);
        menuItems.add(item);
	}

	@Override
	public void addIcon(String iconName, boolean isShowIconName, int iconRes,
			OnMenuItemClickListener listener) {
		// Resolves the drawable from the resource id, then uses the Drawable variant.
		addIcon(iconName, isShowIconName, context.getResources().getDrawable(iconRes), listener);
	}

	@Override
	public void addIcon(String iconName, Drawable icon,
			OnMenuItemClickListener listener) {
		// Both icon variants without the flag hide the name and show only the icon.
		addIcon(iconName, false, icon, listener);
	}

	@Override
	public void addIcon(String iconName, int iconRes,
			OnMenuItemClickListener listener) {
		addIcon(iconName, false, iconRes, listener);
	}

	@Override
	public MenuItem getMenuItemByName(String iconName) {
		if(menuItems!=null){
			for(int i=0;i<menuItems.size();i++){
				// Returns the first item whose name matches, so a later item with the same name is
				// never found here.
				if(menuItems.get(i)!=null&&menuItems.get(i).getIconName().equals(iconName)){
					return menuItems.get(i);
				}
			}
		}
		return null;
	}

	@Override
	public TitleBar setOnBackIconClickListener(
			OnBackIconClickListener onBackIconClickListener) {
		this.onBackIconClickListener=onBackIconClickListener;
		return this;
	}

	@Override
	public void cleanTilteBar() {
		menuItems=null;
		// The entries already built go too, so none stays visible or clickable.
		if(containerLL!=null){
			containerLL.removeAllViews();
		}
	}

	@Override
	public void recycle() {
		// Drops the views, items, context and back listener.
		if(titleView!=null){
			titleView.destroyDrawingCache();
			titleView=null;
		}
		if(menuItems!=null){
			menuItems.clear();
			menuItems=null;
		}
		context=null;
		if(containerLL!=null){
			containerLL.destroyDrawingCache();
			containerLL=null;
		}
		onBackIconClickListener=null;
	}
}
