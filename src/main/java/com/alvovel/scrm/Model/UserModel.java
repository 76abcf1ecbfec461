/*
 * Signs a user in, uploads an avatar and changes a password by sending requests through
 * BaseModel's ajaxProgress, then hands each reply to BaseModel's callback and OnMessageResponse. A
 * single shared instance, built on the application context, keeps the logged-in USER in a static
 * field and writes the session to the "user_info" preferences. Each request checks the network and
 * its in-flight tag, then builds a BeeCallback that parses the reply into a response bean. The
 * bean's error code is compared with OK to choose between using the data and reporting the error.
 * getInstance also passes the caller's Activity to setActivity, and the toasts here are built on
 * mActivity.
 */
package com.alvovel.scrm.Model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.ZalteZa.view.ToastView;
import com.alvovel.scrm.Protocol.ApiInterface;
import com.alvovel.scrm.Protocol.ENUM_ERROR_CODE;
import com.alvovel.scrm.Protocol.bean.AvatarResponse;
import com.alvovel.scrm.Protocol.bean.LoginResponse;
import com.alvovel.scrm.Protocol.bean.PasswordResponse;
import com.alvovel.scrm.Protocol.bean.USER;
import com.alvovel.scrm.SESSION;
import com.alvovel.scrm.ZhuanApp;
import com.external.androidquery.callback.AjaxStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModel extends BaseModel {
	/**
	 * Holds the USER from the last OK login reply; it stays null until then, because nothing here
	 * loads it back from the preferences.
	 */
	public static USER user;
	/**
	 * Created on the first getInstance call; later calls reuse it and only swap the Activity.
	 */
	public static UserModel instance;
	private Context context;
	/**
	 * Both come from the "user_info" file, and the one editor is reused by every login, so puts
	 * are only written out when commit runs.
	 */
	private SharedPreferences mShared;
	private SharedPreferences.Editor mEditor;

	private UserModel(Context context) {
		super(context);
		this.context = context;

		mShared = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		mEditor = mShared.edit();
	}

	public static UserModel getInstance(Activity activity) {
		if (instance == null) {
			// The application context, not the passed Activity, backs the model, so the
			// preferences and package lookups do not depend on any single screen.
			instance = new UserModel(ZhuanApp.getInstance());
		}
		// This runs on every call, so the most recent caller's Activity is the one the
		// mActivity-based toasts use.
		instance.setActivity(activity);
		return instance;
	}

	public void login(final String username, final String password) {
		// With no network the user sees a centered toast, and no request is sent and no callback
		// runs.
		if (ZalteZaApp.getInstance().getNetwork() == 0) {
			ToastView toast = new ToastView(mActivity, "网络连接不可用，请稍候重试");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}

		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				try {
					// Base handling runs first on every reply, before the body is inspected, so it
					// also sees a null json.
					UserModel.this.callback(this, url, json, status);
					if (json != null) {
						LoginResponse response = new LoginResponse();
						response.fromJson(json);
						// Only code 0 stores the session; any other code, such as -7, goes to the
						// three-argument callback with the server's message instead.
						if (response.error == ENUM_ERROR_CODE.OK.value()) {
							user = response.data;

							// SESSION keeps uid and token in memory for later requests, while the
							// lines below persist the same values.
							SESSION.getInstance().uid = response.data.user_id;

							SESSION.getInstance().token = response.data.token;

							mEditor.putBoolean("isLogin", true);
							mEditor.putString("username", username);

							// The whole USER is also kept as JSON text, alongside the separate
							// uid, token and head_image keys.
							mEditor.putString("user", user.toJson().toString());

							mEditor.putString("uid", response.data.user_id);

							mEditor.putString("token", response.data.token);

							mEditor.putString("head_image", response.data.head_image);

							// commit writes synchronously; without it none of the puts above would
							// reach the file.
							mEditor.commit();

							// Runs after the preferences are saved, on the static user just
							// assigned.
							user.reg();
						} else {
							UserModel.this.callback(url, response.error, response.msg);
						}
					}
					// This runs on every reply, including a null json and error codes. Avatar
					// forwards only OK replies.
					OnMessageResponse(url, json, status);
				} catch (JSONException e) {

				}
			}
		};

		// The LOGIN query string doubles as the in-flight tag, so a second login while one is
		// pending returns before anything is sent.
		String tag = ApiInterface.LOGIN;
		if (isSendingMessage(tag)) {
			return;
		}
		callback.url(ApiInterface.LOGIN).type(JSONObject.class).params(buildParams(username, password));
		// The text passed here is the progress message shown while signing in; avatar passes an
		// empty one.
		ajaxProgress(callback, "登录中");

	}

	private Map<String, Object> buildParams(String username, String password) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", username);
		params.put("password", password);
		// isPosPay is sent as 1 when an installed package name starts with the given prefix,
		// otherwise 0.
		params.put("isPosPay", isAppInstalled(context, "com.cibfintech.cib")?1:0);
		return params;

	}
	//判断是否存在某application
	public boolean isAppInstalled(Context context, String appPName) {
		// The loop stops at the first name that starts with appPName, so the match is by prefix:
		// "com.a" also matches "com.abc".
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		boolean flag = false;
		// A null package list gives false.
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.startsWith(appPName)) {
					flag = true;
					break;
				}
			}
		}
		return flag;

	}

	public void avatar(final File file) {
		if (ZalteZaApp.getInstance().getNetwork() == 0) {
			ToastView toast = new ToastView(mActivity, "网络连接不可用，请稍候重试");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}

		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				try {
					UserModel.this.callback(this, url, json, status);
					if (json != null) {
						AvatarResponse response = new AvatarResponse();
						response.fromJson(json);
						if (response.error == ENUM_ERROR_CODE.OK.value()) {
							// The reply is forwarded under the AVATAR constant rather than the url
							// argument, so listeners match on that tag.
							OnMessageResponse(ApiInterface.AVATAR, json, status);
						} else {
							UserModel.this.callback(url, response.error, response.msg);
						}
					}
				} catch (JSONException e) {

				}
			}
		};

		// Unlike login, url and params are set before the in-flight check, but nothing is sent
		// when the check returns early.
		callback.url(ApiInterface.AVATAR).type(JSONObject.class).params(buildParams(file));
		String tag = ApiInterface.AVATAR;
		if (isSendingMessage(tag)) {
			return;
		}
		ajaxProgress(callback, "");

	}

	private Map<String, Object> buildParams(File file) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The File object itself goes into the params map, under the head_img field.
		params.put("head_img", file);
		return params;

	}

	/**
	 * Same network guard and duplicate check as avatar. Every reply with a body reaches
	 * OnMessageResponse, so the screen can tell a wrong old password (-10).
	 */
	public void password(final String old_password, final String new_password) {
		if (ZalteZaApp.getInstance().getNetwork() == 0) {
			ToastView toast = new ToastView(mActivity, "网络连接不可用，请稍候重试");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}

		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				try {
					UserModel.this.callback(this, url, json, status);
					if (json != null) {
						PasswordResponse response = new PasswordResponse();
						response.fromJson(json);
						if (response.error == ENUM_ERROR_CODE.OK.value()) {
							OnMessageResponse(url, json, status);
						} else {
							// The error callback runs before listeners receive the same reply.
							UserModel.this.callback(url, response.error, response.msg);
							OnMessageResponse(url, json, status);
						}
					}
				} catch (JSONException e) {

				}
			}
		};

		// The two passwords go as plain params named old_password and new_password.
		callback.url(ApiInterface.PASSWORD).type(JSONObject.class).params(buildPasswordParams(old_password, new_password));
		String tag = ApiInterface.PASSWORD;
		if (isSendingMessage(tag)) {
			return;
		}
		ajaxProgress(callback, "修改中");

	}

	private Map<String, Object> buildPasswordParams(String old_password, String new_password) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("old_password", old_password);
		params.put("new_password", new_password);
		return params;
	}
}
