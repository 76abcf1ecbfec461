/*
 * Starts a payment in another app and routes its outcome back to a registered PayListener. The
 * caller sets a listener, then calls toPayApp, which opens PaySdkActivity with the target package,
 * class and parameters. PaySdkActivity launches the target and later calls sendSuccess or sendFail
 * on this same instance. On the paying app's side, the static getData reads the parameters and
 * returnData sends a result map back.
 */
package com.alvovel.scrm.paysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 所有采用paySDK的App都是通过这个类来跳转到指定的包名和activity
 *
 */
public class PaySDK {
	/**
	 * Stays null until setPayListener is called. While it is null, toPayApp refuses to start and
	 * sendSuccess or sendFail throws NullPointerException.
	 */
	private PayListener payListenr = null;
	private Context context = null;
	
	public static final int REQ_PAY = 1;
	public static final int RESULT_OK = 2;
	
	public static Map<String, Object> map = new HashMap<String, Object>();
	
	public PaySDK(Context context){
		this.context  = context;
	}
	
	/**
	 * 跳转支付的APP，并将消息携带传到跳转的APP中
	 * @param packageName  跳转的包名
	 * @param data	   传送的参数
	 * @return 
	 */
	public boolean toPayApp(Activity activity, String packageName, String className, Map<String, Object> data){
		if(!check()){//这里先做一个是否有payListener的判断
			return false;
		}
		
		// The default toString gives name@hash, so com.example.MainActivity@4a1b becomes
		// com.example.MainActivity. An overridden toString without @ makes indexOf return -1, and
		// substring then throws.
		String activityString = activity.toString();
		String clsName =  activityString.substring(0,activityString.indexOf("@"));
		
		Intent intent = new Intent(activity, PaySdkActivity.class);//搭一个梯子
		Bundle bundle = new Bundle();
		bundle.putString("packageName", packageName);//把跳转的包名传过去
		bundle.putString("className", className);
		// The cast needs a Serializable map, such as a HashMap; any other map throws
		// ClassCastException.
		bundle.putSerializable("data", (Serializable) data);//把参数传过去
		bundle.putString("clsName", clsName);//把activity传过去以便于跳转回来
		intent.putExtras(bundle);
		activity.startActivity(intent);//跳转
		// True only means the bridge screen was opened; the outcome arrives later through the
		// listener.
		return true;
	}
	
	/**
	 * 成功的时候的回调
	 * @param data
	 */
	public void sendSuccess(Map<String, Object> data){
		payListenr.onSuccess(data);
	}
	
	/**
	 * 失败的时候的回调
	 */
	public void sendFail(String errorString){
		payListenr.onFail(errorString);
	}
	
	/**
	 * 设置payListener接口方法
	 * @param payListener
	 */
	public void setPayListener(PayListener payListener){
		this.payListenr = payListener;
	}
	
	/**
	 * 判断payListener是否为空
	 * @return
	 */
	public boolean check(){
		if(payListenr!=null){
			return true;
		}else{
			return false;
		}
	}
	
	public static Map<String, Object> getData(Activity activity){
		return (Map<String, Object>) activity.getIntent().getSerializableExtra("data");
	}
	
	  /** 
     * 将数据返回给支付的APP，调用finish()方法的地方必须要执行此方法
     * @param data
     */
    public static void returnData(Activity activity ,Map<String, Object> data){
    	// The key result and Activity.RESULT_OK are what PaySdkActivity.onActivityResult checks
    	// for; any other key or code leaves its map null, so the flow ends as a failure.
    	Intent intent = new Intent();
    	
    	Bundle bundle = new Bundle();
    	bundle.putSerializable("result", (Serializable) data);
    
    	intent.putExtras(bundle);
    	activity.setResult(Activity.RESULT_OK, intent);
    	activity.finish();
    }
}
