package com.ZalteZa.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.Utils.FileUtils;
import com.ZalteZa.model.BeeQuery;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.ToastView;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.alvovel.scrm.Activity.IndexActivity;
import com.alvovel.scrm.Activity.QrcodeActivity;
import com.alvovel.scrm.Activity.ScanCpaiActivity;
import com.alvovel.scrm.Activity.ScanVinActivity;
import com.alvovel.scrm.Activity.SigninActivity;
import com.alvovel.scrm.Model.PosModel;
import com.alvovel.scrm.Model.UserModel;
import com.alvovel.scrm.Protocol.ENUM_ERROR_CODE;
import com.alvovel.scrm.Protocol.bean.H5;
import com.alvovel.scrm.Protocol.bean.HOME_MENU;
import com.alvovel.scrm.Protocol.bean.LoginResponse;
import com.alvovel.scrm.R;
import com.alvovel.scrm.Utils.MyRefreshListener;
import com.alvovel.scrm.Utils.PermissionHelper;
import com.alvovel.scrm.Utils.PermissionPageUtils;
import com.alvovel.scrm.Utils.TcPermissionUtils;
import com.alvovel.scrm.Utils.ToastUtil;
import com.alvovel.scrm.View.PopWindowWight;
import com.alvovel.scrm.View.WebViewImgSelectDialog;
import com.alvovel.scrm.ZhuanApp;
import com.alvovel.scrm.paysdk.PayListener;
import com.alvovel.scrm.paysdk.PaySDK;
import com.alvovel.scrm.paysdk.PaySDKFactory;
import com.external.androidquery.callback.AjaxStatus;
import com.kernal.plateid.RecogService;
import com.tsy.sdk.pay.weixin.WXPay;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Receives PosModel replies through OnMessageResponse as a BusinessResponse. It also receives
 * EasyPermissions grant and deny results through the PermissionCallbacks methods, which
 * onRequestPermissionsResult forwards.
 */
