/*
 * Runs the SmartvisionCameraActivity VIN scanner with goneBottomCell applied after setup. When the
 * base class calls loadData, the scanned vin is returned to the caller under the extra vin with
 * RESULT_OK, and the screen closes.
 */
package com.alvovel.scrm.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.kernal.smartvision.activity.SmartvisionCameraActivity;

public class ScanVinActivity extends SmartvisionCameraActivity implements
		SmartvisionCameraActivity.LoadDataResponse {
	public SharedPreferences shared;
	public SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shared = getSharedPreferences("user_info", MODE_PRIVATE);
		editor = shared.edit();
		setLoadDataResponse(this);
		goneBottomCell();
	}

	/**
	 * Callback registered in onCreate; vin is inherited from the base scanner.
	 */
	public void loadData() {

		Intent intent = new Intent();
		intent.putExtra("vin", vin);
		setResult(RESULT_OK, intent);
		finish();
	}

}
