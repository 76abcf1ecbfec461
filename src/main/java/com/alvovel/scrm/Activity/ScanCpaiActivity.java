/*
 * Runs the plate scanner from ScanCpaiBaseActivity. When the base class calls loadData, the
 * scanned number is returned to the caller under the extra cpai with RESULT_OK, and the screen
 * closes.
 */
package com.alvovel.scrm.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.kernal.plateid.ScanCpaiBaseActivity;

public class ScanCpaiActivity extends ScanCpaiBaseActivity implements
		ScanCpaiBaseActivity.LoadDataResponse {
	public SharedPreferences shared;
	public SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shared = getSharedPreferences("user_info", MODE_PRIVATE);
		editor = shared.edit();
		setLoadDataResponse(this);

	}

	/**
	 * Callback registered in onCreate; number comes from the base class.
	 */
	public void loadData() {

		Intent intent = new Intent();
		intent.putExtra("cpai", number);
		setResult(RESULT_OK, intent);
		finish();
	}

}
