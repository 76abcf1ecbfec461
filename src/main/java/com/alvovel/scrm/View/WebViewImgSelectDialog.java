/*
 * A dialog built from pop_img_select with shoot, choose, album and cancel buttons, shown full
 * width at the bottom by ShowDialog. Cancelling, by the cancel button, back or a tap outside,
 * answers filePathCallback with null. The other three buttons dismiss without answering, so the
 * OnBottomClick handler must deliver the page's result itself.
 */
package com.alvovel.scrm.View;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;

import com.alvovel.scrm.R;

/**
 * Asks how a web page's file input is filled: shoot, choose a file or pick from the album.
 * Cancelling answers the page's file callback with null.
 */
public class WebViewImgSelectDialog extends Dialog implements View.OnClickListener {

    public interface OnBottomClick {
        void OnShootClick();

        void OnChooseClick();

        void OnPhotoAlbumClick();
    }

    private OnBottomClick onBottomClick;

    public WebViewImgSelectDialog(Context context, final ValueCallback<Uri[]> filePathCallback) {
        super(context);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pop_img_select);
        findViewById(R.id.img_shoot).setOnClickListener(this);
        findViewById(R.id.img_choose).setOnClickListener(this);
        findViewById(R.id.img_album).setOnClickListener(this);
        findViewById(R.id.img_cancel).setOnClickListener(this);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Answering null tells the page no file was chosen, which ends its pending file
                // request.
                filePathCallback.onReceiveValue(null);
            }
        });
    }

    public void ShowDialog(OnBottomClick onBottomClick) {
        // The click handler must be set before the dialog is shown, or a tap would hit a null
        // onBottomClick.
        this.onBottomClick = onBottomClick;
        show();
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_cancel) {
            // cancel() rather than dismiss(), so the OnCancelListener fires and the callback gets
            // null.
            cancel();
            return;
        }
        // dismiss() does not fire the cancel listener, so the callback is left for the chosen
        // handler to answer.
        dismiss();
        if (id == R.id.img_shoot) {
            onBottomClick.OnShootClick();
        } else if (id == R.id.img_choose) {
            onBottomClick.OnChooseClick();
        } else {
            onBottomClick.OnPhotoAlbumClick();
        }
    }
}