public class WebViewActivity extends BaseActivity implements
        BusinessResponse, EasyPermissions.PermissionCallbacks {	
	private static final String TAG = "[WebViewActivity]";
	public static final String WEBURL = "weburl";
	WebView webView;
	ProgressBar pb;
	/**
	 * Titles in the order onReceivedTitle reported them. The share button uses the first entry,
	 * and the back handlers remove the last one so the header can show the title of the page
	 * before it.
	 */
	private ArrayList<String> titleList = new ArrayList<String>();
	private ImageView goForward,reload;

	
	static final String[] PERMISSION = new String[]{Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.VIBRATE,Manifest.permission.INTERNET};

	/**
	 * Set only while onCreate parses the menu extra, each to the last H5 entry whose h5_type
	 * matches add, share or refresh, ignoring case. A null value keeps that header button hidden
	 * in showRight and makes its click do nothing.
	 */
	public H5 add;
	public H5 share;
	public H5 refresh;

	private TextView titleTextView;
	
	/**
	 * Start address from the WEBURL extra. onCreate appends app_token and app_store_id to it, and
	 * the user_share share path sends this final string with those parameters included.
	 */
	String url;
	private ImageView top_view_back;
	private ImageView web_back;
	private ImageView top_view_add;
	private ImageView top_view_share;
	private ImageView top_view_refresh;
	private ImageView top_view_close;
	/**
	 * Parsed from the menu extra. It stays null if that extra is empty; showRight then returns at
	 * once and the header buttons keep their onCreate state.
	 */
	private HOME_MENU menu;
	
	/**
	 * When user_share is non-empty, the share button shows whatever the menu says, and the share
	 * dialog uses url and the first page title instead of the menu's share entry.
	 */
	String user_share = "";	
	/**
	 * When user_ad is non-empty, back and close leave for IndexActivity instead of stepping back
	 * in WebView history.
	 */
	String user_ad = "";
	
	/**
	 * The user_info preferences. The URL handlers write isLogin and message_url through editor and
	 * commit them synchronously.
	 */
	public SharedPreferences shared;
	public SharedPreferences.Editor editor;

	/**
	 * Callback from the most recent onShowFileChooser. Every path that finishes or abandons a
	 * choice calls onReceiveValue on it once and then sets it to null, so the page's file input is
	 * not left waiting.
	 */
	private ValueCallback<Uri[]> mUploadMessage = null;
	/**
	 * These three request codes differ from 1 and 2, which the plate and VIN scanners use, so
	 * onActivityResult can tell file chooser results from scanner results.
	 */
	private int TAKE_PHOTO_ALBUM = 3;
	private int TAKE_PHOTO_REQUEST_CODE = 4;
	private int FILECHOOSER_RESULTCODE = 5;
	/**
	 * MediaStore content URI created in openCamera and handed to the camera as EXTRA_OUTPUT.
	 * onActivityResult reads the captured photo from it.
	 */
	private Uri mImageUri;
	/**
	 * Names of the camera files created in the external storage root. WebViewImgSelectDialogClick
	 * creates the list lazily, openCamera records each new name in it, and delMyBitmap deletes
	 * every listed file in onDestroy.
	 */
	private LinkedList<String> mFileName;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		
		// May be null; in that case nothing is loaded, but the header and WebView clients are
		// still wired up.
		url = getIntent().getStringExtra(WEBURL);

		Intent intent = getIntent();
		String scheme = intent.getScheme();
		String dataString = intent.getDataString();

		// Data URI from a deep-link launch. Its parts are only printed here and do not change what
		// loads.
		Uri uri = intent.getData();
		System.out.println("scheme:"+scheme);
		if (uri != null) {
			String string = uri.toString();

			String scheme1 = uri.getScheme();
			String host = uri.getHost();
			int port = uri.getPort();
			String path = uri.getPath();
			String _path = uri.getEncodedPath();
			String queryString = uri.getQuery();
			String system = uri.getQueryParameter("system");
			String id = uri.getQueryParameter("id");

			System.out.println("host:"+host);
			System.out.println("dataString:"+dataString);
			System.out.println("id:"+id);
			System.out.println("path:"+path);
			System.out.println("path1:"+_path);
			System.out.println("queryString:"+queryString);
		}

		// Must run before the share and wxpay handlers below call WXPay.getInstance() to check the
		// installation and start payments.
		WXPay.init(getApplicationContext(), "YOUR_WX_APP_ID");
		
		user_share = getIntent().getStringExtra("user_share");
		user_ad = getIntent().getStringExtra("user_ad");
		
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_close = (ImageView) findViewById(R.id.top_view_close);
		
		// In user_ad mode the close icon becomes the cha drawable and the back arrow is hidden, so
		// close is the visible way out.
		if(!TextUtils.isEmpty(user_ad)){
			top_view_close.setImageResource(R.drawable.cha);
			top_view_back.setVisibility(View.GONE);
		}else{
			top_view_back.setVisibility(View.VISIBLE);
		}
		
		shared = getSharedPreferences("user_info", MODE_PRIVATE);
		editor = shared.edit();
		
		pb = (ProgressBar) findViewById(R.id.pb);
		// Progress values from onProgressChanged run from 0 to 100, matching this maximum.
		pb.setMax(100);
		titleTextView = (TextView) findViewById(R.id.top_view_title);
		top_view_add = (ImageView) findViewById(R.id.top_view_add);
		// Opens the menu's add page in a new instance of this activity. Without an add entry the
		// click is ignored.
		top_view_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(add != null){
					 Intent intent = new Intent(WebViewActivity.this,WebViewActivity.class);
					 intent.putExtra(WebViewActivity.WEBURL, add.h5_url);
					 startActivity(intent);
				}
			}
		});
		
		top_view_share = (ImageView) findViewById(R.id.top_view_share);
		top_view_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When user_share is empty, this branch runs only if share is non-null. share is
				// set only while menu is parsed, so share.h5_url and menu.title below are both
				// available.
				if(share != null || !TextUtils.isEmpty(user_share)){
					// The first title received, normally that of the starting page, not
					// necessarily the current one.
					final String title = titleList.isEmpty() ? "" : titleList.get(0);
					// If this check fails, the page is told through shareCallback with code 1 and
					// no dialog opens.
					if(!WXPay.getInstance().getWXApi().isWXAppInstalled()){
						webView.loadUrl("javascript:shareCallback(1,\"未安装微信或微信版本过低\")");
					}else{
						// Each of the four dialog choices builds the same UMWeb link with the logo
						// thumbnail and differs only in the SHARE_MEDIA platform given to
						// ShareAction. uMShareListener reports the outcome as a toast.
						PopWindowWight.getInstance().setActivity(WebViewActivity.this).showShareDialog(webView, new PopWindowWight.OnShareDataListener() {
							@Override
							public void llWeixin(View v) {
								UMImage image = new UMImage(WebViewActivity.this, R.drawable.logo_login);
								if(!TextUtils.isEmpty(user_share)){
									UMWeb  web = new UMWeb(url);
									web.setTitle(title);//标题
									web.setThumb(image);  //缩略图
									web.setDescription(title);//描述
									new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).setCallback(uMShareListener).share();
								}else{
									UMWeb  web = new UMWeb(share.h5_url);
									web.setTitle(menu.title);//标题
									web.setThumb(image);  //缩略图
									web.setDescription(menu.title);//描述
									new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).setCallback(uMShareListener).share();
								}
							}

							@Override
							public void llWeixinCircle(View v) {
								UMImage image = new UMImage(WebViewActivity.this, R.drawable.logo_login);
								if(!TextUtils.isEmpty(user_share)){
									UMWeb  web = new UMWeb(url);
									web.setTitle(title);//标题
									web.setThumb(image);  //缩略图
									web.setDescription(title);//描述
									new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web).setCallback(uMShareListener).share();
								}else{
									UMWeb  web = new UMWeb(share.h5_url);
									web.setTitle(menu.title);//标题
									web.setThumb(image);  //缩略图
									web.setDescription(menu.title);//描述
									new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web).setCallback(uMShareListener).share();
								}
							}

							@Override
							public void llQQ(View v) {
								UMImage image = new UMImage(WebViewActivity.this, R.drawable.logo_login);
								if(!TextUtils.isEmpty(user_share)){
									UMWeb  web = new UMWeb(url);
									web.setTitle(title);//标题
									web.setThumb(image);  //缩略图
									web.setDescription(title);//描述
									new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.QQ).withMedia(web).setCallback(uMShareListener).share();
								}else{
									UMWeb  web = new UMWeb(share.h5_url);
									web.setTitle(menu.title);//标题
									web.setThumb(image);  //缩略图
									web.setDescription(menu.title);//描述
									new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.QQ).withMedia(web).setCallback(uMShareListener).share();
								}
							}

							@Override
							public void llQzone(View v) {
								UMImage image = new UMImage(WebViewActivity.this, R.drawable.logo_login);
								if(!TextUtils.isEmpty(user_share)){
									UMWeb  web = new UMWeb(url);
									web.setTitle(title);//标题
									web.setThumb(image);  //缩略图
									web.setDescription(title);//描述
									new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.QZONE).withMedia(web).setCallback(uMShareListener).share();
								}else{
									UMWeb  web = new UMWeb(share.h5_url);
									web.setTitle(menu.title);//标题
									web.setThumb(image);  //缩略图
									web.setDescription(menu.title);//描述
									new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.QZONE).withMedia(web).setCallback(uMShareListener).share();
								}
							}
						});
					}
					
				}
			}
		});
		
		top_view_refresh = (ImageView) findViewById(R.id.top_view_refresh);
		top_view_refresh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Refresh works only if the menu supplied a refresh entry. The progress bar is
				// shown again because onProgressChanged hides it on reaching 100.
				if(refresh != null){
					webView.reload();
					pb.setVisibility(View.VISIBLE);
				}
			}
		});
		
		webView = (WebView)findViewById(R.id.webview_webView);	
		
		// Sets the initial share visibility; the menu parsing below may override it.
		if (!TextUtils.isEmpty(user_share)){
			top_view_share.setVisibility(View.VISIBLE);
		}else{
			top_view_share.setVisibility(View.GONE);
		}
		
		
		// Menu JSON from the launching screen. A JSONException is swallowed; because menu is
		// assigned before fromJson, it may already be non-null with partial data when that
		// happens.
		String menu_string = getIntent().getStringExtra("menu");
		if (!TextUtils.isEmpty(menu_string)){
			try {
				JSONObject obj = new JSONObject(menu_string);
				menu = new HOME_MENU();
				menu.fromJson(obj);
				if(menu.h5 != null){
					for (H5 h5 : menu.h5) {
						// A matching entry is recorded and its button shown. A non-matching entry
						// hides the button only while no match has been seen, so a match anywhere
						// in the list wins. Example: entries [share, add] leave both buttons
						// visible, because once share is set, the later add entry no longer hides
						// it.
						if(!TextUtils.isEmpty(h5.h5_type) && h5.h5_type.toLowerCase().equals("add")){
							add = h5;
							top_view_add.setVisibility(View.VISIBLE);
						}else if(add == null){
							top_view_add.setVisibility(View.GONE);
						}
						
						if(!TextUtils.isEmpty(h5.h5_type) && h5.h5_type.toLowerCase().equals("share")){
							share = h5;
							top_view_share.setVisibility(View.VISIBLE);
						}else if(share == null){
							top_view_share.setVisibility(View.GONE);
						}
						
						if(!TextUtils.isEmpty(h5.h5_type) && h5.h5_type.toLowerCase().equals("refresh")){
							refresh = h5;
							top_view_refresh.setVisibility(View.VISIBLE);
						}else if(refresh == null){
							top_view_refresh.setVisibility(View.GONE);
						}
					}
					// A menu without a share entry still shows the share button when user_share is
					// set.
					if(top_view_share.getVisibility() == View.GONE){
						if(!TextUtils.isEmpty(user_share)){
							top_view_share.setVisibility(View.VISIBLE);
						}else{
							top_view_share.setVisibility(View.GONE);
						}
					}
				}else{
					if (!TextUtils.isEmpty(user_share)){
						top_view_share.setVisibility(View.VISIBLE);
					}else{
						top_view_share.setVisibility(View.GONE);
					}
				}
			} catch (JSONException e) {
			}
		}
		Log.e("AQuery", "url------"+url);
		// The token is appended only to URLs under BeeQuery.hostUrl() that lack app_token, and it
		// is URL-encoded. The separator depends on whether a query already exists: a path with no
		// ? gets ?app_token=<token>, and one that already has a query gets &app_token=<token>.
		if(url != null){
			if(!url.contains("app_token") && url.startsWith(BeeQuery.hostUrl())){
				if(url.contains("?")){
					url += "&app_token="+ URLEncoder.encode(UserModel.user.token);
				}else{
					url += "?app_token="+ URLEncoder.encode(UserModel.user.token);
				}
			}
			
			// Unlike the token, app_store_id is added to any URL that lacks it, including URLs
			// outside hostUrl().
			if(!url.contains("app_store_id")){
				if(url.contains("?")){
					url += "&app_store_id=" + UserModel.user.default_store_id;
				}else{
					url += "?app_store_id="+ UserModel.user.default_store_id;
				}
			}
			
			webView.loadUrl(url);
		}
		
		// Every navigation the page starts comes through shouldOverrideUrlLoading, and every
		// branch returns true, so WebView never follows a URL on its own. Ordinary links are
		// loaded explicitly in the final else branch.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel: links open the dialer through ACTION_VIEW and return before the header
				// toggles below run.
				if(url.startsWith("tel:")) {  
					//调用拨号程序  
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					startActivity(intent);  
					return true;
				}
					
				// The header flags are read from the raw requested URL, so a link can hide close
				// with noclose=1 or back with noback=1. showRight applies the same rule again once
				// the title arrives.
				if(url.contains("noclose=1")){
					top_view_close.setVisibility(View.GONE);
				}else{
					top_view_close.setVisibility(View.VISIBLE);
				}
				
				if(url.contains("noback=1")){
					top_view_back.setVisibility(View.GONE);
				}else{
					top_view_back.setVisibility(View.VISIBLE);
				}
				
				// Branches are tested in this order and the first match wins. The startsWith
				// checks need the exact scheme prefix, while the contains checks (login.html,
				// scancode.html, gohome.html) match anywhere in the URL.
				if (url.startsWith("weixin://wxpay")){
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					return true;
				}else if(url.startsWith("yichefu://gotopos1")){
					Uri uri = Uri.parse(url.replace("yichefu:","http:"));
					String s_order_id = uri.getQueryParameter("order_id");
					String s_type = uri.getQueryParameter("type");
					String s_price = uri.getQueryParameter("price");
					toPayApp(s_order_id,s_type,s_price);
					return true;
				}else if(url.startsWith("yichefu://gotopos2")){
					ToastUtil.getInstance(WebViewActivity.this).shortToast("暂不支持招商银行POS机");
					return true;
				}else if(url.startsWith("yichefu://wxpay")){
					if(!WXPay.getInstance().getWXApi().isWXAppInstalled()){
						webView.loadUrl("javascript:payCallback(1,\"未安装微信或微信版本过低\")");
					}else{
						try {
							Uri uri = Uri.parse(URLDecoder.decode(url,"UTF-8"));
							JSONObject obj = new JSONObject();
							try {
								if(!TextUtils.isEmpty(uri.getQueryParameter("appid"))){
									obj.put("appid", uri.getQueryParameter("appid"));
								}

								if(!TextUtils.isEmpty(uri.getQueryParameter("partnerid"))){
									obj.put("partnerid", uri.getQueryParameter("partnerid"));
								}

								if(!TextUtils.isEmpty(uri.getQueryParameter("prepayid"))){
									obj.put("prepayid", uri.getQueryParameter("prepayid"));
								}

								if(!TextUtils.isEmpty(uri.getQueryParameter("noncestr"))){
									obj.put("noncestr", uri.getQueryParameter("noncestr"));
								}

								if(!TextUtils.isEmpty(uri.getQueryParameter("timestamp"))){
									obj.put("timestamp", uri.getQueryParameter("timestamp"));
								}

								if(!TextUtils.isEmpty(uri.getQueryParameter("sign"))){
									obj.put("sign", uri.getQueryParameter("sign"));
								}

								// package is always the fixed value Sign=WXPay and is never read
								// from the link.
								obj.put("package", "Sign=WXPay");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							final String data = obj.toString();
							WXPay.getInstance().doPay(data, new WXPay.WXPayResultCallBack() {
								@Override
								public void onSuccess() {
									webView.loadUrl("javascript:payCallback(0,\"支付成功\")");
								}

								@Override
								public void onError(int error_code) {
									// Error codes 1, 2 and 3 map to payCallback with the same
									// code. Any other code produces no page callback, and a cancel
									// only shows a toast.
									switch (error_code) {
										case 1:
											webView.loadUrl("javascript:payCallback(1,\"未安装微信或微信版本过低\")");
											break;
										case 2:
											webView.loadUrl("javascript:payCallback(2,\"参数错误\")");
											break;
										case 3:
											webView.loadUrl("javascript:payCallback(3,\"支付失败\")");
											break;
									}
								}

								@Override
								public void onCancel() {
									Toast.makeText(getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
								}
							});
						} catch (UnsupportedEncodingException e) {
							webView.loadUrl("javascript:payCallback(4,\"链接错误\")");
						}
					}
					return true;
				}else if(url.startsWith("yichefu://alipay")){
					final String orderInfo = url.replace("yichefu://alipay?",""); // 订单信息
					try {
						// payV2 blocks while the payment runs, so it is called on a new thread.
						// Both outcomes are posted back with runOnUiThread, because the WebView
						// must be driven from the UI thread.
						Runnable payRunnable = new Runnable() {

							@Override
							public void run() {
								// 构造PayTask 对象
								PayTask alipay = new PayTask(WebViewActivity.this);
								// 调用支付接口，获取支付结果
								Map<String,String> result = alipay.payV2(orderInfo,true);
								
								String resultStatus = result.get("resultStatus");
								String memo = result.get("memo");
								// Only a resultStatus of 9000 is reported as success with code 0.
								// Any other status, together with the memo text, is passed to
								// payCallback as it came.
								if("9000".equals(resultStatus)){
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// 支付成功
											webView.loadUrl("javascript:payCallback(0,\"支付成功\")");
										}
									});
								}else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											webView.loadUrl("javascript:payCallback("+resultStatus+",\""+memo+"\")");
										}
									});
								}
							}
						};
						
						// Building and starting the thread is the only work in this try block.
						// Exceptions inside payV2 happen on the new thread and do not reach the
						// catch below.
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					}catch (Exception e){
						webView.loadUrl("javascript:payCallback(-1,\""+e.getMessage()+"\")");
					}
					return true;
				}else if(url.startsWith("yichefu://share")){
					if(!WXPay.getInstance().getWXApi().isWXAppInstalled()){
						webView.loadUrl("javascript:shareCallback(1,\"未安装微信或微信版本过低\")");
					}else{
						// url, title, thumb and description are read from the link's query. Every
						// dialog choice uses them unchanged and differs only in the SHARE_MEDIA
						// platform.
						Uri uri = Uri.parse(url);
						final String shareurl = uri.getQueryParameter("url");
						final String title = uri.getQueryParameter("title");
						final String thumb = uri.getQueryParameter("thumb");
						final String description = uri.getQueryParameter("description");
						
						PopWindowWight.getInstance().setActivity(WebViewActivity.this).showShareDialog(webView, new PopWindowWight.OnShareDataListener() {
							@Override
							public void llWeixin(View v) {
								UMImage image = new UMImage(WebViewActivity.this,thumb);
								UMWeb  web = new UMWeb(shareurl);
								web.setTitle(title);//标题
								web.setThumb(image);  //缩略图
								web.setDescription(description);//描述
								new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).setCallback(uMShareListener).share();
							}

							@Override
							public void llWeixinCircle(View v) {
								UMImage image = new UMImage(WebViewActivity.this,thumb);
								UMWeb  web = new UMWeb(shareurl);
								web.setTitle(title);//标题
								web.setThumb(image);  //缩略图
								web.setDescription(description);//描述
								new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web).setCallback(uMShareListener).share();
							}

							@Override
							public void llQQ(View v) {
								UMImage image = new UMImage(WebViewActivity.this,thumb);
								UMWeb  web = new UMWeb(shareurl);
								web.setTitle(title);//标题
								web.setThumb(image);  //缩略图
								web.setDescription(description);//描述
								new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.QQ).withMedia(web).setCallback(uMShareListener).share();
							}

							@Override
							public void llQzone(View v) {
								UMImage image = new UMImage(WebViewActivity.this,thumb);
								UMWeb  web = new UMWeb(shareurl);
								web.setTitle(title);//标题
								web.setThumb(image);  //缩略图
								web.setDescription(description);//描述
								new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.QZONE).withMedia(web).setCallback(uMShareListener).share();
							}
						});
					}
					return true;
				}else if(url.startsWith("yichefu://saveImg")){
					// Without write permission, only the request with code 2 is made, and the
					// image is not saved during this navigation.
					if(EasyPermissions.hasPermissions(WebViewActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
						// The img value is taken by stripping the literal prefix, so it must be
						// the first and only query parameter; it is then URL-decoded.
						String url_img = url.replace("yichefu://saveImg?img=","");
						String urlData = "";
						try {
							urlData = URLDecoder.decode(url_img,"UTF-8");
						} catch (UnsupportedEncodingException e) {
							webView.loadUrl("javascript:saveImgCallback(1,\"保存失败\")");
							return true;
						}
						// Glide fetches the image into a local file. submit() starts the load and
						// target.get() blocks until it finishes, which is why get() is called on a
						// separate thread.
						final FutureTarget<File> target = Glide.with(WebViewActivity.this).asFile().load(urlData).submit();
						final Runnable saveImgFailed = new Runnable() {
							@Override
							public void run() {
								webView.loadUrl("javascript:saveImgCallback(1,\"保存失败\")");
							}
						};
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									final File imageFile = target.get();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											String path = imageFile.getPath();
											SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMddHHmmss");
											// The gallery name is the current time as
											// yyyyMMddHHmmss plus .jpg, so two saves within the
											// same second get the same name.
											String imageName =simpleDateFormat.format(new Date(System.currentTimeMillis()))+".jpg";

											if (path == null) {
												webView.loadUrl("javascript:saveImgCallback(1,\"保存失败\")");
											} else {
												Context context = ZhuanApp.getInstance().getApplicationContext();
												try {
													// insertImage adds the downloaded file to the media
													// store under imageName. The scan broadcast that
													// follows points at Glide's local file path.
													MediaStore.Images.Media.insertImage(context.getContentResolver(), imageFile.getAbsolutePath(), imageName, null);
													context.sendBroadcast(new Intent(
															Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
															.fromFile(new File(imageFile.getPath()))));
													webView.loadUrl("javascript:saveImgCallback(0,\"保存成功\")");
												} catch (FileNotFoundException e) {
													//file已经不在了
													webView.loadUrl("javascript:saveImgCallback(1,\"保存失败\")");
												}
											}
										}
									});

								} catch (InterruptedException | ExecutionException e) {
									// A failed or interrupted load and any other throwable all end
									// in saveImgCallback with code 1, run on the UI thread.
									runOnUiThread(saveImgFailed);
								}catch (Throwable e){
									runOnUiThread(saveImgFailed);
								}
							}
						}).start();
					}else{
						EasyPermissions.requestPermissions(WebViewActivity.this, "请在 设置-应用管理-示例应用-权限管理 (将读写手机存储权限打开)", 2, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					}
					return true;
				}else if(url.startsWith("yichefu://copyText")){
					// As with saveImg, text must be the only query parameter. It is URL-decoded
					// before going to the clipboard under the label text, and a decoding failure
					// is reported with code 1.
					String url_text = url.replace("yichefu://copyText?text=","");
					try {
						String _data = URLDecoder.decode(url_text,"UTF-8");
						ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						ClipData data = ClipData.newPlainText("text",_data);
						clipboardManager.setPrimaryClip(data);
						webView.loadUrl("javascript:copyTextCallback(0,\"复制成功\")");
					} catch (UnsupportedEncodingException e) {
						webView.loadUrl("javascript:copyTextCallback(1,\"复制失败\")");
					}
					return true;
				}else if(url.contains("mmalls/login.html")){
					webView.stopLoading();
					editor.putBoolean("isLogin", false);
					editor.commit();
					Intent intent = new Intent(WebViewActivity.this,SigninActivity.class);
					startActivity(intent);
					finish();
					return true;
				}else if(url.contains("scancode.html")){
					webView.stopLoading();
					String[]	permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
					// A true result from TcPermissionUtils.requestPermissions is taken as
					// permission to proceed. PermissionHelper.isCameraEnable then checks that the
					// camera is usable; if not, a dialog offers the system permission page.
					if(TcPermissionUtils.requestPermissions(WebViewActivity.this,permissions)){
						//动态申请权限成功
						if (PermissionHelper.isCameraEnable()){      //检测相机权限
							Intent intent1 = new Intent();
							intent1.putExtra("camera", true);
							// RecogService.recogModel is set to true before each of the three
							// scanner screens in this class is started.
							RecogService.recogModel = true;
							Intent intent = new Intent(WebViewActivity.this,QrcodeActivity.class);
							intent.setClass(WebViewActivity.this,QrcodeActivity.class);
							intent.putExtra("camera", true);
							// The QR screen is started without a request code, so no result comes
							// back to this page.
							startActivity(intent);
						}else{
							new AlertDialog.Builder(WebViewActivity.this).setTitle("温馨提示")
									.setMessage("请在 设置-应用管理-示例应用-权限管理 (将相机权限打开)")
									.setNegativeButton("取消", null)
									.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											new PermissionPageUtils(WebViewActivity.this).jumpPermissionPage();
										}
									}).show();
						}
					}
					return true;
				}else if(url.startsWith("yichefu://scancpai.html")){
					webView.stopLoading();
					String[]	permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
					if(TcPermissionUtils.requestPermissions(WebViewActivity.this,permissions)){
						//动态申请权限成功
						if (PermissionHelper.isCameraEnable()){      //检测相机权限
							Intent intent = new Intent(WebViewActivity.this,ScanCpaiActivity.class);
							RecogService.recogModel = true;
							intent.putExtra("camera", true);
							// Request code 1 makes onActivityResult pass the returned cpai extra
							// to scanCpaiCallback.
							startActivityForResult(intent, 1);
						}else{
							new AlertDialog.Builder(WebViewActivity.this).setTitle("温馨提示")
									.setMessage("请在 设置-应用管理-示例应用-权限管理 (将相机权限打开)")
									.setNegativeButton("取消", null)
									.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											new PermissionPageUtils(WebViewActivity.this).jumpPermissionPage();
										}
									}).show();
						}
					}
					return true;
				}else if(url.startsWith("yichefu://scanvin")){
					String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
					if(TcPermissionUtils.requestPermissions(WebViewActivity.this,permissions)){
						if(PermissionHelper.isCameraEnable()){
							Intent intent = new Intent(WebViewActivity.this,ScanVinActivity.class);
							intent.putExtra("camera", true);
							RecogService.recogModel = true;
							// Request code 2 makes onActivityResult pass the returned vin extra to
							// scanVinCallback.
							startActivityForResult(intent, 2);
						}else{
							new AlertDialog.Builder(WebViewActivity.this).setTitle("温馨提示")
									.setMessage("请在 设置-应用管理-示例应用-权限管理 (将相机权限打开)")
									.setNegativeButton("取消", null)
									.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											new PermissionPageUtils(WebViewActivity.this).jumpPermissionPage();
										}
									}).show();
						}
					}
					return true;
				}else if(url.startsWith("yichefu://newwebview.html")){
					webView.stopLoading();
					// The target is the text after the fixed prefix, passed on without URL
					// decoding. The new instance's onCreate then treats it like any WEBURL extra,
					// including the token and store parameters.
					String new_url = url.replace("yichefu://newwebview.html?url=","");
					Intent intent = new Intent(WebViewActivity.this,WebViewActivity.class);
					intent.putExtra(WebViewActivity.WEBURL, new_url);
					startActivity(intent);
					return true;
				}else if(url.startsWith("yichefu://newuniquewebview.html")){
					webView.stopLoading();
					String new_url = url.replace("yichefu://newuniquewebview.html?url=","");
					// The target URL is stored under message_url in user_info. IndexActivity is
					// then started with NEW_TASK and CLEAR_TOP, which clears activities stacked
					// above an existing IndexActivity.
					editor.putString("message_url",new_url);
					editor.commit();
					Intent intent = new Intent(WebViewActivity.this,IndexActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					return true;
				}else if(url.contains("gohome.html")){
					Intent intent = new Intent(WebViewActivity.this,IndexActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					return true;
				}else{
					// A getNetwork() value of 0 is the offline case here: a centered toast is
					// shown and the link is not loaded, so the current page stays.
					if(ZalteZaApp.getInstance().getNetwork() == 0){
						ToastView toast = new ToastView(WebViewActivity.this, "网络连接不可用，请稍候重试"); 
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else{
						Log.e("AQuery", "url------"+url);
						// This explicit load is what actually follows an ordinary link, because
						// returning true cancels WebView's own navigation.
						view.loadUrl(url);
						pb.setVisibility(View.VISIBLE);
					}
				}
				
				return true;
			} 
		});
		
		WebChromeClient webChromeClient = new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleTextView.setText(title);
				titleList.add(title);
				showRight(view.getUrl());
			}

			@Override  
		    public void onProgressChanged(WebView view, int newProgress) {  
				pb.setProgress(newProgress);
				// The bar is hidden at 100; the refresh, reload and link handlers make it visible
				// again when they start a load.
				if(newProgress == 100){
					pb.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);  
		    }
			
			@Override
			public boolean onShowFileChooser(WebView view,ValueCallback<Uri[]> filePathCallback,WebChromeClient.FileChooserParams fileChooserParams) {
				final WebViewImgSelectDialog dialog = new WebViewImgSelectDialog(WebViewActivity.this,filePathCallback);
				dialog.ShowDialog(new WebViewImgSelectDialogClick(filePathCallback,fileChooserParams));
				return true;
			}
		};
		webView.setWebChromeClient(webChromeClient);
		webView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Log.i("setOnClickListener", "onClick");  
			}
		});
		// JavaScript must be enabled for the javascript: callbacks used throughout this class to
		// run.
		webView.getSettings().setJavaScriptEnabled(true);
		top_view_back.setOnClickListener(new OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// In user_ad mode, back behaves like close. Otherwise it walks back through
				// WebView history and finishes once no history is left.
				if(!TextUtils.isEmpty(user_ad)) {
					Intent intent = new Intent(WebViewActivity.this, IndexActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					// MyRefreshListener.onNotity is called each time a user_ad page returns to
					// IndexActivity.
					MyRefreshListener.getInstance().onNotity();
					finish();
				}else{
					if(webView.canGoBack()){
						webView.goBack();
					}else{
						finish();
					}
				}
			}
		});

		top_view_close.setOnClickListener(new OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(user_ad)){
					Intent intent = new Intent(WebViewActivity.this,IndexActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					MyRefreshListener.getInstance().onNotity();
					finish();
				}else{
					finish();
				}
			}
		});
		
		web_back = (ImageView) findViewById(R.id.web_back);
		web_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Besides going back, this button removes the last stored title and shows the one
				// before it, so the header follows the history without waiting for
				// onReceivedTitle.
				if(webView.canGoBack()){
					webView.goBack();
					if(!titleList.isEmpty()){
						titleList.remove(titleList.get(titleList.size() - 1));
						if(!titleList.isEmpty()){
							titleTextView.setText(titleList.get(titleList.size() - 1));
						}
					}
				}else{
					finish();
				}
			}
		});

		goForward = (ImageView) findViewById(R.id.goForward);
		goForward.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView.goForward();
			}
		});
		
		reload = (ImageView) findViewById(R.id.reload);
		reload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView.reload();
				pb.setVisibility(View.VISIBLE);
			}
		});


		// posModel and map are set up here, so toPayApp and the PosModel reply listener depend on
		// onCreate having run. map holds the fixed merchant fields that are copied into each POS
		// payment request.
		posModel = PosModel.getInstance(this);
		posModel.addResponseListener(this);
		map = new HashMap<>();
		map.put("mchntNo", "YOUR_MCHNT_NO");		//商户号
		map.put("phone", "0000000000");				//电话号
		map.put("opeNum", "01");					//操作人
		map.put("terminalNo", "YOUR_TERMINAL_NO");			//机器终端
		map.put("mchntName", "示例商贸有限公司");	//商户名称
		map.put("transType","02");					//支付方式
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		if(requestCode == 1){
			if(perms != null && perms.size() >= 2){
				if(!perms.contains(Manifest.permission.CAMERA) || !perms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
					return;
				}
				openCamera();
			}
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}
		new AlertDialog.Builder(this).setTitle("温馨提示")
				.setMessage("请在 设置-应用管理-示例应用-权限管理 (将相机和读写手机存储权限打开)")
				.setNegativeButton("取消", null)
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new PermissionPageUtils(WebViewActivity.this).jumpPermissionPage();
					}
				}).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
	}

	/**
	 * Like openCamera and openLocalFile, it first answers any earlier pending callback with null.
	 * It then keeps the new callback until onActivityResult arrives for TAKE_PHOTO_ALBUM.
	 */
	private void openPhotoAlbumImage(ValueCallback<Uri[]> filePathCallback,WebChromeClient.FileChooserParams fileChooserParams){
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}
		mUploadMessage = filePathCallback;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "选择应用"),
				TAKE_PHOTO_ALBUM);
	}

	/**
	 * The callback is stored before the permission check. If permission has to be requested, it
	 * stays pending until onPermissionsGranted opens the camera or onPermissionsDenied answers it
	 * with null.
	 */
	private void openCamera(ValueCallback<Uri[]> filePathCallback,WebChromeClient.FileChooserParams fileChooserParams){
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}
		mUploadMessage = filePathCallback;

		if(EasyPermissions.hasPermissions(WebViewActivity.this,Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			openCamera();
		}else {
			EasyPermissions.requestPermissions(this, "请在 设置-应用管理-示例应用-权限管理 (将相机和读写手机存储权限打开)", 1,
					new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
		}

	}

	/**
	 * Every route here starts from a WebViewImgSelectDialogClick, which creates mFileName, so the
	 * check passes on those paths. The name camera_<millis>.jpg is recorded before the capture, so
	 * delMyBitmap removes the file later even if the capture is cancelled.
	 */
	private void openCamera(){
		if(mFileName != null) {
			String imageFileName = "camera_" + System.currentTimeMillis() + ".jpg";
			mFileName.add(imageFileName);
			File imageFile = new File(Environment.getExternalStorageDirectory(), imageFileName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues(1);
			values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
			// Inserting a MediaStore row whose DATA is the chosen path gives a content URI for the
			// camera to write into. saveMyBitmap later overwrites that same path, and delMyBitmap
			// deletes it.
			mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
			startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
		}
	}

	@SuppressLint("NewApi")
	private void openLocalFile(ValueCallback<Uri[]> filePathCallback,WebChromeClient.FileChooserParams fileChooserParams){
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}
		mUploadMessage = filePathCallback;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		startActivityForResult(Intent.createChooser(intent, "选择应用"),
				FILECHOOSER_RESULTCODE);
	}

	/**
	 * Decodes in two passes over two separate streams. The first pass reads only the dimensions;
	 * the second decodes with a sample size that brings the longer side down toward 768 wide or
	 * 1024 high.
	 */
	public static Bitmap getBitmapFormUri(Context ac,Uri uri)throws FileNotFoundException,IOException{
		InputStream input = ac.getContentResolver().openInputStream(uri);

		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;//optional
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
		// With inJustDecodeBounds set, no pixels are returned and only outWidth and outHeight are
		// filled. They are -1 when the stream cannot be decoded, and the method then returns null.
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();
		int originalWidth = onlyBoundsOptions.outWidth;
		int originalHeight = onlyBoundsOptions.outHeight;
		if ((originalWidth == -1) || (originalHeight == -1))
			return null;
		//图片分辨率以768x1024为标准
		float hh = 1024f;//高度上限
		float ww = 768f;//宽度上限
		//缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int ratio = 1;//ratio=1表示不缩放
		// Only the longer side is tested. Example: 3000x2000 is wider than 768, so ratio =
		// (int)(3000/768) = (int)3.9 = 3; 1200x1600 is taller than 1024, so ratio =
		// (int)(1600/1024) = 1. A square image matches neither branch and keeps ratio 1 at any
		// size.
		if (originalWidth > originalHeight && originalWidth > ww) {//如果宽度大的话根据宽度固定大小缩放
			ratio = (int) (originalWidth / ww);
		} else if (originalWidth < originalHeight && originalHeight > hh) {//如果高度高的话根据高度固定大小缩放
			ratio = (int) (originalHeight / hh);
		}
		if (ratio <= 0)
			ratio = 1;
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = ratio;
		bitmapOptions.inDither = true; //optional
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888; //optional
		// The bounds pass consumed the first stream, so a fresh one is opened for the real decode.
		input = ac.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();
		return bitmap;
	}

	/**
	 * Writes the bitmap as PNG at quality 100 to the named file in the external storage root,
	 * creating the file if needed. Failures to create, flush or close the file are ignored and
	 * nothing is reported. onActivityResult passes the newest camera file name, so the captured
	 * photo is replaced by the downsampled decode under its .jpg name.
	 */
	public void saveMyBitmap(Bitmap mBitmap,String bitName){
		File f = new File(Environment.getExternalStorageDirectory(), bitName);
		try {
			f.createNewFile();
		} catch (IOException e) {
			Log.e(TAG,e.getMessage());
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
		}
		if(fOut != null){
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			try {
				fOut.flush();
			} catch (IOException e) {
			}
			try {
				fOut.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Deletes each recorded camera file that still exists as a regular file. Any throwable
	 * silently stops the loop. onDestroy calls this method.
	 */
	private void delMyBitmap(){
		try {
			if (mFileName == null) {
				return;
			}
			for (String fileName : mFileName) {
				File f = new File(Environment.getExternalStorageDirectory(), fileName);
				if (f != null){
					if(f.isFile() && f.exists()){
						f.delete();
					}
				}
			}
		}catch (Throwable e){
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	protected void onPause(){
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent intent){
		if(requestCode == 1 && intent != null){
			String cpai = intent.getStringExtra("cpai");
			// cpai is placed between quotes as it is, so a missing extra reaches the page as the
			// text null.
			webView.loadUrl("javascript:scanCpaiCallback(\""+cpai+"\")");
			return;
		}else if(requestCode == 2 && intent != null){
			String vin = intent.getStringExtra("vin");
			webView.loadUrl("javascript:scanVinCallback(\""+vin+"\")");
			return;
		}

		try {
			// A cancelled or failed pick answers the callback with null, so the page can offer the
			// input again.
			if (resultCode != Activity.RESULT_OK) {
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}
				return;
			}
			Uri uri = null;
			// For file and album picks, the Intent's data URI is the chosen item. If the picker
			// returned no data, uri stays null and the page receives null below.
			if (requestCode == FILECHOOSER_RESULTCODE || requestCode == TAKE_PHOTO_ALBUM) {
				if (null == mUploadMessage) {
					return;
				}
				if (intent != null && resultCode == Activity.RESULT_OK) {
					uri = intent.getData();
				}
			} else if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
				if (mUploadMessage == null) {
					return;
				}
				if (mImageUri == null) {
					return;
				}
				uri = mImageUri;
				Bitmap bitmap = null;
				try {
					bitmap = getBitmapFormUri(WebViewActivity.this, uri);
				} catch (Exception e) {
				}
				if (null != bitmap) {
					saveMyBitmap(bitmap, mFileName.getLast());
				}
			}

			// No URI means no usable selection, so the page receives null.
			if (uri == null) {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
				return;
			}
			if (uri.toString().contains("content://") && requestCode != TAKE_PHOTO_REQUEST_CODE) {
				mUploadMessage.onReceiveValue(new Uri[]{uri});
				mUploadMessage = null;
			} else {
				String filePath = FileUtils.getPath(WebViewActivity.this, uri);

				// A URI that FileUtils.getPath cannot resolve is answered with null.
				if (TextUtils.isEmpty(filePath)) {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
					return;
				}

				// The callback receives a one-element array in either SDK branch.
				Uri[] files = new Uri[]{Uri.parse("file://" + filePath)};
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					mUploadMessage.onReceiveValue(new Uri[]{files[0]});
				} else {
					mUploadMessage.onReceiveValue(files);
				}

				mUploadMessage = null;
			}
		}catch (Throwable e){
		}
	}

	private PosModel posModel;
	/**
	 * Hands a payment to an external payment app through PaySDK. The listener is set first; then a
	 * request map built from map plus the order is sent to the given package and activity. On
	 * success with return_code 00, posModel.pos reports the order and payCallback is called with
	 * no arguments; a failure shows its message as a toast.
	 */
	private void toPayApp(final String orderid, String type, String price){
		PaySDK paySDK = PaySDKFactory.getInstance(this);
		paySDK.setPayListener(new PayListener() {
			@Override
			public void onSuccess(Map<String, Object> map) {
				Log.i("TAG", "支付完成...返回成功信息 = "+map);
				if(map.get("return_code")!=null&&map.get("return_code").toString().equals("00")){
					//将支付信息发送给服务器
					posModel.pos(orderid);
					webView.loadUrl("javascript:payCallback()");
				}
			}

			@Override
			public void onFail(String s) {
				Log.i("TAG", "支付完成...返回失败信息 = "+s);
				Toast.makeText(WebViewActivity.this, s, Toast.LENGTH_LONG).show();
			}
		});



		// The fixed merchant fields are checked before sending; a missing mchntNo or terminalNo
		// stops the payment with a toast.
		if(map.get("mchntNo")==null||map.get("terminalNo")==null){
			Toast.makeText(WebViewActivity.this, "设置终端账号！", Toast.LENGTH_LONG).show();
			return;
		}
		if(orderid!=null){
			Map data=new HashMap<>();
			//订单号指商户自己APP的订单号
			data.put("transactionId", orderid);//商户自己的唯一订单号
			data.put("mchntNo", map.get("mchntNo"));//商户号
			data.put("phone", map.get("phone"));//手机号
			data.put("opeNum", map.get("opeNum"));//操作员
			data.put("terminalNo", map.get("terminalNo"));//终端号
			data.put("mchntName", map.get("mchntName"));//商户名
			// A type of 2 selects codePay; any other value selects cardPay.
			if(type.equals("2")){
				data.put("transType","codePay");//扫码
			}else {
				data.put("transType","cardPay");//刷卡
			}
			data.put("trans_type", "consume");//交易类型
			data.put("appid","YOUR_PAY_APP_ID");//应用编号

			// The order id is also stored in map under order_id, so map holds the last order sent.
			map.put("order_id",orderid);
			Log.i("TAG", "往支付app发送的数据data = "+data);
			paySDK.toPayApp(this, "com.cibfintech.cib.omnipay", "com.cibfintech.cib.ui.CollectMoney", data);
		}else {
			Toast.makeText(WebViewActivity.this, "获取订单号失败！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Merchant settings filled in onCreate; toPayApp copies them into each request.
	 */
	private HashMap<String,Object> map;
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
			if(!TextUtils.isEmpty(user_ad)) {
				Intent intent = new Intent(WebViewActivity.this, IndexActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				MyRefreshListener.getInstance().onNotity();
				finish();
			}else if(webView.canGoBack()){
				webView.goBack();
				if(!titleList.isEmpty()){
					showRight(webView.getUrl());
					// The last stored title is removed only when it equals webView.getTitle() as
					// read immediately after goBack().
					String lastTitle = titleList.get(titleList.size() -1);
					if(lastTitle.equals(webView.getTitle())){
						titleList.remove(lastTitle);
					}
				}
			}else{
				finish();
			}
		}
		return false;
	}

	/**
	 * Compares the current URL with menu.url stripped of its query. Under that prefix, the add,
	 * share and refresh buttons follow whether their entries exist; anywhere else all three are
	 * hidden. Example: a menu.url of a.html?tab=1 gives the head a.html, so a.html?tab=2 shows the
	 * configured buttons and b.html hides them.
	 */
	public void showRight(String url){
		if(menu == null){
			return;
		}
		if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(menu.url)){
			String head = menu.url;
			// The URL is cut at its last ? only when that index is above 0; otherwise menu.url is
			// used whole.
			if(menu.url.lastIndexOf("?") > 0){
				head = menu.url.substring(0,menu.url.lastIndexOf("?"));
			}

			// Here share visibility depends only on the share entry, so a share button made
			// visible from user_share in onCreate is hidden once a title arrives while menu is
			// set.
			if(url.startsWith(head)) {
				if (add != null) {
					top_view_add.setVisibility(View.VISIBLE);
				} else {
					top_view_add.setVisibility(View.GONE);
				}

				if (share != null) {
					top_view_share.setVisibility(View.VISIBLE);
				} else {
					top_view_share.setVisibility(View.GONE);
				}

				if (refresh != null) {
					top_view_refresh.setVisibility(View.VISIBLE);
				} else {
					top_view_refresh.setVisibility(View.GONE);
				}
			}else{
				top_view_add.setVisibility(View.GONE);

				top_view_share.setVisibility(View.GONE);

				top_view_refresh.setVisibility(View.GONE);
			}

			// Applies the same noclose and noback rule as shouldOverrideUrlLoading, but only when
			// menu and both URLs are available.
			if(url.contains("noclose=1")){
				top_view_close.setVisibility(View.GONE);
			}else{
				top_view_close.setVisibility(View.VISIBLE);
			}

			if(url.contains("noback=1")){
				top_view_back.setVisibility(View.GONE);
			}else{
				top_view_back.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (jo == null){
			ToastView toast = new ToastView(WebViewActivity.this, "网络连接不可用，请稍候重试");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}	
		
		if (url.contains("?no=90")){
			LoginResponse loginResponse = new LoginResponse();
			loginResponse.fromJson(jo);
			if (loginResponse.error != ENUM_ERROR_CODE.OK.value()){
				ToastView toast = new ToastView(WebViewActivity.this, "网络连接不可用，请稍候重试"); 
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}	
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Shared by every share dialog in this class. It shows a toast for success, failure and cancel
	 * and reports nothing to the page.
	 */
	UMShareListener uMShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(WebViewActivity.this,"分享成功",Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(WebViewActivity.this,"分享失败",Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(WebViewActivity.this,"您取消了分享",Toast.LENGTH_LONG).show();
		}
	};
	
	@Override
	public void onDestroy() {
		delMyBitmap();
		if (webView != null) {
			webView.clearCache(true);
			webView.clearHistory();
			ViewGroup parent = (ViewGroup)webView.getParent();
			if (parent != null){
				parent.removeView(webView);
			}
			webView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Connects the WebViewImgSelectDialog buttons to the three pickers, using the callback and
	 * params from onShowFileChooser. Creating it also creates mFileName, which openCamera needs.
	 */
	private class WebViewImgSelectDialogClick implements WebViewImgSelectDialog.OnBottomClick{
		ValueCallback<Uri[]> mFilePathCallback = null;
		WebChromeClient.FileChooserParams mFileChooserParams = null;
		public WebViewImgSelectDialogClick(ValueCallback<Uri[]> filePathCallback,WebChromeClient.FileChooserParams fileChooserParams){
			this.mFilePathCallback = filePathCallback;
			this.mFileChooserParams = fileChooserParams;
			if(mFileName == null){
				mFileName = new LinkedList<>();
			}
		}

		@Override
		public void OnShootClick() {
			openCamera(mFilePathCallback,mFileChooserParams);
		}

		@Override
		public void OnChooseClick() {
			openLocalFile(mFilePathCallback,mFileChooserParams);
		}

		@Override
		public void OnPhotoAlbumClick() {
			openPhotoAlbumImage(mFilePathCallback,mFileChooserParams);
		}
	}
}
