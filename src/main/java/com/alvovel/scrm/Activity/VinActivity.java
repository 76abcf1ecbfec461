/*
 * Runs the VIN camera screen and then shows the lookup results in a WebView that talks to the app
 * through special URLs. Once a VIN is recognised, the base class calls loadData. loadData builds
 * the vin.html URL with the user's token and store id and loads it while a progress dialog is
 * shown. The WebViewClient routes tel: links, login and home pages, scanner requests and
 * new-window requests to other activities. Scanner results come back in onActivityResult and are
 * handed to JavaScript callbacks in the page.
 */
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
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.model.BeeQuery;
import com.ZalteZa.view.MyProgressDialog;
import com.ZalteZa.view.ToastView;
import com.alvovel.scrm.Model.UserModel;
import com.alvovel.scrm.Utils.PermissionHelper;
import com.alvovel.scrm.Utils.PermissionPageUtils;
import com.alvovel.scrm.Utils.TcPermissionUtils;
import com.kernal.plateid.RecogService;
import com.kernal.smartvision.activity.SmartvisionCameraActivity;

import java.net.URLEncoder;

public class VinActivity extends SmartvisionCameraActivity implements SmartvisionCameraActivity.LoadDataResponse {
	/**
	 * Holds the "user_info" preferences, the same store that UserInfoActivity reads. Here the code
	 * writes isLogin and message_url to it.
	 */
	public SharedPreferences shared;
	public SharedPreferences.Editor editor;

