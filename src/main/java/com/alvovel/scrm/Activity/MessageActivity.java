/*
 * Shows the list of messages kept by MessageModel in static storage. The adapter wraps the
 * messages list, and loadData refills that list from MessageModel.getMessages. The first load and
 * pull-to-refresh both call messageModel.getList. When the list response (no=40) arrives,
 * OnMessageResponse reloads the list, then about two seconds later stops the spinner and switches
 * the empty-state view on or off. The title-bar right text opens a confirm dialog whose buttons
 * route back to onClick; confirming deletes all stored messages. Registrations with EventBus and
 * the model made in onCreate are undone in onDestroy.
 */
package com.alvovel.scrm.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.MyDialog;
import com.alvovel.scrm.Adapter.MessageAdapter;
import com.alvovel.scrm.Model.MessageModel;
import com.alvovel.scrm.Protocol.bean.MESSAGE;
import com.alvovel.scrm.Protocol.bean.USER;
import com.alvovel.scrm.R;
import com.alvovel.scrm.ZhuanAppConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.eventbus.EventBus;
import com.external.maxwin.view.IXListViewListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表
 */
public class MessageActivity extends BaseActivity implements
        BusinessResponse, View.OnClickListener, IXListViewListener {

    private SharedPreferences mShared;
    private SharedPreferences.Editor mEditor;
    private MessageModel messageModel;
    private TextView mTitle;
    private TextView top_view_right_text;
    private ImageView mBack;
    private USER mUser;
    private ListView mListview;
    private MessageAdapter messageAdapter;
    private MyDialog dialog;
    private FrameLayout nomessage;

    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place rather
     * than replaced.
     */
    private ArrayList<MESSAGE> messages = new ArrayList<MESSAGE>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h0_message_list);
        mShared = getSharedPreferences(ZhuanAppConst.USERINFO, MODE_PRIVATE);
        mEditor = mShared.edit();

        mTitle = (TextView) findViewById(R.id.top_view_title);
        mTitle.setText("消息");
        mBack = (ImageView) findViewById(R.id.top_view_back);
        top_view_right_text = (TextView) findViewById(R.id.top_view_right_text);
        top_view_right_text.setOnClickListener(this);
        top_view_right_text.setVisibility(View.VISIBLE);

        mListview = (ListView) findViewById(R.id.message_listview);

        messageAdapter = new MessageAdapter(this, messages);
        mListview.setAdapter(messageAdapter);
        messageModel = new MessageModel(this);
        messageModel.addResponseListener(this);
        mBack.setOnClickListener(this);
        // Both dialog buttons use this activity as their click listener, which is why onClick
        // handles R.id.yes and R.id.no.
        dialog = new MyDialog(MessageActivity.this, "清除所有消息", "确定清空所有消息？", false);
        dialog.setNegativeButton("取消", this);
        dialog.setPositiveButton("确定", this);

        // Pairs with the unregister call in onDestroy; events are delivered to onEvent.
        EventBus.getDefault().register(this);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(
                android.R.color.holo_orange_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_orange_light);

        //刷新
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The fetch starts 500 ms after the pull gesture; the spinner keeps running until
                // the delayed stop in OnMessageResponse.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        messageModel.getList();

                    }
                }, 500);
            }
        });



        nomessage = (FrameLayout) findViewById(R.id.nomessage);

        // Posted to the view's queue so the spinner is shown and the first fetch starts once the
        // view is ready.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                messageModel.getList();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on resume shows whatever MessageModel already holds, even before any network
        // response.
        loadData();
    }

    /**
     * Copies the current store into the adapter's list and redraws it. It does not change the
     * empty-state view.
     */
    public void loadData() {
        messages.clear();
        messages.addAll(MessageModel.getMessages());
        messageAdapter.notifyDataSetChanged();

    }




    SwipeRefreshLayout swipeLayout;
    /**
     * Created when the activity is constructed on the main thread, so runnables posted to it can
     * touch views.
     */
    Handler handler = new Handler();

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        // Only the message-list request (no=40) triggers a reload here.
        if (url.contains("?no=40")) {
            loadData();

            // The spinner stays visible for 2000 ms after the response. The empty-state view is
            // then shown only when the list holds zero messages.
            handler.postDelayed(new Runnable() {
                public void run() {
                    swipeLayout.setRefreshing(false);


                    if (messages.size() > 0) {

                        nomessage.setVisibility(View.GONE);
                    } else {
                        nomessage.setVisibility(View.VISIBLE);
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                messageModel.removeResponseListener(this);
                finish();
                break;
            case R.id.top_view_right_text:
                dialog.show();
                break;
            case R.id.yes:
                dialog.dismiss();
                // Clearing then calling loadData empties the visible list right away. The
                // empty-state view is only updated after a later list response.
                MessageModel.deleteAll();// 清空消息列表
                loadData();
                break;
            case R.id.no:
                dialog.dismiss();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        messageModel.removeResponseListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public void onRefresh(int id) {
        messageModel.getList();
    }

    @Override
    public void onLoadMore(int id) {
    }

    /**
     * Every event delivered here is cast to Message, so any other event type would throw
     * ClassCastException.
     */
    public void onEvent(Object object) {
        Message msg = (Message) object;

        switch (msg.what) {
            default:
                break;
        }
    }
}
