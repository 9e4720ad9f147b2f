/*
 * Wraps every screen's layout in base_activity, with an optional title bar above a content
 * container. onCreate asks the subclass through isShowTitleBar whether to build a TitleBarImpl,
 * lets initTitleBar set the title and icons, then fetches the bar's view and inserts it. The
 * setContentView overrides send subclass layouts into the content container, so subclasses must
 * call them after super.onCreate. Each instance also finishes when the finish-all broadcast
 * arrives.
 */
package com.belsara.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.zf.constant.Broadcast;
import com.zf.photoprint.R;

public abstract class baseActivity extends FragmentActivity {
	private static final String TAG="BaseActivity";
	private LinearLayout contentContainer,titleContainer;
	private View rootView;
	private TitleBar titleBar;
	public View getMenuView(){
		return rootView;
	}
	
	public TitleBar getTitleBar(){
		return titleBar;
	}
	public boolean onKeyUp(int keyCode, KeyEvent msg) {  
    
	   return super.onKeyUp(keyCode, msg); 
	} 
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	public abstract boolean isShowTitleBar();
	public abstract void  initTitleBar(final TitleBar titleBar);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		// Must run before any content is set, so it comes before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		 //引用base_activity布局
		 setContentView(R.layout.base_activity);
		  // Until these lookups finish, contentContainer is null and the content overloads do
		  // nothing.
		  rootView = findViewById(R.id.base_activity_layout);
		  titleContainer=findViewById(R.id.title_ll);
		  contentContainer = findViewById(R.id.content_ll);
		if(isShowTitleBar()){//是否显示标题栏
			titleContainer.setVisibility(View.VISIBLE);//不隐藏，即显示
			titleBar=new TitleBarImpl(this);//引用标题的方法TitleBarImpl
			 titleBar.setOnBackIconClickListener(new TitleBar.OnBackIconClickListener() {
				@Override
				public void onBackIconClick() {
					 // The back icon hides the keyboard before closing the screen.
					 hideInputKeyboard();
					 finish();
				}
			 });//点击返回键的处理
			// initTitleBar runs before getView so the icons it adds are built into the returned
			// view.
			initTitleBar(titleBar);
			View titleBarView=titleBar.getView();
			if(titleBarView!=null){
			    titleContainer.addView(titleBarView);
			    // Width is changed only after addView, which is what gives the view its layout
			    // params.
			    titleBarView.getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;
			}
		 }else{
			 titleContainer.setVisibility(View.GONE);
		 }
	
		 // Paired with unregisterReceiver in onDestroy.
		 registerReceiver(finishReceiver, new IntentFilter(Broadcast.FINISH_ALL_ACTIVITY_ACTION));
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Only base_activity goes to the framework; any other layout is inflated into
		// contentContainer, and a failure while inflating closes the activity.
		if(R.layout.base_activity!=layoutResID){//非base_activity布局时加入内容容器
			if(contentContainer!=null){//判断布局是否为空
				try{
					View contentView=LayoutInflater.from(this).inflate(layoutResID, null);
					contentContainer.addView(contentView);
					
					// addView with no params gives default params, which are then widened to fill
					// the container.
					contentView.getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;
					contentView.getLayoutParams().height=ViewGroup.LayoutParams.MATCH_PARENT;
				}catch (OutOfMemoryError e) {
					e.printStackTrace();
					finish();
				}catch (Exception e) {
					e.printStackTrace();
					finish();
				}
			}
		}else{
		    super.setContentView(layoutResID);
		}
	}
	
	@Override
	public void setContentView(View view) {
		// This overload replaces the current content and paints the container white; the overload
		// with params appends without clearing.
		if(contentContainer!=null){
		    contentContainer.setBackgroundColor(Color.WHITE);
			contentContainer.removeAllViews();
			contentContainer.addView(view);
			view.getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;
			view.getLayoutParams().height=ViewGroup.LayoutParams.MATCH_PARENT;
		}
	}
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		if(contentContainer!=null){
			contentContainer.addView(view);
			view.setLayoutParams(params);
		}
	}
	
	private BroadcastReceiver finishReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	@Override
	protected void onDestroy() {
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}	
	@Override
	protected void onResume() {
		super.onResume();
	}  
	  
	 void hideInputKeyboard(){
		 try{
			View view=getWindow().peekDecorView();
			// Skipped when no window token exists yet, for example before the decor view is
			// attached.
			if(view!=null&&view.getWindowToken()!=null){
				InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		 }catch (Exception e) {
			 e.printStackTrace();
		 }
	}
}