	/**
	 * Starts this screen with no transition animation.
	 */
	public static void startActivity(Context context){
		Intent intent = new Intent(context,VinActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shared = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		editor = shared.edit();
		// Switching to the plate-scanning screen finishes this one. overridePendingTransition(0,
		// 0) suppresses the close animation so the swap looks like one screen.
		toScanCpai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				QrcodeActivity.startActivity(VinActivity.this);
				finish();
				overridePendingTransition(0, 0);
			}
		});
		// Registers this activity so the base class calls loadData when it has a VIN.
		setLoadDataResponse(this);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
					Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(mIntent);
					return true;
				} else if (url.contains("mmalls/login.html")) {
					webview.stopLoading();
					editor.putBoolean("isLogin", false);
					editor.commit();
					Intent intent = new Intent(VinActivity.this, SigninActivity.class);
					startActivity(intent);
					finish();
					return true;
				} else if (url.contains("gohome.html")) {
					Intent intent = new Intent(VinActivity.this, IndexActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					return true;
				} else if (url.startsWith("yichefu://scancpai.html")) {
					webview.stopLoading();
					String[] permissions ={Manifest.permission.READ_PHONE_STATE,Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE};
					// When requestPermissions returns false, no scanner starts and the URL is
					// still consumed. If permissions pass but the camera cannot be opened, the
					// dialog's positive button opens the system permission page.
					if (TcPermissionUtils.requestPermissions(VinActivity.this,permissions)) {
						if (PermissionHelper.isCameraEnable()){
							Intent intent = new Intent(VinActivity.this, ScanCpaiActivity.class);
							// The static recogModel flag is set before each scanner launch.
							// Request code 1 marks the result as a plate in onActivityResult.
							RecogService.recogModel = true;
							intent.putExtra("camera", true);
							startActivityForResult(intent, 1);
						}else{
							new AlertDialog.Builder(VinActivity.this)
									.setTitle("温馨提示")
									.setMessage("请在 设置-应用管理-汽配助手-权限管理 (将相机权限打开)")
									.setNegativeButton("取消", null)
									.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											PermissionPageUtils permission = new PermissionPageUtils(VinActivity.this);
											permission.jumpPermissionPage();
										}
									}).show();
						}

					}
					return true;
				}else if (url.startsWith("yichefu://scanvin")) {
					String[] permissions ={Manifest.permission.READ_PHONE_STATE,Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE};
					if(TcPermissionUtils.requestPermissions(VinActivity.this,permissions)) {
						if (PermissionHelper.isCameraEnable()){
							Intent intent = new Intent(VinActivity.this, ScanVinActivity.class);
							intent.putExtra("camera",true);
							RecogService.recogModel = true;
							startActivityForResult(intent, 2);
						}else{
							new AlertDialog.Builder(VinActivity.this)
									.setTitle("温馨提示")
									.setMessage("请在 设置-应用管理-汽配助手-权限管理 (将相机权限打开)")
									.setNegativeButton("取消", null)
									.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											PermissionPageUtils permission = new PermissionPageUtils(VinActivity.this);
											permission.jumpPermissionPage();
										}
									}).show();
						}
					}
					return true;
				}
				else if (url.startsWith("yichefu://newwebview.html")) {
					webview.stopLoading();
					String WebUrl=url.replace("yichefu://newwebview.html?url=","");

					Intent intent = new Intent(VinActivity.this, WebViewActivity.class);
					intent.putExtra("weburl",WebUrl);
					startActivity(intent);
					return true;
				} else if (url.startsWith("yichefu://newuniquewebview.html")) {
					webview.stopLoading();
					String WebUrl=url.replace("yichefu://newuniquewebview.html?url=","");
					// Leaves the target URL in preferences under message_url and goes back to
					// IndexActivity instead of opening a new screen.
					editor.putString("message_url",WebUrl);
					editor.commit();
					Intent intent = new Intent(VinActivity.this, IndexActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					return true;
				}
				// A network value of 0 blocks navigation with a toast. The current page stays as
				// it is.
				if(ZalteZaApp.getInstance().getNetwork() == 0) {
					ToastView toast = new ToastView(VinActivity.this, "网络连接不可用，请稍候重试");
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
					webview.stopLoading();
					editor.putBoolean("isLogin", false);
					editor.commit();
					Intent intent = new Intent(VinActivity.this, SigninActivity.class);
					startActivity(intent);
					finish();
				} else if (url.contains("gohome.html")) {
					Intent intent = new Intent(VinActivity.this, IndexActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if (url.startsWith("yichefu://scancpai.html")) {
					webview.stopLoading();
					String[] permissions ={Manifest.permission.READ_PHONE_STATE,Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE};
					if (TcPermissionUtils.requestPermissions(VinActivity.this,permissions)) {
						if (PermissionHelper.isCameraEnable()){
							Intent intent = new Intent(VinActivity.this, ScanCpaiActivity.class);
							RecogService.recogModel = true;
							intent.putExtra("camera", true);
							startActivityForResult(intent, 1);
						}else{
							new AlertDialog.Builder(VinActivity.this)
									.setTitle("温馨提示")
									.setMessage("请在 设置-应用管理-汽配助手-权限管理 (将相机权限打开)")
									.setNegativeButton("取消", null)
									.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											PermissionPageUtils permission = new PermissionPageUtils(VinActivity.this);
											permission.jumpPermissionPage();
										}
									}).show();
						}

					}
				}else if (url.startsWith("yichefu://scanvin")) {
					String[] permissions ={Manifest.permission.READ_PHONE_STATE,Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE};
					if(TcPermissionUtils.requestPermissions(VinActivity.this,permissions)) {
						if (PermissionHelper.isCameraEnable()){
							Intent intent = new Intent(VinActivity.this, ScanVinActivity.class);
							intent.putExtra("camera",true);
							RecogService.recogModel = true;
							startActivityForResult(intent, 2);
						}else{
							new AlertDialog.Builder(VinActivity.this)
									.setTitle("温馨提示")
									.setMessage("请在 设置-应用管理-汽配助手-权限管理 (将相机权限打开)")
									.setNegativeButton("取消", null)
									.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											PermissionPageUtils permission = new PermissionPageUtils(VinActivity.this);
											permission.jumpPermissionPage();
										}
									}).show();
						}
					}

				}
				else if (url.startsWith("yichefu://newwebview.html")) {
					webview.stopLoading();
					String WebUrl=url.replace("yichefu://newwebview.html?url=","");

					Intent intent = new Intent(VinActivity.this, WebViewActivity.class);
					intent.putExtra("weburl",WebUrl);
					startActivity(intent);
				} else if (url.startsWith("yichefu://newuniquewebview.html")) {
					webview.stopLoading();
					String WebUrl=url.replace("yichefu://newuniquewebview.html?url=","");
					editor.putString("message_url",WebUrl);
					editor.commit();
					Intent intent = new Intent(VinActivity.this, IndexActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else{
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Only the vin.html results page closes the progress dialog that loadData opened.
				// The null check covers pages that finish before loadData has ever run.
				if (url.contains("mmalls/vin.html")) {
						if(pro!=null){
							pro.dismiss();
						}
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
			}
		});
		webview.getSettings().setJavaScriptEnabled(true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked; any returned Intent is forwarded. For example, a plate
		// "A1" becomes javascript:scanCpaiCallback("A1") in the page.
		if (requestCode == 1 && data != null) {
			String cpai = data.getStringExtra("cpai");
			webview.loadUrl("javascript:scanCpaiCallback(\"" + cpai + "\")");
		}else if (requestCode == 2 && data != null) {
			String vin = data.getStringExtra("vin");
			webview.loadUrl("javascript:scanVinCallback(\"" + vin + "\")");
		}
	}
	/**
	 * Created in loadData and dismissed in onPageFinished once vin.html has loaded.
	 */
	MyProgressDialog pro;

	@Override
	public void loadData() {
		goneBottomCell();
		llresult.setVisibility(View.VISIBLE);
		llresult.bringToFront();
		pro = new MyProgressDialog(VinActivity.this,"加载中...");
		pro.show();
		String strUrl = BeeQuery.hostUrl()+ "mmalls/vin.html?vin="+URLEncoder.encode(vin);
		// The base URL already holds "?vin=", so the "&" branches are the ones taken. For vin "V1"
		// the URL ends in vin.html?vin=V1&app_token=<token>&app_store_id=<store id>.
		if (!strUrl.contains("app_token")) {
			if (strUrl.contains("?")) {
				strUrl += "&app_token=" + URLEncoder.encode(UserModel.user.token);
			} else {
				strUrl += "?app_token=" + URLEncoder.encode(UserModel.user.token);
			}
		}
		if (!strUrl.contains("app_store_id")) {
			if (strUrl.contains("?")) {
				strUrl += "&app_store_id=" + UserModel.user.default_store_id;
			} else {
				strUrl += "?app_store_id=" + UserModel.user.default_store_id;
			}
		}
		// This load does not go through shouldOverrideUrlLoading. onPageStarted applies the
		// routing to it, and onPageFinished dismisses the progress dialog.
		webview.loadUrl(strUrl);
	}

}
