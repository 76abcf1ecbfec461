/*
 * Handles the sign-in screen: it checks the network and both fields, then sends the password
 * RSA-encrypted and Base64-encoded through the shared UserModel's login call and waits for the
 * model to call back. OnMessageResponse re-enables the login button and, when the login reply (url
 * containing "?no=10") reports success, clears SplashActivity.isClick and starts SplashActivity
 * again, which re-checks the stored login state in its onResume. The activity registers as a model
 * listener in onCreate and onResume and with EventBus in onCreate, and removes both in onDestroy;
 * an EventBus message whose what is 0 finishes it. A double back press sends the task to the
 * background instead of closing the screen.
 */
package com.alvovel.scrm.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.Utils.Base64Utils;
import com.ZalteZa.Utils.RSAUtils;
import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.ToastView;
import com.alvovel.scrm.Model.UserModel;
import com.alvovel.scrm.Protocol.ENUM_ERROR_CODE;
import com.alvovel.scrm.Protocol.bean.LoginResponse;
import com.alvovel.scrm.R;
import com.alvovel.scrm.Utils.PermissionUtils;
import com.alvovel.scrm.ZhuanApp;
import com.external.androidquery.callback.AjaxStatus;
import com.external.eventbus.EventBus;

import java.security.PublicKey;

import org.json.JSONException;
import org.json.JSONObject;

public class SigninActivity extends BaseActivity implements BusinessResponse, View.OnClickListener {

    private UserModel mUserModel;

    private SharedPreferences mShared;
    private SharedPreferences.Editor mEditor;

    private EditText mUsername;
    private EditText mPassword;
    private Button mLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b0_signin);

        // CookieSyncManager has to exist before CookieManager is used on older platform versions,
        // so it is created first; every stored web cookie is then removed each time this screen is
        // created.
        CookieSyncManager.createInstance(ZhuanApp.getInstance().getApplicationContext());
        CookieManager.getInstance().removeAllCookie();

        // Same "user_info" file that SplashActivity reads; here it is only read, to prefill the
        // account name in onResume.
        mShared = getSharedPreferences("user_info", MODE_PRIVATE);
        mEditor = mShared.edit();

        mUsername = (EditText) findViewById(R.id.et_mobile);
        mPassword = (EditText) findViewById(R.id.et_verify_code);

        mUsername = (EditText) findViewById(R.id.et_mobile);

        mLogin = (Button) findViewById(R.id.btn_login);
        mLogin.setOnClickListener(this);

        mUserModel = UserModel.getInstance(this);
        // Registration is repeated in onResume because the second back press removes this listener
        // while the activity stays alive.
        mUserModel.addResponseListener(this);
        EventBus.getDefault().register(this);

        // Posting defers the permission dialog until onCreate has returned; 1 is the request code
        // passed along with the permission list.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                String[] permissionArr = {Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.INTERNET};
                PermissionUtils.showDialogForPermission(SigninActivity.this, 1, permissionArr);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, before the view id is checked; only btn_login is
        // handled.
        String strUsername = mUsername.getText().toString();
        String strPassword = mPassword.getText().toString();
        switch (v.getId()) {
            case R.id.btn_login:
                // Checks run in order (network, account, password), and the first one that fails
                // shows a centered toast and stops; a getNetwork() value of 0 is treated as no
                // connection.
                if (ZalteZaApp.getInstance().getNetwork() == 0) {
                    ToastView toast = new ToastView(this, "网络连接不可用，请稍候重试");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if ("".equals(strUsername)) {
                    ToastView toast = new ToastView(this, "请输入手机号或帐号");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mUsername.requestFocus();
                } else if ("".equals(strPassword)) {
                    ToastView toast = new ToastView(this, "密码不能为空");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mPassword.requestFocus();
                } else {
                    CloseKeyBoard();
                    PublicKey publicKey = null;

                    try {
                        // The password is sent RSA-encrypted and Base64-encoded
                        publicKey = RSAUtils.loadPublicKey(getAssets().open("public_key_development.pem"));
                        byte[] encryptByte;
                        // The key file is read from assets on every click. If loading, encryption
                        // or encoding throws, the stack trace is printed, no request is sent, no
                        // toast appears and the button stays enabled.
                        encryptByte = RSAUtils.encryptData(strPassword.getBytes("UTF-8"), publicKey);

                        String password = Base64Utils.encode(encryptByte);
                        mUserModel.login(strUsername,password);
                        // Disabled only after the request is issued, to block repeat submissions;
                        // OnMessageResponse or the second back press enables it again.
                        mLogin.setEnabled(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Enabled before any other check, so a null reply or a reply for another url also frees
        // the button.
        mLogin.setEnabled(true);
        if (null == jo) {
            return;
        }
        // Only the login reply is handled; replies for other urls this model reports are ignored
        // here.
        if(url.contains("?no=10")) {
            LoginResponse response = new LoginResponse();
            response.fromJson(jo);
            // On success isClick is cleared first, because SplashActivity.toMain returns at once
            // while it is true. finish drops the sign-in screen from the back stack. On failure no
            // message is shown here; focus just returns to the password.
            if(ENUM_ERROR_CODE.OK.value() == response.error) {
                SplashActivity.isClick = false;
                Intent intent = new Intent(SigninActivity.this, SplashActivity.class);
                startActivity(intent);
                finish();
            } else {
                mPassword.requestFocus();
            }
        }
    }

    private void CloseKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The account field's window token identifies the whole window, so the keyboard closes
        // whichever field had focus.
        imm.hideSoftInputFromWindow(mUsername.getWindowToken(), 0);
    }

    /**
     * Listens to the model again, fills in the last stored account from "user_info" and moves
     * focus to the password field.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mUserModel.addResponseListener(this);

        // The default is an empty string, so when no account is stored nothing is filled in and
        // focus stays where the layout puts it.
        String username = mShared.getString("username", "");
        if (!TextUtils.isEmpty(username)) {
            mUsername.setText(username);
            mPassword.requestFocus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mUserModel.removeResponseListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Every posted object is cast to Message; a Message whose what is 0 finishes this screen and
     * any other value is ignored.
     */
    public void onEvent(Object parameter) {
        Message msg = (Message) parameter;
        if(msg.what == 0) {
            finish();
        }
    }
    // Resets the double-back-press window
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };
    private boolean isExit = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The first back press only arms a 3000 ms window. A second press inside it
                // detaches from the model, re-enables the button and moves the whole task to the
                // background without finishing; onResume attaches it again.
                if (!isExit) {
                    isExit = true;
                    ToastView toast=  new ToastView(getApplicationContext(), getString(R.string.exit_again));
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    handler.sendEmptyMessageDelayed(0, 3000);
                    return false;
                } else {
                    mUserModel.removeResponseListener(this);
                    mLogin.setEnabled(true);
                    moveTaskToBack(true);
                    return false;
                }
        }
        return false;
    }
}
