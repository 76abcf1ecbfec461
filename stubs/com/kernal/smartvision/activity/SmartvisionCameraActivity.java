// Stand-in for the Kernal VIN camera screen: no camera or engine here, so it never produces a VIN.
// It builds the views its subclasses use; the engine would set vin and call loadData().
package com.kernal.smartvision.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmartvisionCameraActivity extends Activity {
    protected String vin;
    protected WebView webview;
    protected LinearLayout llresult;
    protected TextView toScanCpai;
    protected LoadDataResponse loadDataResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        toScanCpai = new TextView(this);
        toScanCpai.setText("扫车牌");
        toScanCpai.setTextColor(Color.WHITE);
        toScanCpai.setGravity(Gravity.CENTER);
        toScanCpai.setPadding(padding, padding, padding, padding);
        root.addView(toScanCpai, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        llresult = new LinearLayout(this);
        llresult.setBackgroundColor(Color.WHITE);
        llresult.setVisibility(View.GONE);
        webview = new WebView(this);
        llresult.addView(webview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(llresult);
        setContentView(root);
    }

    public void setLoadDataResponse(LoadDataResponse loadDataResponse) {
        this.loadDataResponse = loadDataResponse;
    }

    public void goneBottomCell() {
        toScanCpai.setVisibility(View.GONE);
    }

    public interface LoadDataResponse {
        void loadData();
    }
}
