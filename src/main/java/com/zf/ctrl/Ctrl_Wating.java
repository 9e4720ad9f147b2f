/*
 * Shows a title-less dialog with a transparent window background, the given message, and an image
 * that runs the animation from the given resource while the dialog is shown. Touches outside the
 * dialog do not close it.
 */
package com.zf.ctrl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zf.photoprint.R;

/**
 * Modal loading dialog: an image turning with the given animation above the message.
 */
public class Ctrl_Wating extends Dialog {
    private final ImageView img;
    private final Animation anim;

    public Ctrl_Wating(Context context, String message, int animResId) {
        super(context);
        // Requesting no title has to happen before setContentView, or the window rejects the
        // feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ctrl_wating);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        img = findViewById(R.id.wating_img);
        ((TextView) findViewById(R.id.wating_msg)).setText(message);
        anim = AnimationUtils.loadAnimation(context, animResId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        img.startAnimation(anim);
    }

    @Override
    protected void onStop() {
        // The animation starts on each show and is cleared on stop, so it does not run while the
        // dialog is hidden.
        img.clearAnimation();
        super.onStop();
    }
}
