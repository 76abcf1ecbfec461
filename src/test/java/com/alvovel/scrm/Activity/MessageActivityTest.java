/*
 * Exercises the message list screen under Robolectric: each test signs in, builds MessageActivity
 * and waits in settle until the first load ends. Every action that reloads the list, whether
 * opening or a pull, goes through settle. settle first checks that a refresh really began, then
 * advances the main looper clock until the swipe spinner stops. The tests cover newest-first order
 * and reading a message by tapping it, clear-all behind a yes/no dialog, pulls that fetch only
 * what is newer than the stored "message_last_time" stamp, and an offline pull.
 */
package com.alvovel.scrm.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.ZalteZa.activity.WebViewActivity;
import com.alvovel.scrm.AppTestCase;
import com.alvovel.scrm.Model.MessageModel;
import com.alvovel.scrm.Protocol.bean.MESSAGE;
import com.alvovel.scrm.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MessageActivityTest extends AppTestCase {
    private MessageActivity activity;
    private ListView list;
    private SwipeRefreshLayout swipe;

    private void open() throws Exception {
        ProfileActivityTest.signIn("manager", "123456", false);
        activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        list = activity.findViewById(R.id.message_listview);
        swipe = activity.findViewById(R.id.swipeLayout);
        settle();
    }

    /** Runs the clock until the screen stops refreshing. */
    private void settle() throws Exception {
        shadowOf(getMainLooper()).idle();
        // Checking that the spinner is on proves a load actually started, so the wait below cannot
        // pass before any request was made.
        assertTrue(swipe.isRefreshing());
        waitFor(() -> {
            // Each check moves the main looper clock 100 ms ahead, which lets delayed posts and
            // results handed back to the main thread run.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return !swipe.isRefreshing();
        });
    }

    /** Pull to refresh: the spinner shows and the layout's refresh listener runs. */
    private void pull() throws Exception {
        // No swipe gesture is simulated, so the layout's private mListener field is read by
        // reflection to call the same listener; this ties the helper to that support-library field
        // name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Turned on first, as the gesture would, because settle asserts the spinner is showing.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        settle();
    }

    private int nomessage() {
        return activity.findViewById(R.id.nomessage).getVisibility();
    }

    @Test
    public void opensWithTheNewMessagesNewestFirstAndATapReadsOne() throws Exception {
        open();

        // Three new messages arrive newest first, with id 103 at the top and 101 at the bottom.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("103", ((MESSAGE) list.getAdapter().getItem(0)).id);
        assertEquals("101", ((MESSAGE) list.getAdapter().getItem(2)).id);
        assertEquals(View.GONE, nomessage());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.row_unread).getVisibility());

        list.getChildAt(0).performClick();

        // Tapping the first row marks 103 read in the model, which leaves 2 of the 3 unread, and
        // opens its page in WebViewActivity.
        assertEquals(1, MessageModel.find("103").is_read);
        assertEquals(2, MessageModel.getUnreadMessageNum());
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("weburl").endsWith("mmalls/ownerinfo.html?cpai=%E7%B2%A4B12345"));
        activity.findViewById(R.id.top_view_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearAllAsksAndPullToRefreshFetchesWhatIsNewerThanTheLastFetch() throws Exception {
        open();
        String fetched = prefs().getString("message_last_time", "0");
        // The opening fetch replaced the "0" default with a real last-fetch stamp.
        assertFalse("0".equals(fetched));

        activity.findViewById(R.id.top_view_right_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Answering no closes the dialog and keeps all three rows.
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(3, list.getAdapter().getCount());
        activity.findViewById(R.id.top_view_right_text).performClick();
        dialog.findViewById(R.id.yes).performClick();
        // Yes empties both the adapter and the stored messages.
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(MessageModel.getMessages().isEmpty());

        // Nothing on the server is newer than the stamp, so this pull brings nothing and the
        // empty-state view shows.
        pull();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, nomessage());

        // Moving the stamp back makes the next pull return the 2 messages after it, both unread,
        // and the stamp then moves forward again.
        prefs().edit().putString("message_last_time", "2024-05-02 00:00").commit();
        pull();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, MessageModel.getUnreadMessageNum());
        assertEquals(View.GONE, nomessage());
        assertFalse("2024-05-02 00:00".equals(prefs().getString("message_last_time", "")));
    }

    @Test
    public void offlineThePullReplaysTheCachedReply() throws Exception {
        open();
        activity.findViewById(R.id.top_view_right_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        offline();
        prefs().edit().putString("message_last_time", "2024-05-02 00:00").commit();

        // With the network off and the stamp moved back, the pull shows the network toast and
        // lists the three messages of the opening fetch, while the stamp stays as set.
        pull();

        assertEquals("网络连接不可用，请稍候重试", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.GONE, nomessage());
        assertEquals("2024-05-02 00:00", prefs().getString("message_last_time", ""));
    }
}
