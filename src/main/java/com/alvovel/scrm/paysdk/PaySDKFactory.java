/*
 * Lazily creates one static PaySDK, keeping the first caller's context; later calls reuse it.
 */
package com.alvovel.scrm.paysdk;

import android.content.Context;

public class PaySDKFactory {
	static PaySDK paySDK = null;
	
	/**paySDK入口函数
	 * @param context
	 * @return
	 */
	public static PaySDK getInstance(Context context){
		if(paySDK==null){
			paySDK = new PaySDK(context);
		}
		return paySDK;
	}
}
