/*
 * A FrameLayout with a translucent black background that hosts one content view. showanimation
 * toggles it: the layer fades in or out while the content scales its height from the top edge,
 * both over 250 ms. On closing, the view becomes GONE only after the fade ends.
 */
package com.alvovel.scrm.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A dimmed layer that drops a content view (the store list) down from its top edge.
 * showanimation() opens it when it is gone and closes it otherwise.
 */
public class DWPOPView extends FrameLayout {

    private static final long DURATION = 250;
    private View content;

    public DWPOPView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The alpha byte 0x88 is 136 of 255, about 53% opaque black.
        setBackgroundColor(0x88000000);
    }

    public void setAdapterView(View view) {
        // Any earlier content view is replaced, so the layer holds at most one child.
        removeAllViews();
        content = view;
        // A clickable content view takes the taps that land on it, so they do not reach the layer.
        content.setClickable(true);
        // With the pivot at the top, scaleY from 0 to 1 grows the content downward from its top
        // edge.
        content.setPivotY(0);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void showanimation() {
        // The toggle follows visibility. During a closing fade the view is still VISIBLE, so
        // another call in that window starts another close rather than an open.
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
            setAlpha(0f);
            animate().alpha(1f).setDuration(DURATION);
            if (content != null) {
                content.setScaleY(0f);
                content.animate().scaleY(1f).setDuration(DURATION);
            }
        } else {
            animate().alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                }
            });
            if (content != null) {
                content.animate().scaleY(0f).setDuration(DURATION);
            }
        }
    }
}
