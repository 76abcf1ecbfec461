/*
 * Holds shared constants: the preferences file name and key names, an external-storage cache path,
 * and generators for timestamped video and image file names.
 */
package com.alvovel.scrm;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ZhuanAppConst {

	public static final int VERSION_CODE = 1;

	/**
	 * Name of the SharedPreferences file used by the activities and by ZhuanApp.getCacheUserId.
	 */
	public static final String USERINFO = "user_info";
	public static final String USERID = "user_id";

	/**
	 * 文件存放路径
	 */
	public static String FILEPATH = Environment.getExternalStorageDirectory()
			+ "/.YichefuApp/.cache/";

	/**
	 * Builds the name from the local clock to the second with pattern yyyyMMdd_HHmmss, so two
	 * calls within the same second return the same name. A new formatter is created on each call,
	 * so calls share no formatter state.
	 */
	public static String videoName() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return "Video_" + dateFormat.format(new Date()) + ".mp4";
	}

	/**
	 * Same scheme as videoName, with an IMG_ prefix and a .jpg suffix.
	 */
	public static String imageName() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return "IMG_" + dateFormat.format(new Date()) + ".jpg";
	}


}
