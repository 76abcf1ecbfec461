/*
 * Runs the sign-in screen end to end against the test server. A good sign-in stores the session in
 * the "user_info" preferences, sets the push alias and tags, and leads through the splash screen
 * to the home screen. The input checks show a toast and focus the faulty field without sending
 * anything. A wrong password keeps the screen open and enables the button again once the reply
 * arrives. The static signIn and next helpers are also used by other test classes.
 */
package com.alvovel.scrm.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.alvovel.scrm.AppTestCase;
import com.alvovel.scrm.Model.HomeModel;
import com.alvovel.scrm.Model.UserModel;
import com.alvovel.scrm.Protocol.ApiInterface;
import com.alvovel.scrm.R;
import com.alvovel.scrm.SESSION;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** Sign in. */
public class SigninActivityTest extends AppTestCase {

    /** Signs in through the model the sign-in screen uses, with no home data loaded yet. */
    static void signIn(String account, String password) throws Exception {
        // Both statics are cleared so that the wait below sees only the user set by this login,
        // and so that later screens load home data afresh.
        UserModel.user = null;
        HomeModel.instance = null;
        // The model is created with a null context. login takes the password already encrypted, in
        // the same form the screen sends it.
        UserModel.getInstance(null).login(account, encrypt(password));
        // The reply comes from a background thread, so this idles the main looper until the user
        // is set, or fails after ten seconds.
        waitFor(() -> UserModel.user != null);
    }

    /**
     * Skips started intents that name no component and returns the first explicit one, or null
     * once the queue is empty. Every intent it looks at is removed from the queue, so a second
     * call never sees the same one.
     */
    static Intent next() {
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null && next.getComponent() == null) {
        }
        return next;
    }

    private static SigninActivity login(String account, String password) {
        // Fills in account and password, then clicks login. Any request is answered
        // asynchronously, so callers wait for its effects.
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        ((EditText) signin.findViewById(R.id.et_mobile)).setText(account);
        ((EditText) signin.findViewById(R.id.et_verify_code)).setText(password);
        signin.findViewById(R.id.btn_login).performClick();
        return signin;
    }

    @Test
    public void signInGoesThroughTheSplashToHome() throws Exception {
        SigninActivity signin = login("manager", "123456");
        // The screen finishes only after the login reply has been handled.
        waitFor(signin::isFinishing);

        assertTrue(prefs().getBoolean("isLogin", false));
        assertEquals("1001", prefs().getString("uid", ""));
        // The stored token must equal the session's token, so the two copies stay in step.
        assertEquals(SESSION.getInstance().token, prefs().getString("token", ""));
        assertEquals("manager", prefs().getString("username", ""));
        assertEquals("101", new JSONObject(prefs().getString("user", "")).getString("default_store_id"));
        // JPushInterface exposes alias and tags as static fields, and the test reads them after
        // the app registers.
        assertEquals("1001", JPushInterface.alias);
        assertTrue(JPushInterface.tags.contains("5"));
        Intent splash = next();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        // The splash is started with the exact intent that sign-in sent.
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        waitFor(() -> HomeModel.instance.home_data != null);
        // Seven seconds of main-looper time is enough for the splash countdown to run out and
        // start IndexActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(IndexActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void checksShowTheirToastAndSendNothing() throws Exception {
        SigninActivity signin = login("", "123456");
        // An empty account stops the click with this toast and moves focus to the account field.
        assertEquals("请输入手机号或帐号", ShadowToast.getTextOfLatestToast());
        assertTrue(signin.findViewById(R.id.et_mobile).isFocused());

        ((EditText) signin.findViewById(R.id.et_mobile)).setText("manager");
        ((EditText) signin.findViewById(R.id.et_verify_code)).setText("");
        signin.findViewById(R.id.btn_login).performClick();
        // With an account but no password, focus moves to the password field instead.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(signin.findViewById(R.id.et_verify_code).isFocused());

        // offline clears the active network, so this third click fails at the connectivity check.
        offline();
        ((EditText) signin.findViewById(R.id.et_verify_code)).setText("123456");
        signin.findViewById(R.id.btn_login).performClick();
        assertEquals("网络连接不可用，请稍候重试", ShadowToast.getTextOfLatestToast());

        // None of the three rejected clicks leaves the button disabled or a LOGIN request marked
        // as being sent.
        assertTrue(signin.findViewById(R.id.btn_login).isEnabled());
        assertFalse(UserModel.instance.isSendingMessage(ApiInterface.LOGIN));
    }

    @Test
    public void wrongPasswordKeepsTheScreenWithTheLastAccount() throws Exception {
        // The last account name is seeded in preferences. The screen fills the account field from
        // it and puts focus on the password field.
        prefs().edit().putString("username", "staff").commit();
        ActivityController<SigninActivity> screen = Robolectric.buildActivity(SigninActivity.class).setup();
        SigninActivity signin = screen.get();
        EditText account = signin.findViewById(R.id.et_mobile);
        assertEquals("staff", account.getText().toString());
        assertTrue(signin.findViewById(R.id.et_verify_code).isFocused());

        account.requestFocus();
        ((EditText) signin.findViewById(R.id.et_verify_code)).setText("123456");
        signin.findViewById(R.id.btn_login).performClick();
        // The button is disabled while the request is under way and is enabled again when the
        // reply is handled.
        assertFalse(signin.findViewById(R.id.btn_login).isEnabled());
        waitFor(() -> signin.findViewById(R.id.btn_login).isEnabled());

        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(signin.findViewById(R.id.et_verify_code).isFocused());
        assertFalse(signin.isFinishing());
        assertFalse(prefs().getBoolean("isLogin", false));
        // A wrong password stores no login flag and starts no screen.
        assertNull(next());

        // back twice sends the app away; back in it, the next try gets its answer again
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        signin.dispatchKeyEvent(back);
        signin.dispatchKeyEvent(back);
        // The same activity instance is taken through pause, stop, restart and resume rather than
        // being rebuilt, so the click below runs on the instance that was sent to the background.
        screen.pause().stop().restart().resume();
        signin.findViewById(R.id.btn_login).performClick();
        assertFalse(signin.findViewById(R.id.btn_login).isEnabled());
        waitFor(() -> signin.findViewById(R.id.btn_login).isEnabled());
    }
}
