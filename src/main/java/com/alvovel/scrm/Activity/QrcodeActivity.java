package com.alvovel.scrm.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.model.BeeQuery;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.MyProgressDialog;
import com.ZalteZa.view.ToastView;
import com.alvovel.scrm.Adapter.CarOwnerAdapter;
import com.alvovel.scrm.Model.HomeModel;
import com.alvovel.scrm.Model.UserModel;
import com.alvovel.scrm.R;
import com.alvovel.scrm.Utils.PermissionHelper;
import com.alvovel.scrm.Utils.PermissionPageUtils;
import com.alvovel.scrm.Utils.TcPermissionUtils;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.IXListViewListener;
import com.external.maxwin.view.XListView;
import com.kernal.plateid.MemoryCameraActivity;
import com.kernal.plateid.RecogService;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class QrcodeActivity extends MemoryCameraActivity implements
		View.OnClickListener, IXListViewListener, BusinessResponse,
		MemoryCameraActivity.LoadDataResponse {
	private ImageButton back_btn, qrcode;
	private ImageView back;
	private ImageView flash_btn;
	private ImageButton take_pic;
	private HomeModel homeModel;
	private EditText input_par;

	private String cpai;

	/**
	 * Progress dialog for the owner page, replaced on each loadData call and dismissed in
	 * onPageFinished once the ownerinfo page ends; null until loadData first runs.
	 */
	MyProgressDialog pro;

	private CarOwnerAdapter carOwnerAdapter;
	private XListView car_owner_list;
	private FrameLayout flInputCar;

	private LinearLayout toScanVin;

	/**
	 * The "user_info" preferences, read through editor by every web view callback that clears
	 * isLogin or stores message_url.
	 */
	public SharedPreferences shared;
	public SharedPreferences.Editor editor;

	/**
	 * Opens this screen with no transition animation and a camera extra set to true, which the
	 * scan launches below also pass to their screens.
	 */
	public static void startActivity(Context context) {
		// Sets the shared static flag before the intent is sent, as each scan launch in this class
		// does before starting its camera screen.
		RecogService.recogModel = true;

		context.startActivity(new Intent(context, QrcodeActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("camera",
						true));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs first, because the views, web views and fields read below (number, is_qrcode,
		// llresult) are not set up in this method.
		super.onCreate(savedInstanceState);

		shared = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// One editor serves every callback; each write is followed by commit, which saves at once,
		// before the next screen starts.
		editor = shared.edit();
		back_btn = (ImageButton) findViewById(R.id.back_camera);
		flash_btn = (ImageView) findViewById(R.id.flash_camera);
		qrcode = (ImageButton) findViewById(R.id.qrcode);
		input_par = (EditText) findViewById(R.id.input_par);
		
		toScanVin = (LinearLayout)findViewById(R.id.toScanVin);
		toScanVin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps to the VIN screen and finishes this one, so back does not return here;
				// passing 0, 0 to overridePendingTransition removes the animation.
				VinActivity.startActivity(QrcodeActivity.this);
				finish();
				overridePendingTransition(0, 0);
			}
		});

		// Enter key: take the typed plate number, look it up and hide the keyboard
		input_par.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on ACTION_UP, so one Enter press, which also sends ACTION_DOWN, does
				// not run the lookup twice.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& (event.getAction() == KeyEvent.ACTION_UP)) {
					// The typed text goes into the number field that loadData and
					// OnMessageResponse put in the cpai parameter; it is shown in the top label
					// even when empty.
					number = input_par.getText().toString();
					qrcode_top_pai.setText(number);
					// An empty entry still updates the label and hides the keyboard, but starts no
					// lookup.
					if (!TextUtils.isEmpty(number)) {
						if (is_qrcode) {
							qrcode_top_paiimg.setVisibility(View.VISIBLE);
						} else {
							qrcode_top_paiimg.setVisibility(View.GONE);
						}
						loadData();
					}

					// The keyboard is hidden whether or not a lookup started; a null manager is
					// skipped.
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputMethodManager != null) {
						inputMethodManager.hideSoftInputFromWindow(
								getWindow().getDecorView().getWindowToken(), 0);
					}
					// Returning false leaves the key event to the EditText's own handling.
					return false;
				}
				return false;
			}
		});

		input_par.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {

			}
		});

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(QrcodeActivity.this);
		// Registers for HomeModel responses, which arrive in OnMessageResponse below.
		homeModel = HomeModel.getInstance(this);
		homeModel.addResponseListener(this);
		// Registers this activity as the LoadDataResponse through which loadData and openUrl are
		// reached from the camera base class.
		this.setLoadDataResponse(this);

		// Client for the owner-info view: each link is checked against the cases below in order,
		// and the first match handles it and returns true so the WebView does not load it.
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel: links open in the system handler for ACTION_VIEW instead of being loaded as
				// pages.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(url));
					startActivity(intent);
					return true;
				} else if (url.contains("mmalls/login.html")) {
					webview.stopLoading();
					editor.putBoolean("isLogin", false);
					editor.commit();
					Intent intent = new Intent(QrcodeActivity.this,
							SigninActivity.class);
					startActivity(intent);
					QrcodeActivity.this.finish();

					return true;
				} else if (url.contains("gohome.html")) {
					Intent intent = new Intent(QrcodeActivity.this,
							IndexActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					return true;
				} else if (url.startsWith("yichefu://scancpai.html")) {
					webview.stopLoading();
					// All three permissions must be granted before the camera check; if
					// requestPermissions returns false, no scan starts and the link is still
					// consumed.
					String permissions[] = new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
					if (TcPermissionUtils.requestPermissions(QrcodeActivity.this, permissions)) {
						// Permissions can be granted while the camera still cannot be opened; in
						// that case the dialog sends the user to the system permission page.
						if (PermissionHelper.isCameraEnable()) {
							Intent intent = new Intent(QrcodeActivity.this, ScanCpaiActivity.class);
							RecogService.recogModel = true;
							intent.putExtra("camera", true);
							// Request code 1 marks a plate scan; onActivityResult turns its cpai
							// extra into a scanCpaiCallback call.
							startActivityForResult(intent, 1);
						} else {
							new AlertDialog.Builder(QrcodeActivity.this).setTitle("温馨提示").setMessage("请在 设置-应用管理-示例应用-权限管理 (将相机权限打开)").setNegativeButton("取消", null).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									PermissionPageUtils permissionPageUtils = new PermissionPageUtils(QrcodeActivity.this);
									permissionPageUtils.jumpPermissionPage();
								}
							}).show();
						}
					}
					return true;
				} else if (url.startsWith("yichefu://scanvin")) {
					String permissions[] = new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE
					};
					if (TcPermissionUtils.requestPermissions(QrcodeActivity.this, permissions)) {
						if (PermissionHelper.isCameraEnable()) {
							Intent intent = new Intent(QrcodeActivity.this, ScanVinActivity.class);
							intent.putExtra("camera", true);
							RecogService.recogModel = true;
							startActivityForResult(intent, 2);
						} else {
							new AlertDialog.Builder(QrcodeActivity.this)
									.setTitle("温馨提示")
									.setMessage(
											"请在 设置-应用管理-示例应用-权限管理 (将相机权限打开)")
									.setNegativeButton("取消", null)
									.setPositiveButton("去设置",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													PermissionPageUtils permissionPageUtils = new PermissionPageUtils(
															QrcodeActivity.this);
													permissionPageUtils
															.jumpPermissionPage();
												}
											}).show();
						}
					}
					return true;
				} else if (url.startsWith("yichefu://newwebview.html")) {
					webview.stopLoading();
					url = url.replace("yichefu://newwebview.html?url=", "");
					Intent intent = new Intent(QrcodeActivity.this,
							WebViewActivity.class);
					intent.putExtra("weburl", url);
					startActivity(intent);

					return true;
				}else if(url.startsWith("yichefu://newuniquewebview.html")){
					webview.stopLoading();
					url = url.replace("yichefu://newuniquewebview.html?url=", "");

					// The url is saved as message_url and IndexActivity is brought to the front,
					// instead of opening a new web screen here.
					editor.putString("message_url", url);
					editor.commit();
					Intent intent = new Intent(QrcodeActivity.this, IndexActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);

					return true;
				}

				// With no network (getNetwork() returning 0) the link is dropped after a toast;
				// returning true keeps the WebView from trying it.
				if (ZalteZaApp.getInstance().getNetwork() == 0) {
					ToastView toast = new ToastView(QrcodeActivity.this,
							"网络连接不可用，请稍候重试");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return true;
				}
				// Other links load in the same view; returning true after loadUrl keeps the view
				// from handling the link a second time.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (url.contains("mmalls/login.html")) {
					webview.stopLoading();
					editor.putBoolean("isLogin", false);
					editor.commit();
					Intent intent = new Intent(QrcodeActivity.this,
							SigninActivity.class);
					startActivity(intent);
					QrcodeActivity.this.finish();
					return;
				} else if (url.contains("gohome.html")) {
					Intent intent = new Intent(QrcodeActivity.this,
							IndexActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					return;
				} else if (url.startsWith("yichefu://scancpai.html")) {
					webview.stopLoading();

					String permissions[] = new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
					if (TcPermissionUtils.requestPermissions(QrcodeActivity.this, permissions)) {
						if (PermissionHelper.isCameraEnable()) {
							Intent intent = new Intent(QrcodeActivity.this, ScanCpaiActivity.class);
							RecogService.recogModel = true;
							intent.putExtra("camera", true);
							startActivityForResult(intent, 1);
						} else {
							new AlertDialog.Builder(QrcodeActivity.this).setTitle("温馨提示").setMessage("请在 设置-应用管理-示例应用-权限管理 (将相机权限打开)").setNegativeButton("取消", null).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									PermissionPageUtils permissionPageUtils = new PermissionPageUtils(QrcodeActivity.this);
									permissionPageUtils.jumpPermissionPage();
								}
							}).show();
						}
					}
					return;
				} else if (url.startsWith("yichefu://newwebview.html")) {
					webview.stopLoading();

					url = url.replace("yichefu://newwebview.html?url=", "");
					Intent intent = new Intent(QrcodeActivity.this,
							WebViewActivity.class);
					intent.putExtra("weburl", url);
					startActivity(intent);

					return;
				}else if(url.startsWith("yichefu://newuniquewebview.html")){
					webview.stopLoading();

					url = url.replace("yichefu://newuniquewebview.html?url=", "");
					editor.putString("message_url", url);
					editor.commit();
					Intent intent = new Intent(QrcodeActivity.this, IndexActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);

					return;
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The dialog from loadData stays up until the owner page has fully loaded; other
				// pages finishing leave it open.
				if (url.contains("mmalls/ownerinfo.html")) {
					if (pro != null) {
						pro.dismiss();
					}
				}
			}

			@Override
			public void onReceivedError(WebView view,
					WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
			}

			@SuppressLint("NewApi")
			@Override
			public void onReceivedHttpError(WebView view,
					WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
			}
		});

		// Client for the second view: the same link dispatch as above, plus scanvin handling at
		// page start and adding the session parameters to links on the app's own host.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(url));
					startActivity(intent);
					return true;
				} else if (url.contains("mmalls/login.html")) {
					webView.stopLoading();
					editor.putBoolean("isLogin", false);
					editor.commit();
					Intent intent = new Intent(QrcodeActivity.this,
							SigninActivity.class);
					startActivity(intent);
					QrcodeActivity.this.finish();

					return true;
				} else if (url.contains("gohome.html")) {
					Intent intent = new Intent(QrcodeActivity.this,
							IndexActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					return true;
				} else if (url.startsWith("yichefu://scancpai.html")) {
					webView.stopLoading();

					String permissions[] = new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
					if (TcPermissionUtils.requestPermissions(QrcodeActivity.this, permissions)) {
						if (PermissionHelper.isCameraEnable()) {
							Intent intent = new Intent(QrcodeActivity.this, ScanCpaiActivity.class);
							RecogService.recogModel = true;
							intent.putExtra("camera", true);
							startActivityForResult(intent, 1);
						} else {
							new AlertDialog.Builder(QrcodeActivity.this).setTitle("温馨提示").setMessage("请在 设置-应用管理-示例应用-权限管理 (将相机权限打开)").setNegativeButton("取消", null).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									PermissionPageUtils permissionPageUtils = new PermissionPageUtils(QrcodeActivity.this);
									permissionPageUtils.jumpPermissionPage();
								}
							}).show();
						}
					}
					return true;
				} else if (url.startsWith("yichefu://scanvin")) {
					String permissions[] = new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE
					};
					if (TcPermissionUtils.requestPermissions(QrcodeActivity.this, permissions)) {
						if (PermissionHelper.isCameraEnable()) {
							Intent intent = new Intent(QrcodeActivity.this, ScanVinActivity.class);
							intent.putExtra("camera", true);
							RecogService.recogModel = true;
							startActivityForResult(intent, 2);
						} else {
							new AlertDialog.Builder(QrcodeActivity.this)
									.setTitle("温馨提示")
									.setMessage(
											"请在 设置-应用管理-示例应用-权限管理 (将相机权限打开)")
									.setNegativeButton("取消", null)
									.setPositiveButton("去设置",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													PermissionPageUtils permissionPageUtils = new PermissionPageUtils(
															QrcodeActivity.this);
													permissionPageUtils
															.jumpPermissionPage();
												}
											}).show();
						}
					}
					return true;
				} else if (url.startsWith("yichefu://newwebview.html")) {
					webView.stopLoading();

					url = url.replace("yichefu://newwebview.html?url=", "");
					Intent intent = new Intent(QrcodeActivity.this,
							WebViewActivity.class);
					intent.putExtra("weburl", url);
					startActivity(intent);

					return true;
				} else if (url.startsWith("yichefu://newuniquewebview.html")) {
					webView.stopLoading();

					url = url.replace("yichefu://newuniquewebview.html?url=", "");
					editor.putString("message_url", url);
					editor.commit();
					Intent intent = new Intent(QrcodeActivity.this, IndexActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);

					return true;
				}

				// Append the session token and store id to pages of the app's own host when the url lacks them
				boolean appHost = isAppHost(url);
				if (appHost && !url.contains("app_token")) {
					if (url.contains("?")) {
						url += "&app_token="
								+ URLEncoder.encode(UserModel.user.token);
					} else {
						url += "?app_token="
								+ URLEncoder.encode(UserModel.user.token);
					}
				}

				if (appHost && !url.contains("app_store_id")) {
					if (url.contains("?")) {
						url += "&app_store_id="
								+ UserModel.user.default_store_id;
					} else {
						url += "?app_store_id="
								+ UserModel.user.default_store_id;
					}
				}

				// Same network gate as the first view, applied after the parameters are added.
				if (ZalteZaApp.getInstance().getNetwork() == 0) {
					ToastView toast = new ToastView(QrcodeActivity.this,
							"网络连接不可用，请稍候重试");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return true;
				}
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (url.contains("mmalls/login.html")) {
					webView.stopLoading();
					editor.putBoolean("isLogin", false);
					editor.commit();
					Intent intent = new Intent(QrcodeActivity.this,
							SigninActivity.class);
					startActivity(intent);
					QrcodeActivity.this.finish();
					return;
				} else if (url.contains("gohome.html")) {
					Intent intent = new Intent(QrcodeActivity.this,
							IndexActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					return;
				} else if (url.startsWith("yichefu://scancpai.html")) {
					webView.stopLoading();

					String permissions[] = new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
					if (TcPermissionUtils.requestPermissions(QrcodeActivity.this, permissions)) {
						if (PermissionHelper.isCameraEnable()) {
							Intent intent = new Intent(QrcodeActivity.this, ScanCpaiActivity.class);
							RecogService.recogModel = true;
							intent.putExtra("camera", true);
							startActivityForResult(intent, 1);
						} else {
							new AlertDialog.Builder(QrcodeActivity.this).setTitle("温馨提示").setMessage("请在 设置-应用管理-示例应用-权限管理 (将相机权限打开)").setNegativeButton("取消", null).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									PermissionPageUtils permissionPageUtils = new PermissionPageUtils(QrcodeActivity.this);
									permissionPageUtils.jumpPermissionPage();
								}
							}).show();
						}
					}
					return;
				} else if (url.startsWith("yichefu://scanvin")) {
					String permissions[] = new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE
					};
					if (TcPermissionUtils.requestPermissions(QrcodeActivity.this, permissions)) {
						if (PermissionHelper.isCameraEnable()) {
							Intent intent = new Intent(QrcodeActivity.this, ScanVinActivity.class);
							intent.putExtra("camera", true);
							RecogService.recogModel = true;
							startActivityForResult(intent, 2);
						} else {
							new AlertDialog.Builder(QrcodeActivity.this)
									.setTitle("温馨提示")
									.setMessage(
											"请在 设置-应用管理-示例应用-权限管理 (将相机权限打开)")
									.setNegativeButton("取消", null)
									.setPositiveButton("去设置",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													PermissionPageUtils permissionPageUtils = new PermissionPageUtils(
															QrcodeActivity.this);
													permissionPageUtils
															.jumpPermissionPage();
												}
											}).show();
						}
					}
					return;
				} else if (url.startsWith("yichefu://newwebview.html")) {
					webView.stopLoading();

					url = url.replace("yichefu://newwebview.html?url=", "");
					Intent intent = new Intent(QrcodeActivity.this,
							WebViewActivity.class);
					intent.putExtra("weburl", url);
					startActivity(intent);

					return;
				} else if (url.startsWith("yichefu://newuniquewebview.html")) {
					webView.stopLoading();

					url = url.replace("yichefu://newuniquewebview.html?url=", "");
					editor.putString("message_url", url);
					editor.commit();
					Intent intent = new Intent(QrcodeActivity.this, IndexActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);

					return;
				}

				super.onPageStarted(view, url, favicon);
			}
		});

		// JavaScript is needed in both views for the pages and for the javascript: callbacks that
		// onActivityResult loads.
		webView.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A null intent, such as a scan screen closing without data, is ignored; a missing extra
		// turns into the text null inside the callback.
		if (requestCode == 1 && intent != null) {
			String cpai = intent.getStringExtra("cpai");
			// The result goes into webView, the second view, whichever view started the scan; the
			// value is placed between double quotes as a JavaScript string argument.
			webView.loadUrl("javascript:scanCpaiCallback(\"" + cpai + "\")");
		} else if (requestCode == 2 && intent != null) {
			String vin = intent.getStringExtra("vin");
			webView.loadUrl("javascript:scanVinCallback(\"" + vin + "\")");
		}
	}

	@Override
	public void onRefresh(int id) {

	}

	@Override
	public void onLoadMore(int id) {

	}

	private static boolean isAppHost(String url) {
		String host = Uri.parse(url).getHost();
		// The app host is read from BeeQuery.hostUrl() on each call, so it always follows that
		// value.
		String appHost = Uri.parse(BeeQuery.hostUrl()).getHost();
		return host != null && appHost != null && host.equalsIgnoreCase(appHost);
	}

	@Override
	public void onClick(View v) {
		// Only the back image has this activity as its click listener, and clicking it closes the
		// screen.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void loadData() {
		// Runs on the UI thread because it shows a dialog and changes views, so callers on other
		// threads can use it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Hides the bottom panel and shows the result area before the owner page loads.
				findViewById(R.id.bottom_cell).setVisibility(View.GONE);
				// A new dialog per call replaces the old reference; onPageFinished dismisses only
				// the latest one.
				pro = new MyProgressDialog(QrcodeActivity.this, "加载中...");
				pro.show();
				if (is_qrcode) {
					qrcode_top_paiimg.setVisibility(View.VISIBLE);
				} else {
					qrcode_top_paiimg.setVisibility(View.GONE);
				}
				llresult.setVisibility(View.VISIBLE);
				// The base url already has ?cpai=, so both session parameters below are added with
				// &; e.g. number AB 123 gives
				// ownerinfo.html?cpai=AB+123&app_token=T&app_store_id=S.
				String url = BeeQuery.hostUrl() + "mmalls/ownerinfo.html"
						+ "?cpai=" + URLEncoder.encode(number);
				if (!url.contains("app_token")) {
					if (url.contains("?")) {
						url += "&app_token="
								+ URLEncoder.encode(UserModel.user.token);
					} else {
						url += "?app_token="
								+ URLEncoder.encode(UserModel.user.token);
					}
				}

				if (!url.contains("app_store_id")) {
					if (url.contains("?")) {
						url += "&app_store_id="
								+ UserModel.user.default_store_id;
					} else {
						url += "?app_store_id="
								+ UserModel.user.default_store_id;
					}
				}
				Log.d("Qrcode", url);
				// Loaded into webview, whose client dismisses pro when this page finishes.
				webview.loadUrl(url);
			}

		});
	}

	@Override
	public void openUrl() {
		// The base has no query, so the token is added with ? and the store id then with &.
		String url = BeeQuery.hostUrl() + "mmalls/member_normal.html";

		if (!url.contains("app_token")) {
			if (url.contains("?")) {
				url += "&app_token=" + URLEncoder.encode(UserModel.user.token);
			} else {
				url += "?app_token=" + URLEncoder.encode(UserModel.user.token);
			}
		}

		if (!url.contains("app_store_id")) {
			if (url.contains("?")) {
				url += "&app_store_id=" + UserModel.user.default_store_id;
			} else {
				url += "?app_store_id=" + UserModel.user.default_store_id;
			}
		}
		// Goes to webView, the second view, unlike the owner page, which uses webview.
		webView.loadUrl(url);

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only HomeModel responses whose url contains ?no=50 are acted on; all others are ignored.
		if (url.contains("?no=50")) {
			if (is_qrcode) {
				qrcode_top_paiimg.setVisibility(View.VISIBLE);
			} else {
				qrcode_top_paiimg.setVisibility(View.GONE);
			}
			llresult.setVisibility(View.VISIBLE);
			// Builds the same owner url as loadData from the current number, but on the calling
			// thread and without a progress dialog.
			String url1 = BeeQuery.hostUrl() + "mmalls/ownerinfo.html"
					+ "?cpai=" + URLEncoder.encode(number);
			if (!url1.contains("app_token")) {
				if (url1.contains("?")) {
					url1 += "&app_token=" + URLEncoder.encode(UserModel.user.token);
				} else {
					url1 += "?app_token=" + URLEncoder.encode(UserModel.user.token);
				}
			}

			if (!url1.contains("app_store_id")) {
				if (url1.contains("?")) {
					url1 += "&app_store_id=" + UserModel.user.default_store_id;
				} else {
					url1 += "?app_store_id=" + UserModel.user.default_store_id;
				}
			}
			Log.d("Qrcode", url1);
			// The page loads into the owner view; when it finishes, a dialog left from an earlier
			// loadData call is dismissed.
			webview.loadUrl(url1);
		}
	}

}
