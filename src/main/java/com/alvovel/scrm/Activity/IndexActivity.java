/*
 * Runs the home screen: a pull-to-refresh list whose only content is one header holding a banner
 * carousel, statistics tabs and a menu icon grid, plus a store-switcher popup, an unread badge and
 * buttons to the profile and message screens. Data comes from the shared HomeModel and UserModel
 * and a per-activity MessageModel; requests such as homeModel.data() and messageModel.getList()
 * answer through OnMessageResponse, which redraws the header for the "?no=30" response and only
 * the badge for "?no=40". onCreate wires views and listeners, onResume re-reads the user's stores
 * and opens any pending message URL, and onDestroy unregisters what onCreate registered.
 */
package com.alvovel.scrm.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.model.BaseFragmentActivity;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.ExpandableHeightGridView;
import com.ZalteZa.view.ToastView;
import com.alvovel.scrm.Adapter.MainListAdapter;
import com.alvovel.scrm.Fragment.StatisticsFragment;
import com.alvovel.scrm.GlideApp;
import com.alvovel.scrm.Model.HomeModel;
import com.alvovel.scrm.Model.MessageModel;
import com.alvovel.scrm.Model.UserModel;
import com.alvovel.scrm.Protocol.bean.BANNER;
import com.alvovel.scrm.Protocol.bean.HOME_MENU;
import com.alvovel.scrm.Protocol.bean.MANAGE_STORE;
import com.alvovel.scrm.Protocol.bean.STATISTICS;
import com.alvovel.scrm.R;
import com.alvovel.scrm.Utils.DialogUtil;
import com.alvovel.scrm.Utils.MyRefreshListener;
import com.alvovel.scrm.Utils.PermissionHelper;
import com.alvovel.scrm.Utils.PermissionPageUtils;
import com.alvovel.scrm.Utils.XPermissionUtils;
import com.alvovel.scrm.View.DWPOPView;
import com.alvovel.scrm.push.LocalBroadcastManager;
import com.external.activeandroid.util.Log;
import com.external.androidquery.callback.AjaxStatus;
import com.external.eventbus.EventBus;
import com.external.maxwin.view.IXListViewListener;
import com.external.xbanner.XBanner;
import com.kernal.plateid.RecogService;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lzh.framework.updatepluginlib.UpdateBuilder;

public class IndexActivity extends BaseFragmentActivity implements OnClickListener,BusinessResponse,IXListViewListener,XBanner.XBannerAdapter, MyRefreshListener.Listener
{

    /**
     * Extra keys for push broadcasts: MessageReceiver passes the KEY_MESSAGE string to openWebView
     * and parses KEY_EXTRAS as JSON to find the URL to open.
     */
    public static final String  KEY_TITLE   = "title";
    public static final String  KEY_MESSAGE = "message";
    public static final String  KEY_EXTRAS  = "extras";

