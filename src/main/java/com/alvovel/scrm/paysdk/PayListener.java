/*
 * Callback that receives a payment's result map or its failure text.
 */
package com.alvovel.scrm.paysdk;

import java.util.Map;

public interface PayListener {
		public void onSuccess(Map<String, Object> info);
		public void onFail(String errorString);
}
