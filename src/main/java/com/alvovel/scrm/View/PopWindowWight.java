/*
 * A lazily created singleton that inflates pop_share into a full-width PopupWindow at the bottom
 * of a parent view. It routes taps on the four share items to an OnShareDataListener. setActivity
 * must be called before showShareDialog, because inflation uses the stored activity. Each show
 * builds a new window and replaces the listener.
 */
package com.alvovel.scrm.View;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alvovel.scrm.R;

/**
 * The share panel at the bottom of the screen: WeChat friends, WeChat moments, QQ and QZone.
 */
public class PopWindowWight implements View.OnClickListener {

    public interface OnShareDataListener {
        void llWeixin(View v);

        void llWeixinCircle(View v);

        void llQQ(View v);

        void llQzone(View v);
    }

    private static PopWindowWight instance;
    private Activity activity;
    private PopupWindow popupWindow;
    private OnShareDataListener listener;

    public static PopWindowWight getInstance() {
        if (instance == null) {
            instance = new PopWindowWight();
        }
        return instance;
    }

    /**
     * Returns this, so calls chain as getInstance().setActivity(a).showShareDialog(...).
     */
    public PopWindowWight setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public void showShareDialog(View parent, OnShareDataListener listener) {
        this.listener = listener;
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_share, null);
        view.findViewById(R.id.share_weixin).setOnClickListener(this);
        view.findViewById(R.id.share_circle).setOnClickListener(this);
        view.findViewById(R.id.share_qq).setOnClickListener(this);
        view.findViewById(R.id.share_qzone).setOnClickListener(this);
        view.findViewById(R.id.share_cancel).setOnClickListener(this);
        // The last argument makes the window focusable. With the background drawable and
        // setOutsideTouchable(true), a touch outside the panel dismisses it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // The panel is dismissed before any callback. share_cancel matches no branch below, so it
        // only dismisses.
        popupWindow.dismiss();
        int id = v.getId();
        if (id == R.id.share_weixin) {
            listener.llWeixin(v);
        } else if (id == R.id.share_circle) {
            listener.llWeixinCircle(v);
        } else if (id == R.id.share_qq) {
            listener.llQQ(v);
        } else if (id == R.id.share_qzone) {
            listener.llQzone(v);
        }
    }
}
