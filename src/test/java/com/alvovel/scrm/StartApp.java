/*
 * Walks the app screen by screen from its launch intent. Each started activity is built with its
 * intent, and the main looper is advanced so timers and background replies land. The visible text
 * of the activity's view tree and the latest toast are then printed. The next screen is the next
 * activity the app starts, polled from the application's started-activity queue, for at most five
 * screens. When start.account is set, the first sign-in screen reached gets the account and
 * password typed in and its login button clicked, once.
 */
package com.alvovel.scrm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alvovel.scrm.Activity.SigninActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (not a test of its own; README): launches the manifest's launcher activity against the
 * server replacement and prints each screen the app goes to. With -Dstart.account and
 * -Dstart.password it signs in through the sign-in screen.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        String account = System.getProperty("start.account");
        // The loop ends after five screens, or when nextActivity gives null because nothing was
        // started in time.
        for (int screen = 0; screen < 5 && intent != null; screen++) {
            Activity activity = show(intent);
            if (account != null && activity instanceof SigninActivity) {
                ((EditText) activity.findViewById(R.id.et_mobile)).setText(account);
                ((EditText) activity.findViewById(R.id.et_verify_code)).setText(System.getProperty("start.password", ""));
                System.out.println("-> 登录 " + account);
                activity.findViewById(R.id.btn_login).performClick();
                // Cleared so that a sign-in screen shown again, for example after a failed login,
                // is only printed and not filled in a second time.
                account = null;
            }
            intent = nextActivity();
        }
    }

    private static Activity show(Intent intent) throws Exception {
        // setup() runs create, start and resume, so the activity's own start-up code and its
        // intent extras are in play before anything is printed.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        run(2000);
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        return activity;
    }

    /**
     * Polls up to 100 times, each time advancing 100 ms of app time, so it gives up after about
     * ten seconds of app time. Started intents with no component, such as implicit ones, are
     * dropped.
     */
    private static Intent nextActivity() throws Exception {
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            run(100);
        }
        return null;
    }

    /** Lets the app's clock and its background replies go on for the given time. */
    private static void run(long millis) throws InterruptedException {
        // Works in 100 ms steps, so 2000 gives 20 steps and 150 rounds up to two. The 20 ms real
        // sleep per step gives background threads time to post to the main looper.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void print(View view) {
        // A hidden view ends the walk for its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint in square brackets, while an empty plain TextView
            // prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : view instanceof EditText && text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
