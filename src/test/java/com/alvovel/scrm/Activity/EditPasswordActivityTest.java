/*
 * Tests the change-password screen. A valid change signs the user out and starts the splash
 * screen, and each local check stops with a toast and focus before any request is sent. A wrong
 * old password reaches the server, and its message comes back with the old field focused. save
 * fills the three fields in FIELDS order and taps save, and
 * UserModel.instance.isSendingMessage("?no=60") shows whether the change request is in flight.
 */
package com.alvovel.scrm.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.alvovel.scrm.AppTestCase;
import com.alvovel.scrm.Model.UserModel;
import com.alvovel.scrm.R;
import com.alvovel.scrm.SESSION;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class EditPasswordActivityTest extends AppTestCase {
    /**
     * Old, new and repeated password fields, in the order save fills them from its arguments.
     */
    private static final int[] FIELDS = {R.id.old_password, R.id.new_password, R.id.re_new_password};

    /** Types the three passwords, leaves the focus away from the field given, taps save. */
    private static void save(Activity a, int away, String... passwords) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) a.findViewById(FIELDS[i])).setText(passwords[i]);
        }
        // Parks the focus on a field other than the expected one, so isFocused proves the activity
        // moved it; passing 0 matches no field and parks it on the old password.
        a.findViewById(away == R.id.old_password ? R.id.re_new_password : R.id.old_password).requestFocus();
        a.findViewById(R.id.save).performClick();
    }

    @Test
    public void fromTheProfileMenuAValidChangeSignsOutOnceEachTime() throws Exception {
        ProfileActivityTest.signIn("staff", "654321", true);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ActivityController<EditPasswordActivity> first = Robolectric.buildActivity(EditPasswordActivity.class,
                ProfileActivityTest.tapMenu(profile, "修改密码")).setup();
        EditPasswordActivity edit = first.get();

        // The old password matches the sign-in, and the new one is six characters, the shortest
        // the checks allow.
        save(edit, 0, "654321", "abcdef", "abcdef");

        // Once the server accepts, the activity finishes, clears isLogin and the token in both
        // prefs and SESSION, and starts the splash.
        waitFor(edit::isFinishing);
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("isLogin", true));
        assertEquals("", prefs().getString("token", null));
        assertEquals("", SESSION.getInstance().token);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        first.pause().stop().destroy();

        // a second change in the same run goes to the splash once
        UserModel.user = null;
        ProfileActivityTest.signIn("staff", "abcdef", false);
        EditPasswordActivity again = Robolectric.buildActivity(EditPasswordActivity.class).setup().get();
        save(again, 0, "abcdef", "654321", "654321");
        waitFor(again::isFinishing);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // The second change must start the splash only once, so nothing else may follow it.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void eachCheckToastsAndFocusesItsFieldAndSendsNothing() throws Exception {
        EditPasswordActivity edit = Robolectric.buildActivity(EditPasswordActivity.class).setup().get();
        String[][] cases = {
                {"", "abcdef", "abcdef", "密码不能为空"},
                {"12345", "abcdef", "abcdef", "密码长度6~16位"},
                {"654321", "", "", "新密码不能为空"},
                {"654321", "abcdefghijklmnopq", "abcdefghijklmnopq", "密码长度6~16位"},
                {"654321", "abcdef", "abcdeg", "两次输入的新密码不一致"}};
        // Index into FIELDS of the field each case must focus: empty or five-character old
        // passwords focus the old field, empty or seventeen-character new ones the new field, and
        // a mismatch the repeat field.
        int[] focused = {0, 0, 1, 1, 2};
        for (int i = 0; i < cases.length; i++) {
            // Resetting toasts makes the latest toast belong to this case.
            ShadowToast.reset();
            save(edit, FIELDS[focused[i]], cases[i]);
            assertEquals(cases[i][3], ShadowToast.getTextOfLatestToast());
            assertTrue(cases[i][0], edit.findViewById(FIELDS[focused[i]]).isFocused());
            assertFalse(UserModel.instance.isSendingMessage("?no=60"));
        }
    }

    @Test
    public void aWrongOldPasswordFocusesItWithTheServerMessage() throws Exception {
        ProfileActivityTest.signIn("manager", "123456", false);
        EditPasswordActivity edit = Robolectric.buildActivity(EditPasswordActivity.class).setup().get();

        // 000000 differs from the signed-in password only on the server side, so the local checks
        // pass.
        save(edit, R.id.old_password, "000000", "abcdef", "abcdef");

        // The request is in flight right after the tap, which shows the local checks passed.
        assertTrue(UserModel.instance.isSendingMessage("?no=60"));
        waitFor(() -> edit.findViewById(R.id.old_password).isFocused());
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // A rejected change leaves the user signed in.
        assertTrue(prefs().getBoolean("isLogin", false));
    }
}