    static final String[] PERMISSION = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.VIBRATE,
            Manifest.permission.INTERNET
    };

    /**
     * Preferences file "user_info" and one editor kept for the activity's life; openWebView uses
     * the editor to drop the pending "message_url" entry before opening it.
     */
    private SharedPreferences   mShared;
    private SharedPreferences.Editor   mEditor;
    private HomeModel           homeModel;
    private MessageModel        messageModel;
    private UserModel           mUserModel;
    /**
     * Image folder under the external storage root, set in onCreate only when storage is mounted;
     * otherwise it stays null and no folder is created.
     */
    public String               sdDir;

    private View                headView;
    private ExpandableHeightGridView menuGridView;
    private ViewPager                pager;
    private TabLayout                tab_layout_id;
    private IconGridAdapter     iconGridAdapter;
    private StatisticsAdapter   statisticsAdapter;
    /**
     * IconGridAdapter holds this exact list by reference, so OnMessageResponse refills it in place
     * with clear and addAll instead of assigning a new list; replacing it would leave the grid
     * showing the old items.
     */
    private ArrayList<HOME_MENU> arrMenu       = new ArrayList<HOME_MENU>();

    private TextView            home_title;
    private ImageView           arrow;

    /**
     * Content view of the store popup; it wraps the ListView of managed stores that popview
     * displays.
     */
    private LinearLayout        addview;
    private ListView            list;
    private MainListAdapter     adapter;
    private DWPOPView           popview;
    private ListView            index_listview;
    private FrameLayout         tomessage;
    private LinearLayout        home_title_ll;
    private TextView            unread_message_num;
    private ImageView touser;

    SwipeRefreshLayout swipeLayout;
    /**
     * Clears isExit when a message arrives; onKeyDown sends one 3000 ms after the first back
     * press. The swipe refresh also posts Runnables to this handler, but posted Runnables run as
     * message callbacks and never reach handleMessage, so they do not reset the flag.
     */
    Handler exitHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };
    /**
     * True during the 3 s window after a first back press; a second press inside that window
     * finishes the activity.
     */
    private boolean isExit = false;

    private MessageReceiver mMessageReceiver;
    /**
     * Action that MessageReceiver filters on; a sender must broadcast this exact string through
     * the same local broadcast manager for the receiver to see it.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    /**
     * Static, so it is shared by every instance: true between onResume and onPause, letting other
     * code check whether the home screen is showing.
     */
    public static boolean isForeground = false;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.index);
        // The refresh singleton holds this activity as its listener so toNotify can reload data;
        // onDestroy calls remove(this) so a finished activity is not kept as the listener.
        MyRefreshListener.getInstance().setListener(this);
        mShared = getSharedPreferences("user_info", MODE_PRIVATE);
        mEditor = mShared.edit();
        homeModel = HomeModel.getInstance(this);
        // HomeModel is a shared instance, so its no-argument removeResponseListener runs before
        // this activity adds itself as a listener.
        homeModel.removeResponseListener();
        homeModel.addResponseListener(this);
        mUserModel = UserModel.getInstance(this);
        mUserModel.addResponseListener(this);
        // Unlike the home and user models, the message model is created fresh for each activity
        // instance.
        messageModel = new MessageModel(this);
        messageModel.addResponseListener(this);

        // Starts the update plugin's version check with the builder's default settings each time
        // the activity is created.
        UpdateBuilder.create().check();
        touser = (ImageView) findViewById(R.id.touser);
        touser.setOnClickListener(this);
        home_title_ll = (LinearLayout) findViewById(R.id.home_title_ll);
        home_title_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the popup is hidden, a tap opens it only when the user manages more than
                // one store; with one store the title does nothing. While it is shown, any tap
                // animates it again.
                if(popview.getVisibility() == View.GONE){
                    if(mUserModel.user.manage_stores.size()>1){
                        popview.showanimation();
                    }
                }else{
                    popview.showanimation();

                }
            }
        });
        home_title = (TextView) findViewById(R.id.home_title);
        // The title starts as the user's store_name and is then replaced by the managed store
        // whose id, turned into a string, equals default_store_id; for example default "12"
        // matches manage_store_id 12. If several match, the last one wins; if none match,
        // store_name stays. onResume repeats this.
        home_title.setText(mUserModel.user.store_name);
        for(MANAGE_STORE item : mUserModel.user.manage_stores){
            if(mUserModel.user.default_store_id.equals(""+item.manage_store_id)){
                home_title.setText(item.manage_store_name);
            }
        }
        arrow = (ImageView) findViewById(R.id.arrow);
        tomessage = (FrameLayout) findViewById(R.id.tomessage);
        tomessage.setOnClickListener(this);
        unread_message_num = (TextView) findViewById(R.id.unread_message_num);

        // Inflated without a parent and added below as the list header; the banner, tabs, pager
        // and grid live inside it, so they are found through headView rather than the activity.
        headView = LayoutInflater.from(this).inflate(R.layout.index_cell, null);
        mXBanner = (XBanner) headView.findViewById(R.id.banner_viewpager);
        // Each page change animation of the banner lasts 1000 ms.
        mXBanner.setPageChangeDuration(1000);
        mXBanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, int position) {
                // The tap position indexes home_data.banners, the same list addBannerView hands to
                // setData, so positions line up. Only URLs starting with "http" (which also covers
                // "https") open the web view; other banners ignore taps.
                BANNER model = homeModel.home_data.banners.get(position);
                if(!TextUtils.isEmpty(model.click_url) && model.click_url.startsWith("http")){
                    Intent intent = new Intent(IndexActivity.this, WebViewActivity.class);
                    intent.putExtra("weburl", model.click_url);
                    startActivity(intent);
                }
            }
        });
        // Shows any banners already loaded; with none loaded it requests home data, and the
        // "?no=30" response calls addBannerView again.
        addBannerView();

        pager = (ViewPager)headView.findViewById(R.id.pager);
        tab_layout_id = (TabLayout) headView.findViewById(R.id.tab_layout_id);
        FragmentManager fmaManager = getSupportFragmentManager();
        // The adapter is built from whatever statistics are loaded now, possibly none;
        // OnMessageResponse refills it through updateData once data arrives.
        statisticsAdapter = new StatisticsAdapter(fmaManager);
        pager.setAdapter(statisticsAdapter);
        // Tabs and pager are shown only when at least one statistics entry exists; an empty or
        // missing list hides both.
        if (homeModel.home_data != null && homeModel.home_data.statistics != null && homeModel.home_data.statistics.size() != 0){
            tab_layout_id.setVisibility(View.VISIBLE);
            pager.setVisibility(View.VISIBLE);
        }else{
            pager.setVisibility(View.GONE);
            tab_layout_id.setVisibility(View.GONE);
        }

        // Tab titles come from StatisticsAdapter.getPageTitle, one tab for each page.
        tab_layout_id.setupWithViewPager(pager);



        menuGridView = (ExpandableHeightGridView)headView.findViewById(R.id.menuGridView);
        // Copies cached menus into the grid's list; with no cached data the grid starts empty
        // until the home response fills it.
        if (homeModel.home_data != null && homeModel.home_data.home_menus != null){
            arrMenu.addAll(homeModel.home_data.home_menus);
        }

        iconGridAdapter = new IconGridAdapter(this, arrMenu);
        menuGridView.setAdapter(iconGridAdapter);
        // Grid taps are handled by the click listener each cell gets in IconGridAdapter.getView;
        // this grid-level listener has an empty body.
        menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        index_listview = (ListView) findViewById(R.id.index_listview);
        // The header must be added before setAdapter on older ListView versions; the null adapter
        // that follows leaves the header as the list's only content.
        index_listview.addHeaderView(headView);

        index_listview.setAdapter(null);

        popview = (DWPOPView) findViewById(R.id.popview);
        // Tapping the popup itself, outside its store list, animates it again.
        popview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popview.showanimation();
            }
        });
        addview = (LinearLayout) View.inflate(this, R.layout.view_list, null);
        list = (ListView) addview.findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row i maps to manage_stores because the popup adapter is built from that same
                // list. Picking a store updates the title, animates the popup, stores the new id
                // locally as a string, refreshes the rows and requests home data again.
                MANAGE_STORE item = mUserModel.user.manage_stores.get(i);
                home_title.setText(item.manage_store_name);
                popview.showanimation();
                mUserModel.user.default_store_id = ""+item.manage_store_id;
                adapter.notifyDataSetChanged();
                homeModel.data();
            }
        });
        // Rebuilt in onResume over the current store list; the row click above always uses
        // whichever adapter this field holds at that moment.
        adapter = new MainListAdapter(this, mUserModel.user.manage_stores);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        popview.setAdapterView(addview);

        // Probes the camera each time the activity is created, but the method returns early once
        // all six sizes are cached.
        getCameraInformation();
        // 设置SD卡的Image的目录
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            sdDir = Environment.getExternalStorageDirectory().toString() + "/kernalimage";
        }
        if (sdDir != null) {
            File destDir = new File(sdDir);
            if (!destDir.exists()) {
                // mkdir creates only the last folder level; its parent, the storage root, exists
                // whenever storage is mounted.
                destDir.mkdir();
            }
        }

        registerMessageReceiver();  // used for receive msg

        // Checking first means a second create cannot register the same activity with EventBus
        // twice.
        if (!EventBus.getDefault().isregister(this)) {
            EventBus.getDefault().register(this);
        }
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        // The same colour is given four times, so the refresh spinner stays one colour throughout.
        swipeLayout.setColorSchemeResources(android.R.color.holo_orange_light, android.R.color.holo_orange_light,
                android.R.color.holo_orange_light, android.R.color.holo_orange_light);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload runs 500 ms later: the spinner is stopped first, then home data and
                // the message list are requested, and their results arrive in OnMessageResponse.
                exitHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                        homeModel.data();
                        messageModel.getList();
                    }
                }, 500);
            }
        });

    }

    /**
     * An intent that reaches this running activity opens any URL saved under "message_url";
     * openWebView deletes the key, so each saved URL opens only once.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        openWebView("",mShared.getString("message_url",""));
    }

    /**
     * Called through MyRefreshListener to reload home and message data; the null checks cover a
     * call that arrives before onCreate has assigned the models.
     */
    @Override
    public void toNotify() {
        if (homeModel != null) {
            homeModel.data();
        }
        if (messageModel != null) {
            messageModel.getList();
        }
    }

    /**
     * Reports whether one permission is granted. On Android M and later with a target SDK of M or
     * higher it uses Context.checkSelfPermission; otherwise it uses the support PermissionChecker.
     * If the package lookup fails, the target stays 0 and the PermissionChecker path is taken. The
     * result is logged before it is returned.
     */
    public boolean selfPermissionGranted(String permission) {
        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // targetSdkVersion >= Android M, we can
            // use Context#checkSelfPermission
            int targetSdkVersion = 0;
            try {
                final PackageInfo info = getPackageManager().getPackageInfo(
                        getPackageName(), 0);
                targetSdkVersion = info.applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                result = checkSelfPermission(permission)
                        == PackageManager.PERMISSION_GRANTED;
            } else {
                result = PermissionChecker.checkSelfPermission(this, permission)
                        == PermissionChecker.PERMISSION_GRANTED;
            }
        } else {
            result = PermissionChecker.checkSelfPermission(this, permission)
                    == PermissionChecker.PERMISSION_GRANTED;
        }
        Log.e("selfPermissionGranted:" + result);
        return result;
    }

    /**
     * Picks camera preview and picture sizes and caches them as six ints in the "PlateService"
     * preferences. Preview defaults to 320x240; the largest preview and the picture size are
     * chosen from what the camera reports, with fixed fallbacks when no camera opens.
     */
    private void getCameraInformation() {
        int picWidth;
        int picHeight;
        int preWidth = 320;
        int preHeight = 240;
        int preMaxWidth;
        int preMaxHeight;

        // A zero value counts as not cached, so one missing or zero key makes the whole probe run
        // again and rewrite all six values.
        if (readIntPreferences("PlateService", "picWidth") != 0
                && readIntPreferences("PlateService", "picHeight") != 0
                && readIntPreferences("PlateService", "preWidth") != 0
                && readIntPreferences("PlateService", "preHeight") != 0
                && readIntPreferences("PlateService", "preMaxWidth") != 0
                && readIntPreferences("PlateService", "preMaxHeight") != 0) {
            return;
        }
        Camera camera = null;
        try {
            // Camera.open() returns null when the device has no back-facing camera; fixed sizes of
            // 640x480 for the largest preview and 2048x1536 for pictures are used then.
            camera = Camera.open();
            if (camera == null) {
                preMaxWidth = 640;
                preMaxHeight = 480;
                picWidth = 2048;
                picHeight = 1536;
            } else {
                Camera.Parameters params = camera.getParameters();

                List<Camera.Size> pre_sizes = params.getSupportedPreviewSizes();
                // With exactly one preview size, that size becomes the largest preview even if it
                // is bigger than 2048x1536.
                if (pre_sizes.size() == 1) {
                    preMaxWidth = pre_sizes.get(0).width;
                    preMaxHeight = pre_sizes.get(0).height;
                } else {
                    // Starting from 640x480, any size that fits within 2048x1536 and is wider than
                    // the current best replaces it; for example, sizes 1920x1080, 1280x720 and
                    // 640x480 give 1920x1080, while 2592x1944 alone is skipped.
                    preMaxWidth = 640;
                    preMaxHeight = 480;
                    for (int i = 0; i < pre_sizes.size(); i++) {
                        if (pre_sizes.get(i).width <= 2048
                                && pre_sizes.get(i).height <= 1536) {
                            if (preMaxWidth < pre_sizes.get(i).width) {
                                preMaxWidth = pre_sizes.get(i).width;
                                preMaxHeight = pre_sizes.get(i).height;
                            }
                        }
                    }
                }
                // The preview becomes 640x480 when the camera lists that exact size; otherwise it
                // stays at 320x240.
                for (int i = 0; i < pre_sizes.size(); i++) {
                    if (pre_sizes.get(i).width == 640
                            && pre_sizes.get(i).height == 480) {
                        preWidth = 640;
                        preHeight = 480;
                        break;
                    }
                    if (pre_sizes.get(i).width == 320) {
                        if (pre_sizes.get(i).height == 240) {
                            // 320x240 is already the default preview size
                        }
                    }
                }
                if (preWidth == 0 || preHeight == 0) {
                    if (pre_sizes.size() == 1) {
                        preWidth = pre_sizes.get(0).width;
                        preHeight = pre_sizes.get(0).height;
                    } else {
                        preWidth = pre_sizes.get(pre_sizes.size() / 2).width;
                        preHeight = pre_sizes.get(pre_sizes.size() / 2).height;
                    }
                }
                // Picture size starts at 2048x1536. Tracing the loop: sizes 2048x1536, 1600x1200,
                // 1280x960 end at 1280x960, because the 1280x960 match ends the loop; sizes
                // 1600x1200 then 2048x1536 end at 1600x1200, because the flag is already set when
                // 2048x1536 is met and the loop breaks.
                List<Camera.Size> pic_sizes = params.getSupportedPictureSizes();
                boolean has2048 = false;
                picWidth = 2048;
                picHeight = 1536;
                for (int i = 0; i < pic_sizes.size(); i++) {
                    if (pic_sizes.get(i).width == 2048
                            && pic_sizes.get(i).height == 1536) {
                        if (has2048 == true) {
                            break;
                        } else {
                            picWidth = 2048;
                            picHeight = 1536;
                            has2048 = true;
                        }
                    }
                    if (pic_sizes.get(i).width == 1600
                            && pic_sizes.get(i).height == 1200) {
                        picWidth = 1600;
                        picHeight = 1200;
                        // shares the flag with the 2048 check
                        has2048 = true;
                    }
                    if (pic_sizes.get(i).width == 1280) {
                        if (pic_sizes.get(i).height == 960) {
                            picWidth = 1280;
                            picHeight = 960;
                            break;
                        }
                    }
                }
            }

            // Each write commits on its own, so the six values are stored one after another.
            writeIntPreferences("PlateService", "picWidth", picWidth);
            writeIntPreferences("PlateService", "picHeight", picHeight);
            writeIntPreferences("PlateService", "preWidth", preWidth);
            writeIntPreferences("PlateService", "preHeight", preHeight);
            writeIntPreferences("PlateService", "preMaxWidth", preMaxWidth);
            writeIntPreferences("PlateService", "preMaxHeight", preMaxHeight);
        } catch (Exception e) {
            // nothing is written when the camera cannot be read
        } finally {
            // The camera is released in every path, including failures, so other screens can open
            // it later.
            if (camera != null) {
                try {
                    camera.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A missing key reads as 0.
     */
    protected int readIntPreferences(String preferencesName,
                                     String attributeName) {
        // The preferences file is opened by name on each call, so any file name can be read
        // without keeping a handle.
        SharedPreferences settings = getSharedPreferences(preferencesName, MODE_PRIVATE);
        return settings.getInt(attributeName, 0);
    }

    protected void writeIntPreferences(String preferencesName,
                                       String attributeName, int value) {
        // commit() writes synchronously and returns once the value is stored; each call opens a
        // new editor for its one key.
        SharedPreferences settings = getSharedPreferences(preferencesName, MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(attributeName, value);
        edit.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the social share SDK so it can finish its flows after
        // returning from another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;

        // Every resume reloads the message list and the app version; the store arrow shows only
        // when the user has two or more stores.
        messageModel.getList();
        homeModel.version();
        if(mUserModel.user.manage_stores.size()<2){
            arrow.setVisibility(View.GONE);
        }else{
            arrow.setVisibility(View.VISIBLE);
        }
        home_title = (TextView) findViewById(R.id.home_title);
        // Reapplies the default-store title so it matches the current default_store_id, using the
        // same matching as onCreate.
        home_title.setText(mUserModel.user.store_name);
        for(MANAGE_STORE item : mUserModel.user.manage_stores){
            if(mUserModel.user.default_store_id.equals(""+item.manage_store_id)){
                home_title.setText(item.manage_store_name);
            }
        }

        // A fresh adapter over the current store list replaces the one made in onCreate.
        adapter = new MainListAdapter(this, mUserModel.user.manage_stores);
        list.setAdapter(adapter);
        // Opens a pending message URL on every resume; openWebView removes it, so it opens only
        // once.
        openWebView("",mShared.getString("message_url",""));

        // Home data is fetched here only when it or its banners are missing; otherwise the cached
        // data stays on screen.
        if(homeModel.home_data == null || homeModel.home_data.banners == null){
            homeModel.data();
        }
    }

    private void init() {
        // Initialises the push SDK with the application context.
        JPushInterface.init(getApplicationContext());
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        // Removes this activity from all three models so their later responses no longer reach
        // OnMessageResponse.
        homeModel.removeResponseListener(this);
        messageModel.removeResponseListener(this);
        mUserModel.removeResponseListener(this);
        // Unregisters the receiver that registerMessageReceiver added in onCreate, through the
        // same local broadcast manager.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        if (EventBus.getDefault().isregister(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Clears this activity from the refresh singleton so it is no longer called after
        // destruction.
        MyRefreshListener.getInstance().remove(this);
        super.onDestroy();
    }
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The filter gets priority 1000 and accepts only MESSAGE_RECEIVED_ACTION, and it is
        // registered with the local broadcast manager.
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }
    /**
     * Opens the web page named in a push message: extras must be JSON with an "h5" object whose
     * "content_url" is non-empty. Any failure, such as malformed JSON or a missing "content_url"
     * key, which makes getString throw, ends handling without opening anything.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String message = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    if(extras != null){
                        JSONObject jsonObject = new JSONObject(extras);
                        if (jsonObject.has("h5")) {
                            String url = jsonObject.getJSONObject("h5").getString("content_url");
                            if (!TextUtils.isEmpty(url)) {
                                openWebView(message,url);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * A null or empty url does nothing. Otherwise the pending "message_url" key is removed and
     * committed before the web view starts, so onResume and onNewIntent will not open the same URL
     * again.
     */
    private void openWebView(String title, String url){
        if(!TextUtils.isEmpty(url)){
            mEditor.remove("message_url");
            mEditor.commit();
            Intent to_Intent = new Intent(IndexActivity.this, WebViewActivity.class);
            to_Intent.putExtra("weburl", url);
            startActivity(to_Intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the profile and message buttons are handled; other views that route clicks here are
        // ignored.
        switch (v.getId()) {
            case R.id.touser: {
                Intent intent = new Intent(IndexActivity.this, ProfileActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.tomessage:{
                Intent intent = new Intent(IndexActivity.this, MessageActivity.class);
                startActivity(intent);
                break;
            }

            default:
                break;
        }
    }


    /**
     * Tells responses apart by a query fragment in the request URL: "?no=30" redraws the tabs,
     * pager, menu grid, store arrow, badge and banners from the home response, and "?no=40" only
     * updates the unread badge.
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {

        if (url.contains("?no=30")) {
            // Removes the pager's current child views before the statistics pages are rebuilt.
            pager.removeAllViews();
            if (homeModel.home_data.statistics != null && homeModel.home_data.statistics.size() != 0){
                tab_layout_id.setVisibility(View.VISIBLE);
                pager.setVisibility(View.VISIBLE);
                // Tabs are bound to the pager again before updateData swaps in new fragments, so
                // the tab titles follow the new pages.
                tab_layout_id.setupWithViewPager(pager);
                statisticsAdapter.updateData();
            }else{
                pager.setVisibility(View.GONE);
                tab_layout_id.setVisibility(View.GONE);
            }
            arrMenu.clear();
            arrMenu.addAll(homeModel.home_data.home_menus);
            iconGridAdapter.notifyDataSetChanged();

            // The arrow needs at least two stores; a null store list hides it like a single store
            // does.
            if (mUserModel.user.manage_stores != null && mUserModel.user.manage_stores.size() >= 2) {
                arrow.setVisibility(View.VISIBLE);
            } else {
                arrow.setVisibility(View.GONE);
            }
            // Any positive count shows the badge, so 5 and 150 both show it, and 0 hides it; the
            // badge text is not set here.
            int unread_count = messageModel.getUnreadMessageNum();
            if(unread_count>0 && unread_count < 100){
                unread_message_num.setVisibility(View.VISIBLE);
            }else if(unread_count > 99){
                unread_message_num.setVisibility(View.VISIBLE);
            }else{
                unread_message_num.setVisibility(View.GONE);
            }
            // Banners are rebuilt from the same home response.
            addBannerView();
        }else if (url.contains("?no=40")) {
            // The message-list response touches only the badge; the rule is the same as above.
            int unread_count = messageModel.getUnreadMessageNum();
            if(unread_count>0 && unread_count < 100){
                unread_message_num.setVisibility(View.VISIBLE);
            }else if(unread_count > 99){
                unread_message_num.setVisibility(View.VISIBLE);
            }else{
                unread_message_num.setVisibility(View.GONE);
            }
        }
    }

    public void onEvent(Object event) {
        Message em = (Message) event;
        switch (em.what) {
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true;
                ToastView toast = new ToastView(getApplicationContext(), getString(R.string.exit_again));
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                exitHandler.sendEmptyMessageDelayed(0, 3000);
                return true;
            } else {
                // Before finishing, this activity is removed from the shared home and user models;
                // returning false lets the system handle the key as well.
                homeModel.removeResponseListener(this);
                mUserModel.removeResponseListener(this);
                finish();
                return false;
            }
        }

        return false;
    }
    @Override
    public void onLoadMore(int id) {

    }

    @Override
    public void onRefresh(int id) {
        homeModel.data();
        messageModel.getList();
    }

    /**
     * Pager adapter with one StatisticsFragment for each STATISTICS entry in the home data. Each
     * fragment receives its entry as a JSON string under "statistics". Page count and titles are
     * read directly from homeModel, while pages come from the fragment list, so both must be
     * rebuilt together through updateData.
     */
    class StatisticsAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment>      mFragmentList;
        private FragmentManager mFragmentManager;

        public StatisticsAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
            mFragmentList = new ArrayList<Fragment>();

            STATISTICS statis;
            StatisticsFragment statisticsFragment;
            Bundle bundle;

            // With no home data or statistics, the adapter starts with an empty fragment list.
            if (homeModel.home_data != null && homeModel.home_data.statistics != null) {
                int count = homeModel.home_data.statistics.size();

                for (int i = 0; i < count; i++) {
                    statis = homeModel.home_data.statistics.get(i);

                    statisticsFragment = new StatisticsFragment();
                    bundle = new Bundle();
                    try {
                        // If toJson throws, the fragment gets a bundle without the "statistics"
                        // entry.
                        bundle.putString("statistics", statis.toJson().toString());
                    } catch (JSONException e) {

                    }

                    statisticsFragment.setArguments(bundle);
                    mFragmentList.add(statisticsFragment);
                }
            }


            setFragments(mFragmentList);
        }

        @Override
        public Fragment getItem(int position) {

            return mFragmentList.get(position);
        }

        /**
         * Builds a new fragment for each current statistics entry and swaps them in; with no data
         * the old pages stay.
         */
        public void updateData(){
            // 重新插入数据
            if (homeModel.home_data != null && homeModel.home_data.statistics != null) {
                ArrayList<Fragment> mFragmentLists = new ArrayList<Fragment>();
                STATISTICS statis;
                StatisticsFragment statisticsFragment;
                Bundle bundle;
                int count = homeModel.home_data.statistics.size();
                for (int i = 0; i < count; i++) {
                    statis = homeModel.home_data.statistics.get(i);

                    statisticsFragment = new StatisticsFragment();
                    bundle = new Bundle();
                    try {
                        bundle.putString("statistics", statis.toJson().toString());
                    } catch (JSONException e) {

                    }

                    statisticsFragment.setArguments(bundle);
                    mFragmentLists.add(statisticsFragment);

                }
                // 通知更新
                setFragments(mFragmentLists);
            }
        }

        /**
         * Removes the old fragments in one transaction and runs it at once with
         * executePendingTransactions, so they are detached before notifyDataSetChanged makes the
         * pager build the new pages.
         */
        private void setFragments(ArrayList<Fragment> fragments) {
            if(mFragmentList != null){
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                for(Fragment f:this.mFragmentList){
                    ft.remove(f);
                }
                ft.commit();
                mFragmentManager.executePendingTransactions();
            }
            this.mFragmentList = fragments;
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            return mFragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles and fragments are both indexed by the statistics list, so tab i names page i.
            return homeModel.home_data.statistics.get(position).tab_name;
        }

        @Override
        public void notifyDataSetChanged() {

            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The count follows the model, not the fragment list; an absent model or statistics
            // list yields 0.
            if (homeModel.home_data != null && homeModel.home_data.statistics != null) {
                return homeModel.home_data.statistics.size();
            }
            return 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as gone, so after notifyDataSetChanged the pager
            // rebuilds all pages from the new fragment list.
            return POSITION_NONE;
        }
    }
    private XBanner mXBanner;
    /**
     * Hands the banner list and a matching list of titles to the carousel, with this activity as
     * the image loader. An empty list hides the carousel; missing data requests home data, whose
     * response calls this again.
     */
    public void addBannerView(){
        if (homeModel.home_data != null && homeModel.home_data.banners != null) {
            List<String> titles = new ArrayList<>();
            for(int i=0;i<homeModel.home_data.banners.size();i++){
                titles.add(homeModel.home_data.banners.get(i).title);
            }
            mXBanner.setData(homeModel.home_data.banners, titles);
            mXBanner.setmAdapter(this);
            if(homeModel.home_data.banners.isEmpty()){
                mXBanner.setVisibility(View.GONE);
            }else{
                mXBanner.setVisibility(View.VISIBLE);
            }
        }else{
            homeModel.data();
        }
    }
    @Override
    public void loadBanner(XBanner banner, View view, int position) {
        BANNER model = homeModel.home_data.banners.get(position);
        GlideApp.with(this).asBitmap().load(model.image_url).centerCrop().into((ImageView) view);
    }
    /**
     * Caches the views of one grid cell in the view's tag so recycled cells skip findViewById.
     */
    public class GridViewHolder {
        ImageView ivItemIcon;
        TextView  tvItemTitle;
        ImageView ivItemTip;
        ImageView ivReddot;
    }

    public class IconGridAdapter extends BaseAdapter {
        /**
         * Holds the caller's list by reference, so the caller's in-place changes appear after
         * notifyDataSetChanged.
         */
        private ArrayList<?>         arrListItem  = null;

        public IconGridAdapter(Context context, ArrayList<?> arr) {
            arrListItem = arr;
        }

        public int getCount() {
            return arrListItem.size();
        }

        public Object getItem(int position) {
            return arrListItem.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder holder;
            // A new cell is inflated and its holder stored in the tag; a recycled cell reuses its
            // holder.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView  = inflater.inflate(R.layout.menu_icon_item, null);
                holder = new GridViewHolder();
                holder.ivItemIcon = (ImageView) convertView.findViewById(R.id.ivItemIcon);
                holder.tvItemTitle = (TextView) convertView.findViewById(R.id.tvItemTitle);
                holder.ivReddot = (ImageView) convertView.findViewById(R.id.isreddot);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }

            // Items are cast to HOME_MENU, so the adapter works only with lists of that type.
            final HOME_MENU item = (HOME_MENU) arrListItem.get(position);

            if (item != null) {
                holder.tvItemTitle.setText(item.title);

                // Only a badge of exactly 1 shows the red dot; any other value hides it.
                if (item.badge == 1) {
                    holder.ivReddot.setVisibility(View.VISIBLE);
                } else {
                    holder.ivReddot.setVisibility(View.GONE);
                }


                // The logo is loaded by Glide with the same drawable as placeholder and error
                // image.
                GlideApp.with(IndexActivity.this).load(item.logo)
                        .placeholder(R.drawable.logo_login)
                        .error(R.drawable.logo_login)
                        .into(holder.ivItemIcon);

                // A new listener is set on every bind, so a recycled cell always acts on the item
                // it now shows.
                convertView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A network value of 0 shows a toast and stops; any other value continues
                        // to the URL routing.
                        if (ZalteZaApp.getInstance().getNetwork() == 0) {
                            ToastView toast = new ToastView(IndexActivity.this, "网络连接不可用，请稍候重试");
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {

                            // Routing is checked in order: the scan-verify page or the
                            // custom-scheme scan URL opens QrcodeActivity through openScan, a URL
                            // starting with the custom-scheme scancode prefix opens QRScanActivity
                            // through openScanCode, and anything else opens the web view.
                            if (item.url != null && (item.url.contains("mmalls/scancodeverify.html") || item.url.contains("yichefu://scan.html"))){
                                String[] permissions= {
                                        Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                };
                                openScan(permissions);
                            }else  if (item.url != null && item.url.startsWith("yichefu://scancode.html")){
                                String[] permissions= {
                                        Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                };
                                openScanCode(permissions);
                            }else{
                                Intent intent = new Intent(IndexActivity.this, WebViewActivity.class);
                                intent.putExtra("weburl", item.url);
                                try {
                                    // The menu item is also passed as JSON; if toJson throws, only
                                    // "weburl" is sent.
                                    intent.putExtra("menu", item.toJson().toString());
                                } catch (JSONException e) {
                                }
                                startActivity(intent);
                            }

                        }
                    }
                });
            }

            return convertView;
        }
    }
    /**
     * Opens QrcodeActivity once camera access is confirmed. Before Android M it checks
     * PermissionHelper.isCameraEnable and otherwise offers a shortcut to the system permission
     * page. On M and later it asks XPermissionUtils for the given permissions with request code 2
     * and handles grant or denial in the callbacks.
     */
    public void openScan(String[] permissions){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if(PermissionHelper.isCameraEnable()){
                Intent intent = new Intent(IndexActivity.this, QrcodeActivity.class);
                intent.putExtra("camera", true);
                // The static recognition flag is set to true before the scanner starts.
                RecogService.recogModel = true;
                startActivity(intent);

            }else{
                new AlertDialog.Builder(this)
                        .setTitle("温馨提示")
                        .setMessage("请在 设置-应用管理-云店助手-权限管理 (将相机权限打开)")
                        .setNegativeButton("取消",null)
                        .setPositiveButton("去设置",new DialogInterface.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.M)
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                PermissionPageUtils pageUtils = new PermissionPageUtils(IndexActivity.this);
                                pageUtils.jumpPermissionPage();
                            }
                        }).show();
            }
        }else{
            XPermissionUtils.requestPermissions(IndexActivity.this, 2, permissions, new XPermissionUtils.OnPermissionListener() {
                @Override
                public void onPermissionGranted() {
                    // Even after a grant, the camera must report itself usable; otherwise a
                    // permission-manager dialog names the camera.
                    if(PermissionHelper.isCameraEnable()){
                        Intent intent = new Intent(IndexActivity.this, QrcodeActivity.class);
                        intent.putExtra("camera", true);
                        RecogService.recogModel = true;
                        startActivity(intent);
                    }else{
                        DialogUtil.showPermissionManagerDialog(IndexActivity.this,"相机");
                    }
                }

                @Override
                public void onPermissionDenied(final String[] deniedPermissions, boolean alwaysDenied) {
                    // Scans the denied list to choose which permission names the message shows:
                    // the camera, storage, or both, with both as the default.
                    String str = "相机和读写手机存储";
                    boolean cameraDenied = false;
                    boolean storageDenied = false;
                    for(String permission:deniedPermissions){
                        if(permission == Manifest.permission.CAMERA){
                            cameraDenied = true;
                        }else if(permission == Manifest.permission.WRITE_EXTERNAL_STORAGE){
                            storageDenied = true;
                        }
                    }
                    if(cameraDenied && storageDenied){
                        str = "相机和读写手机存储";
                    }else if(cameraDenied){
                        str = "相机";
                    }
                    else if(storageDenied){
                        str = "读写手机存储";
                    }
                    // When the system will no longer prompt, the user is sent to the permission
                    // manager; otherwise a dialog offers to request only the denied permissions
                    // again.
                    if (alwaysDenied){
                        DialogUtil.showPermissionManagerDialog(IndexActivity.this, str);
                    }else{
                        new android.app.AlertDialog.Builder(IndexActivity.this)
                                .setTitle("温馨提示")
                                .setMessage("请在 设置-应用管理-云店助手-权限管理 (将"+str+"权限打开)")
                                .setNegativeButton("取消",null)
                                .setPositiveButton("验证权限",new DialogInterface.OnClickListener() {
                                    @RequiresApi(api = Build.VERSION_CODES.M)
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Asks again with request code 2, so the result reaches
                                        // this same listener.
                                        XPermissionUtils.requestPermissionsAgain(IndexActivity.this, deniedPermissions, 2);
                                    }
                                }).show();
                    }
                }
            });
        }
    }

    /**
     * Same flow as openScan, including request code 2 and the dialogs, but it opens
     * QRScanActivity.
     */
    public void openScanCode(String[] permissions){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if(PermissionHelper.isCameraEnable()){
                Intent intent = new Intent(IndexActivity.this, QRScanActivity.class);
                intent.putExtra("camera", true);
                RecogService.recogModel = true;
                startActivity(intent);

            }else{
                new AlertDialog.Builder(this)
                        .setTitle("温馨提示")
                        .setMessage("请在 设置-应用管理-云店助手-权限管理 (将相机权限打开)")
                        .setNegativeButton("取消",null)
                        .setPositiveButton("去设置",new DialogInterface.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.M)
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                PermissionPageUtils pageUtils = new PermissionPageUtils(IndexActivity.this);
                                pageUtils.jumpPermissionPage();
                            }
                        }).show();
            }
        }else{
            XPermissionUtils.requestPermissions(IndexActivity.this, 2, permissions, new XPermissionUtils.OnPermissionListener() {
                @Override
                public void onPermissionGranted() {
                    if(PermissionHelper.isCameraEnable()){
                        Intent intent = new Intent(IndexActivity.this, QRScanActivity.class);
                        intent.putExtra("camera", true);
                        RecogService.recogModel = true;
                        startActivity(intent);
                    }else{
                        DialogUtil.showPermissionManagerDialog(IndexActivity.this,"相机");
                    }
                }

                @Override
                public void onPermissionDenied(final String[] deniedPermissions, boolean alwaysDenied) {
                    String str = "相机和读写手机存储";
                    boolean cameraDenied = false;
                    boolean storageDenied = false;
                    for(String permission:deniedPermissions){
                        if(permission == Manifest.permission.CAMERA){
                            cameraDenied = true;
                        }else if(permission == Manifest.permission.WRITE_EXTERNAL_STORAGE){
                            storageDenied = true;
                        }
                    }
                    if(cameraDenied && storageDenied){
                        str = "相机和读写手机存储";
                    }else if(cameraDenied){
                        str = "相机";
                    }
                    else if(storageDenied){
                        str = "读写手机存储";
                    }
                    if (alwaysDenied){
                        DialogUtil.showPermissionManagerDialog(IndexActivity.this, str);
                    }else{
                        new android.app.AlertDialog.Builder(IndexActivity.this)
                                .setTitle("温馨提示")
                                .setMessage("请在 设置-应用管理-云店助手-权限管理 (将"+str+"权限打开)")
                                .setNegativeButton("取消",null)
                                .setPositiveButton("验证权限",new DialogInterface.OnClickListener() {
                                    @RequiresApi(api = Build.VERSION_CODES.M)
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        XPermissionUtils.requestPermissionsAgain(IndexActivity.this, deniedPermissions, 2);
                                    }
                                }).show();
                    }
                }
            });
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // XPermissionUtils must see every result to call the grant or deny listeners used by
        // openScan and openScanCode; the result is forwarded before super.
        XPermissionUtils.onRequestPermissionsResult(IndexActivity.this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
