/*
 * Acts as the launch gate: on each resume it either restores a stored session from "user_info"
 * (SESSION uid and token, plus the USER parsed from JSON) and starts the ad and home-data
 * requests, or clears the stored credentials and opens SigninActivity. Model replies drive the
 * rest. The "?no=20" reply stores and shows the ad image and starts a background download when the
 * cached copy is stale. The "?no=30" reply holds the splash until 3000 ms after loadAD began, then
 * loadRunnable either shows a downloaded ad for another 3000 ms or opens IndexActivity. onEvent
 * records the downloaded path and sets adEndTime, which loadRunnable uses as its signal. The
 * static isClick flag, which SigninActivity also clears, lets toMain run only once.
 */
package com.alvovel.scrm.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.Utils.ImageUtil;
import com.ZalteZa.Utils.LogUtil;
import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.ToastView;
import com.bumptech.glide.Glide;
import com.alvovel.scrm.Model.HomeModel;
import com.alvovel.scrm.Model.UserModel;
import com.alvovel.scrm.Protocol.bean.USER;
import com.alvovel.scrm.R;
import com.alvovel.scrm.SESSION;
import com.alvovel.scrm.Utils.FileDownloadHelper;
import com.alvovel.scrm.Utils.MyRefreshListener;
import com.external.androidquery.callback.AjaxStatus;
import com.external.eventbus.EventBus;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements BusinessResponse {
    private HomeModel homeModel;
    /**
     * Durations in milliseconds: TICK_MS paces the skip countdown, MIN_SPLASH_MS is the shortest
     * splash measured from startTime, and AD_SHOW_MS is how long a ready ad stays before leaving.
     */
    private static int TICK_MS = 1000;
    private int secondsLeft = 3;
    private static int MIN_SPLASH_MS = 3000;
    private static int AD_SHOW_MS = 3000;
    private long startTime = 0;
    /**
     * Stays 0 until onEvent receives a downloaded path in this instance; loadRunnable only tests
     * whether it is above 0.
     */
    private long adEndTime = 0;
    private long homeEndTime = 0;
    private ImageView splash;
    private SharedPreferences mShared;
    private SharedPreferences.Editor mEditor;
    private TextView tomain_button;
    /**
     * Static, so SigninActivity can reset it; once true, toMain does nothing until onResume clears
     * it again.
     */
    public static boolean isClick = false;
    Handler handler = new Handler();
    /**
     * Kept apart from handler, which carries loadRunnable and showRunnable, so the countdown ticks
     * run on their own queue; the double back press clears both.
     */
    Handler handlerToMain = new Handler();
    // Shows the downloaded ad for a while if one is ready, otherwise goes straight to the main screen
    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // Even when the stored file cannot be decoded, the screen still waits AD_SHOW_MS
            // before going to the main screen.
            if(adEndTime > 0) {
                String diskFilePath = mShared.getString("ad_img_file_path", "");
                Bitmap diskBitmap = ImageUtil.getDiskBitmap(diskFilePath);
                if(null != diskBitmap) {
                    splash.setImageBitmap(diskBitmap);
                    tomain_button.setVisibility(View.VISIBLE);
                }
                handler.postDelayed(showRunnable, AD_SHOW_MS);
            } else {
                toMain();
            }
        }
    };
    // Counts down the skip button once per second
    Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.output("跳过(" + secondsLeft + "S)");
            // Starting from 3, with the first tick posted 1000 ms after loadAD: tick 1 leaves 2
            // and shows "2S", tick 2 leaves 1, and tick 3 reaches 0, drops the number and stops
            // reposting. The countdown only changes the label and never leaves the screen.
            secondsLeft--;
            if (secondsLeft > 0) {
                tomain_button.setText("跳过(" + secondsLeft + "S)");
                handlerToMain.postDelayed(this, TICK_MS);
            } else {
                tomain_button.setText("跳过");
            }
        }
    };
    Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            toMain();
        }
    };
    /**
     * Runs on a separate thread; naming the file after the current millisecond timestamp gives
     * each download a new file name.
     */
    Runnable downRunnable = new Runnable() {
        @Override
        public void run() {
            FileDownloadHelper fFileDownloadHelper = new FileDownloadHelper(ZalteZaApp.getInstance());
            String fileUrl = mShared.getString("ad_img_url", "");
            String fileName = new Date().getTime()+ ".png";
            fFileDownloadHelper.savePicture(fileName, fileUrl);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.splash, null);
        setContentView(view);
        splash = (ImageView) view.findViewById(R.id.splash);
        tomain_button = (TextView) view.findViewById(R.id.tomain_button);

        mShared = getSharedPreferences("user_info", MODE_PRIVATE);
        mEditor = mShared.edit();

        // Launched again while the task already exists: just bring the existing task forward
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        homeModel = HomeModel.getInstance(this);
        homeModel.removeResponseListener();
        homeModel.addResponseListener(this);
        // Registers only when not already registered, because onCreate can run again for a shared
        // EventBus.
        if (!EventBus.getDefault().isregister(this)){
            EventBus.getDefault().register(this);
        }

        (splash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (homeModel.ad != null
                        && !TextUtils.isEmpty(homeModel.ad.click_url)
                        && homeModel.ad.click_url.startsWith("http")
                        && homeModel.ad.click_url.length() > 7) {
                    Intent intent = new Intent(SplashActivity.this,
                            WebViewActivity.class);
                    intent.putExtra("weburl",
                            homeModel.ad.click_url);
                    intent.putExtra("user_ad","user_ad");
                    isClick = true;
                    startActivity(intent);
                    finish();
                }
            }
        });

        tomain_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toMain();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume, so returning from SigninActivity or from the ad link lets
        // toMain run again.
        isClick = false;
        boolean isLogin = mShared.getBoolean("isLogin", false);
        if (isLogin) {
            SESSION.getInstance().uid = mShared.getString("uid", "");
            SESSION.getInstance().token = mShared.getString("token", "");

            UserModel.user = new USER();
            try {
                // An empty or malformed stored "user" string throws JSONException, which is
                // swallowed: the USER stays an empty object, reg and the sign-in event are
                // skipped, and loadAD still runs.
                UserModel.user.fromJson(new JSONObject(mShared.getString("user", "")));
                if(null != UserModel.user && null != UserModel.user.push_data) {
                    UserModel.user.reg();
                    MobclickAgent.onProfileSignIn(UserModel.user.user_id);
                }
            } catch (JSONException e) {
            }
            loadAD();
        } else {
            // The cleared values are written and then read back, so SESSION ends up with empty uid
            // and token before the sign-in screen opens.
            mEditor.putBoolean("isLogin", false);
            mEditor.remove("user");
            mEditor.putString("uid", "");
            mEditor.putString("token", "");
            mEditor.commit();
            SESSION.getInstance().uid = mShared.getString("uid", "");
            SESSION.getInstance().token = mShared.getString("token", "");
            Intent intent = new Intent(SplashActivity.this, SigninActivity.class);
            startActivityForResult(intent,1);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    private void loadAD() {
        // Set before the requests go out, so the 3000 ms minimum includes the time the network
        // takes.
        startTime = new Date().getTime();
        homeModel.ad();
        homeModel.data();
        String diskFilePath = mShared.getString("ad_img_file_path", "");
        Bitmap diskBitmap = ImageUtil.getDiskBitmap(diskFilePath);
        // The skip button is shown in both branches; only the cached ad image depends on the file
        // decoding.
        if(null != diskBitmap) {
            splash.setImageBitmap(diskBitmap);
            tomain_button.setVisibility(View.VISIBLE);
        } else {
            tomain_button.setVisibility(View.VISIBLE);
        }
        secondsLeft = 3;
        tomain_button.setText("跳过("+secondsLeft+"S)");
        handlerToMain.postDelayed(timeRunnable, TICK_MS);
    }

    private void toMain() {
        if(isClick) return;
        isClick = true;
        Intent intent = new Intent(SplashActivity.this, IndexActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        // Detaches before finishing so that late model replies do not reach this finished
        // activity.
        homeModel.removeResponseListener(this);
        MyRefreshListener.getInstance().onNotity();
        finish();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // A null reply to either request skips straight to the main screen.
        if (null == jo) {
            toMain();
            return;
        }
        if(url.contains("?no=20")) {
            // The previous url is read before being overwritten, so the check below can tell that
            // the ad changed.
            String ad_img_url = mShared.getString("ad_img_url", "");
            mEditor.putString("ad_img_url",homeModel.ad.image_url);
            mEditor.commit();
            Glide.with(this).load(homeModel.ad.image_url).into(splash);
            String filePath = mShared.getString("ad_img_file_path", "");
            // Download again when the ad changed or the cached file is missing
            if(!ad_img_url.equals(homeModel.ad.image_url) || TextUtils.isEmpty(filePath) || null == ImageUtil.getDiskBitmap(filePath)) {
                new Thread(downRunnable).start();
            }
        } else if(url.contains("?no=30")) {
            // For example, a reply at 1200 ms gives diff 1200, and loadRunnable runs 1800 ms
            // later, 3000 ms after startTime. A reply at 3500 ms goes to main at once, so no
            // downloaded ad is shown.
            homeEndTime = new Date().getTime();
            long diff = homeEndTime - startTime;
            if(diff < MIN_SPLASH_MS) {
                handler.postDelayed(loadRunnable, MIN_SPLASH_MS - diff);
            } else {
                toMain();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The first back press is consumed and arms a 3000 ms window. A second press
                // inside it drops the pending steps and finishes the splash.
                if (!isExit) {
                    isExit = true;
                    ToastView toast=  new ToastView(getApplicationContext(), getString(R.string.exit_again));
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    exitHandler.sendEmptyMessageDelayed(0, 3000);
                    // Returning true consumes the first press, so the activity stays open.
                    return true;
                } else {
                    // Passing null removes every pending runnable on both handlers, so no
                    // countdown tick or toMain runs after finish.
                    handler.removeCallbacksAndMessages(null);
                    handlerToMain.removeCallbacksAndMessages(null);
                    homeModel.removeResponseListener(this);
                    finish();
                    return false;
                }
        }
        return false;
    }

    // Message 2 carries the local path of the downloaded ad image
    public void onEvent(Object parameter) {
        Message msg = (Message) parameter;
        if (msg.what == 2) {
            // msg.obj is stored through toString as the cached image path, which loadRunnable and
            // the "?no=20" check read back.
            mEditor.putString("ad_img_file_path", msg.obj.toString());
            mEditor.commit();
            adEndTime = new Date().getTime();
        }
    }

    // Resets the double-back-press window
    Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };
    private boolean isExit = false;
}
