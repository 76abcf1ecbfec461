/*
 * Lets the user change their password. It validates the three input fields, RSA-encrypts the old
 * and new passwords with a public key read from the app assets, Base64-encodes them and sends them
 * through the shared UserModel. The server's answer comes back through OnMessageResponse, which
 * acts only on the password-change URL. On success it clears the stored login state in both
 * SharedPreferences and SESSION, then restarts at SplashActivity. The model is a shared instance,
 * so this activity registers as its listener in onCreate and must unregister in onDestroy.
 */
package com.alvovel.scrm.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.Utils.Base64Utils;
import com.ZalteZa.Utils.RSAUtils;
import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.ToastView;
import com.alvovel.scrm.Model.UserModel;
import com.alvovel.scrm.Protocol.ENUM_ERROR_CODE;
import com.alvovel.scrm.Protocol.bean.PasswordResponse;
import com.alvovel.scrm.R;
import com.alvovel.scrm.SESSION;
import com.alvovel.scrm.ZhuanAppConst;
import com.external.androidquery.callback.AjaxStatus;

import java.io.InputStream;
import java.security.PublicKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */

public class EditPasswordActivity extends BaseActivity implements
        BusinessResponse, View.OnClickListener {
    /**
     * Preferences file named by ZhuanAppConst.USERINFO; the success path rewrites its isLogin,
     * user, uid and token entries.
     */
    private SharedPreferences mShared;
    private SharedPreferences.Editor mEditor;
    private ImageView mBack;
    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mReNewPassword;
    private TextView mTitle;
    /**
     * Obtained from UserModel.getInstance, so other screens may use the same model and its
     * listener list.
     */
    private UserModel mUserModel;
    private Button mSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c13_edit_password);
        mShared = getSharedPreferences(ZhuanAppConst.USERINFO, MODE_PRIVATE);
        mEditor = mShared.edit();
        mTitle = (TextView) findViewById(R.id.top_view_title);
        mTitle.setText("修改密码");
        mBack = (ImageView) findViewById(R.id.top_view_back);
        mOldPassword = (EditText) findViewById(R.id.old_password);
        mNewPassword = (EditText) findViewById(R.id.new_password);
        mReNewPassword = (EditText) findViewById(R.id.re_new_password);
        mSave = (Button) findViewById(R.id.save);
        mSave.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mUserModel = UserModel.getInstance(this);
        // Once registered, every response the model dispatches reaches OnMessageResponse, which is
        // why that method filters by URL.
        mUserModel.addResponseListener(this);

    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the shared model no longer calls back into a destroyed
        // activity.
        mUserModel.removeResponseListener(this);
        super.onDestroy();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {

        // Only the password-change request (no=60) is handled here; responses to other requests on
        // the shared model fall through untouched.
        if (url.contains("?no=60")) {
            PasswordResponse response = new PasswordResponse();
            response.fromJson(jo);
            if (response.error == ENUM_ERROR_CODE.OK.value()) {//修改成功
                ToastView toast = new ToastView(EditPasswordActivity.this,
                        this.getString(R.string.change_password_success));
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // Logs the user out locally by clearing the login flag, dropping the cached user
                // and blanking uid and token. commit() writes synchronously, so the reads just
                // below already see the blanks.
                mEditor.putBoolean("isLogin", false);
                mEditor.remove("user");
                mEditor.putString("uid", "");
                mEditor.putString("token", "");
                mEditor.commit();
                // SESSION is refreshed from the just-cleared preferences, so both uid and token
                // become empty strings.
                SESSION.getInstance().uid = mShared.getString("uid", "");
                SESSION.getInstance().token = mShared.getString("token", "");

                // SplashActivity.isClick is reset before SplashActivity is launched, and this
                // screen is finished so back navigation cannot return to it.
                SplashActivity.isClick = false;
                Intent intent = new Intent(EditPasswordActivity.this, SplashActivity.class);
                startActivity(intent);
                EditPasswordActivity.this.finish();
            } else if (response.error == ENUM_ERROR_CODE.CHANGE_PASS_ERROR.value()) {//密码错误
                // For a wrong old password the only reaction is moving focus back to that field.
                // Any other error code gets no handling here.
                mOldPassword.requestFocus();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // All three fields are read and trimmed on every click, including the back button. Because
        // of the trim, leading and trailing spaces do not count toward the length limits.
        String oldPassword = mOldPassword.getText().toString().trim();
        String newPassword = mNewPassword.getText().toString().trim();
        String reNewPassword = mReNewPassword.getText().toString().trim();
        switch (v.getId()) {
            case R.id.save:
                // The checks run in a fixed order: old empty, old length, new empty, new length,
                // retyped match. The first one that fails shows a toast, focuses its field and
                // returns without sending any request.
                if ("".equals(oldPassword)) {
                    ToastView toast = new ToastView(EditPasswordActivity.this,
                            "密码不能为空");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mOldPassword.requestFocus();
                    mOldPassword.setText("");
                    return;
                }
                // The allowed length is 6 to 16 characters inclusive, measured after trimming. For
                // example "12345" (5) is rejected, while "123456" (6) passes.
                if (oldPassword.length() < 6 || oldPassword.length() > 16) {
                    ToastView toast = new ToastView(EditPasswordActivity.this,
                            "密码长度6~16位");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mOldPassword.requestFocus();
                    return;
                }
                if ("".equals(newPassword)) {
                    ToastView toast = new ToastView(EditPasswordActivity.this,
                            "新密码不能为空");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mNewPassword.requestFocus();
                    mNewPassword.setText("");
                    return;
                }
                if (newPassword.length() < 6 || newPassword.length() > 16) {
                    ToastView toast = new ToastView(EditPasswordActivity.this,
                            "密码长度6~16位");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mNewPassword.requestFocus();
                    return;
                }
                // The retyped password is compared with the trimmed new password. It needs no
                // empty check of its own, because equality forces it to match a value that already
                // passed the length check.
                if (!newPassword.equals(reNewPassword)) {
                    ToastView toast = new ToastView(EditPasswordActivity.this,
                            this.getString(R.string.two_passwords_differ_hint));
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mReNewPassword.requestFocus();
                    return;
                }

                // Both passwords are encrypted with the same key and overwritten in place with
                // Base64 text, so the request carries the encoded values.
                try {
                    // The key is loaded from the asset file again on every save click.
                    InputStream publicKeyInputStream = getAssets().open("public_key_development.pem");
                    PublicKey publicKey = RSAUtils.loadPublicKey(publicKeyInputStream);
                    byte[] encryptedBytes = RSAUtils.encryptData(newPassword.getBytes("UTF-8"), publicKey);
                    newPassword = Base64Utils.encode(encryptedBytes);
                    encryptedBytes = RSAUtils.encryptData(oldPassword.getBytes("UTF-8"), publicKey);
                    oldPassword = Base64Utils.encode(encryptedBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The call returns before the result is known; the outcome arrives later in
                // OnMessageResponse.
                mUserModel.password(oldPassword, newPassword);
                break;
            // Back closes the screen without sending anything.
            case R.id.top_view_back:
                finish();
                break;
            default:
                break;
        }

    }
}
