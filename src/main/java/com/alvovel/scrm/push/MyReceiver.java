/*
 * Handles push-service broadcasts: it logs each one, stores incoming push messages and the latest
 * message link, and opens a screen when a notification is tapped. onReceive reloads the user_info
 * preferences into the shared fields, then branches on the intent action. Custom messages and
 * received notifications both go through processCustomMessage, which also sends a local broadcast
 * while IndexActivity is in the foreground. Every exception in onReceive is caught and dropped, so
 * a malformed broadcast ends handling silently.
 */
package com.alvovel.scrm.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.alvovel.scrm.Activity.IndexActivity;
import com.alvovel.scrm.Activity.SplashActivity;
import com.alvovel.scrm.Model.MessageModel;
import com.alvovel.scrm.Protocol.bean.MESSAGE;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "AQuery";
	/**
	 * Reassigned at the start of every onReceive; processCustomMessage writes through mEditor, so
	 * it must run only after that.
	 */
	private SharedPreferences mShared;
	private SharedPreferences.Editor mEditor;

	@Override
	public void onReceive(Context context, Intent intent) {
		mShared = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		mEditor = mShared.edit();
		try {
			Bundle bundle = intent.getExtras();
			// printBundle runs before any action check, so a broadcast without extras throws
			// NullPointerException here and the outer catch ends handling.
			Logger.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
				Logger.d(TAG, "[MyReceiver] 接收Registration Id : " + bundle.getString("cn.jpush.android.REGISTRATION_ID"));

			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
				Logger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
				processCustomMessage(context, bundle);

			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
				Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
				int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
				Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
				processCustomMessage(context, bundle);

			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
				Logger.d(TAG, "[MyReceiver] 用户点击打开了通知");
				String message = bundle.getString("cn.jpush.android.ALERT");//自定义消息
				String extras = bundle.getString("cn.jpush.android.EXTRA");//后台定义的json推送
				Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
				msgIntent.putExtra("message", message);
	
				Logger.d(TAG, "[MyReceiver] 用户点击打开了通知" + message);
				Logger.d(TAG, "[MyReceiver] 用户点击打开了通知" + extras);

				if (!PushUtil.isEmpty(extras)) {
					try {
						JSONObject extraJson = new JSONObject(extras);
						if (extraJson.length() > 0) {
							msgIntent.putExtra("extras", extras);

						}
					} catch (JSONException e) {
					}

				}
				
				// getString is used here, so an h5 object without content_url throws
				// JSONException. The exception is printed, the stored link stays unchanged, and
				// navigation still goes ahead.
				if (extras != null) {
					try {
						JSONObject json = new JSONObject(extras);
						if (json.has("h5")) {
							JSONObject jsonDetail = json.getJSONObject("h5");
							String url = jsonDetail.getString("content_url");
							if (!TextUtils.isEmpty(url)) {
								mEditor.putString("message_url", url);
								mEditor.commit();
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				
				// Logged-in users go to IndexActivity, others to SplashActivity.
				// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context,
				// and FLAG_ACTIVITY_CLEAR_TOP removes any screens above an existing instance.
				if (mShared.getBoolean("isLogin", false)) {
					Logger.d(TAG, "[MyReceiver] isLogin" + extras);
					Intent i = new Intent(context, IndexActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
					Logger.d(TAG, "isLogin");

				} else {
					Logger.d(TAG, "isLogin_no");
					SplashActivity.isClick = false;
					Intent i = new Intent(context, SplashActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
				Logger.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

			} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
				boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
				Logger.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
			} else {
				Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
			}
		} catch (Exception e) {

		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Writes one line per extra and reads each known key with its real type: NOTIFICATION_ID
		// as int and CONNECTION_CHANGE as boolean. EXTRA is parsed as JSON with one line per
		// top-level field, so {"h5":{...},"type":"1"} gives two lines. An empty EXTRA is skipped
		// with an info log, and unparsable JSON only logs an error.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals("cn.jpush.android.EXTRA")) {
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					Logger.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it = json.keys();
					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Logger.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// 解析推送附带的json，保存消息链接并存入数据库
	private void processCustomMessage(Context context, Bundle bundle) {
		String message = bundle.getString("cn.jpush.android.ALERT");//自定义消息
		String extras = bundle.getString("cn.jpush.android.EXTRA");//服务器json

		Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
		msgIntent.putExtra("message", message);

		// Invalid JSON, or an h5 value that is not an object, throws JSONException, which is
		// swallowed; the intent then carries only the alert text.
		if (!PushUtil.isEmpty(extras)) {
			try {
				JSONObject extraJson = new JSONObject(extras);
				if (extraJson.length() > 0) { //data里面有东西

					// Example: EXTRA {"h5":{"id":"7","content_url":"u",...}} stores u as
					// message_url, saves message 7 if it is new, and attaches EXTRA to the intent.
					if (extraJson.has("h5")) {
						JSONObject messageJson = extraJson.getJSONObject("h5");
						//保存消息的链接的URl到本地
						String url = messageJson.optString("content_url");
						// optString returns an empty string for a missing key, so the stored link
						// is only overwritten by a real one.
						if (!TextUtils.isEmpty(url)) {
							mEditor.putString("message_url", url);
							mEditor.commit();
						}
						//添加到数据库
						MESSAGE newMessage = new MESSAGE();
						newMessage.content_url = messageJson.optString("content_url");
						newMessage.id          = messageJson.optString("id");
						newMessage.title       = messageJson.optString("title");
						newMessage.content     = messageJson.optString("content");
						newMessage.time        = messageJson.optString("time");
						
						MESSAGE storedMessage = MessageModel.find(newMessage.id);
						// Deduplicates by id: a message that MessageModel.find already returns is
						// not saved again, so the stored copy keeps its read state.
						if (storedMessage == null) {
							newMessage.last_time = messageJson.optString("time");
							newMessage.is_read   = 0;
							// New messages start unread, with read_time set to the arrival time in
							// epoch milliseconds.
							newMessage.read_time = System.currentTimeMillis();
							newMessage.save();
						}
					}
					msgIntent.putExtra("extras", extras);
					
					
				}
			} catch (JSONException e) {

			}

		}
		// When IndexActivity is not in the foreground, nothing is broadcast and the message only
		// stays in storage.
		if (IndexActivity.isForeground) {
			LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
		}

	}
}
