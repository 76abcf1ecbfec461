/*
 * Transparent bridge screen that opens the target payment activity for a result and then reports
 * to the shared PaySDK listener. onCreate redirects its own intent to the target, onActivityResult
 * keeps the returned map, and the following onResume reports success or failure and finishes.
 * Android delivers onActivityResult before that onResume, so the map is already set when it is
 * checked.
 */
package com.alvovel.scrm.paysdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.alvovel.scrm.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PaySdkActivity extends Activity{
	private PaySDK paySDK =null;
	private long startTime;
	private long endTime;
	/**
	 * Static toggle that starts true. The resume right after creation flips it to false and is
	 * ignored; the resume after returning from the payment app flips it back to true and ends the
	 * flow.
	 */
	private static boolean isFirst = true;
	private Map<String, Object> message = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(false);//点击空白处不关闭
		setContentView(R.layout.transparent_dialog);//加载透明的页面
		getWindow().setGravity(Gravity.CENTER);
		// This must be the instance the caller gave its listener to, which the factory's single
		// static instance ensures.
		paySDK  = PaySDKFactory.getInstance(this);
		startTime  = System.currentTimeMillis();
		Intent intent=getIntent();
		intent.setComponent(new ComponentName(intent.getStringExtra("packageName"), intent.getStringExtra("className")));	
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", (Serializable) intent.getExtras().get("data"));
		intent.putExtras(bundle);
		try {
			// If no app has the target component, this throws; the catch shows a toast and
			// finishes without calling the listener.
			startActivityForResult(intent, PaySDK.REQ_PAY); //利用从paySDK传过来的参数跳转记住返回码
	  } catch (Exception e) {
	    e.printStackTrace();
        Toast.makeText(this, "没有支付APP，请下载安装", Toast.LENGTH_SHORT).show();   
	    finish();
	  }
	}

	@Override
	protected void onResume() {
		super.onResume();
		isFirst=!isFirst;
		if(isFirst==true){
			Log.e("PaySdkActivity", "onResume()方法 ");
			endTime = System.currentTimeMillis();
			long temp = endTime-startTime;
			// 600000 ms is ten minutes. A return after 300000 ms with a result map is a success,
			// while a later return or a missing map is a failure.
			if(temp<=600000 && message!=null){
				paySDK.sendSuccess(message);//传递给回调，说支付成功
				finish();
			}else{
				paySDK.sendFail("支付失败");
				finish();
			}
		}		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(requestCode==PaySDK.REQ_PAY){
			if(resultCode==Activity.RESULT_OK){
				Map<String, Object> map = null;
				Bundle bundle = null;
				if(intent!=null){
					 bundle = intent.getExtras();
					 if(bundle!=null){
						 map = (HashMap<String, Object>) bundle.get("result");
					 }
				}

				message = map;
			}
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Swallowing the back key keeps the user on this screen while the payment is pending.
    	if(keyCode ==KeyEvent.KEYCODE_BACK){
    		return true;
    	}
        return false;
    }
    
}
