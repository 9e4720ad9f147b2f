/*
 * Turns the QQ SDK's completion, error and cancel callbacks into messages on a Handler, so the
 * result is handled on that handler's thread. After cancel() all three callbacks are dropped.
 */
package com.zf.qq;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class BaseUIListener implements IUiListener {

    private Context mContext;
    private Handler mHandler;

    /**
     * The completion code comes from the caller, while error and cancel are fixed at 0 and -1. A
     * Control of 0 or -1 could therefore not be told apart from them.
     */
    private int ON_COMPLETE=1;

    public final static int ON_ERROR=0;
    public final static int ON_CANCEL=-1;

    private boolean mIsCaneled;

    private  String mScope;

    public BaseUIListener(Context context, Handler handler, int Control) {
        this.mContext = context;
        this.mHandler = handler;
        this.ON_COMPLETE=Control;
        }

    public BaseUIListener(Context context,String scope){
        this.mContext = context;
        this.mScope = scope;
    }


    public void cancel(){
        mIsCaneled = true;
    }

    @Override
    public void onComplete(Object o) {

        if(mIsCaneled){
            return;
        }

        Message msg=mHandler.obtainMessage();//返回成功
        msg.what=ON_COMPLETE;
        msg.obj=o;
        mHandler.sendMessage(msg);

    }

    @Override
    public void onError(UiError uiError) {

        if(mIsCaneled){
            return;
        }

        Message msg=mHandler.obtainMessage();//返回失败
        msg.what=ON_ERROR;
        msg.obj=uiError;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onCancel() {

        if(mIsCaneled){
            return;
        }

        Message msg=mHandler.obtainMessage();//返回取消
        msg.what=ON_CANCEL;
        // A cancel message carries no object, while completion carries the SDK's result and error
        // carries the UiError.
        mHandler.sendMessage(msg);

    }


    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }
}
