/*
 * Hosts two scanner tabs in a TabHost, one for VinActivity and one for QrcodeActivity, and keeps
 * the screen on while it is shown. Each tab gets a custom indicator with an icon and a title. The
 * title of the selected tab is drawn in the pressed color, and the other title in the normal
 * color.
 */
package com.alvovel.scrm.Activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alvovel.scrm.R;

public class ScanActivity extends TabActivity {

	private TextView tabTitle0;
	private TextView tabTitle1;

	/**
	 * Static, so the last created ScanActivity's TabHost stays reachable through the class.
	 */
	static TabHost tabHost = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		tabHost = getTabHost();

		Resources res = getResources();
		String title0 = res.getString(R.string.scan_tab_title_1);
		String title1 = res.getString(R.string.scan_tab_title_2);
		// Both tabs must be added before any tab change, because initTabTextTitle dereferences
		// both title views.
		addTab(0, title0, R.drawable.selector_tab1, VinActivity.class);
		addTab(1, title1, R.drawable.selector_tab2, QrcodeActivity.class);

		// Resets both titles to the normal color, then colors only the current tab's title, index
		// 0 or 1.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				// 恢复默认Title状态
				initTabTextTitle();

				int index = getTabHost().getCurrentTab();
				if (index == 0) {
					tabTitle0.setTextColor(getResources().getColor(
							R.color.main_tab_title_pressed));
				} else if (index == 1) {
					tabTitle1.setTextColor(getResources().getColor(
							R.color.main_tab_title_pressed));
				}
			}
		});
		// The listener is attached after the tabs are added, so the first tab's highlight is set
		// here by hand.
		tabTitle0.setTextColor(getResources().getColor(
				R.color.main_tab_title_pressed));
	}

	private void addTab(int tabOrd, String tabTitle, int tabImage, Class<?> cls) {

		Intent intent = new Intent(this, cls);
		// The tab title also serves as the tab's tag.
		TabHost.TabSpec spec = tabHost.newTabSpec(tabTitle);

		LayoutInflater li = (LayoutInflater) getBaseContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View tabView = li.inflate(R.layout.activity_main_subtab, null);

		ImageView icon = (ImageView) tabView.findViewById(R.id.ivTabIcon);
		icon.setImageResource(tabImage);

		// 取得item包含的TextView对象，并为其设置值
		if (tabOrd == 0) {
			tabTitle0 = ((TextView) tabView.findViewById(R.id.ivTabTitle));
			tabTitle0.setText(tabTitle);
		} else if (tabOrd == 1) {
			tabTitle1 = ((TextView) tabView.findViewById(R.id.ivTabTitle));
			tabTitle1.setText(tabTitle);
		}

		spec.setIndicator(tabView);
		spec.setContent(intent);
		tabHost.addTab(spec);
	}

	private void initTabTextTitle() {
		tabTitle0.setTextColor(getResources().getColor(
				R.color.main_tab_title_normal));
		tabTitle1.setTextColor(getResources().getColor(
				R.color.main_tab_title_normal));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
