/*
 * Shows the signed-in user's profile screen: a time-based greeting, the mobile number, the avatar
 * and a list of user-center menu entries taken from HomeModel, plus logout and version display.
 * onCreate builds the views and sorts the menus, and onResume refreshes the header from
 * UserModel.user each time the screen returns. Changing the avatar is a chain of activity results:
 * camera or gallery, then the system crop screen, then a resize and an upload through UserModel.
 * The upload's response comes back through OnMessageResponse, which stores the new head_image in
 * preferences and reloads the avatar. Logout clears the stored login keys and the SESSION, then
 * restarts at SplashActivity.
 */
package com.alvovel.scrm.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.Utils.ImageUtil;
import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.MyDialog;
import com.ZalteZa.view.RoundedWebImageView;
import com.ZalteZa.view.ToastView;
import com.alvovel.scrm.Adapter.MenuAdapter;
import com.alvovel.scrm.GlideApp;
import com.alvovel.scrm.Model.HomeModel;
import com.alvovel.scrm.Model.UserModel;
import com.alvovel.scrm.Protocol.bean.USER;
import com.alvovel.scrm.Protocol.bean.USERCENTER_MENU;
import com.alvovel.scrm.R;
import com.alvovel.scrm.SESSION;
import com.alvovel.scrm.Utils.GlideCircleTransform;
import com.alvovel.scrm.Utils.PhotoUtils;
import com.alvovel.scrm.Utils.TcPermissionUtils;
import com.alvovel.scrm.ZhuanApp;
import com.alvovel.scrm.ZhuanAppConst;
import com.external.activeandroid.util.Log;
import com.external.androidquery.callback.AjaxStatus;
import com.external.eventbus.EventBus;
import com.external.maxwin.view.IXListViewListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.lzh.framework.updatepluginlib.UpdateBuilder;

public class ProfileActivity extends BaseActivity implements BusinessResponse,
		View.OnClickListener, IXListViewListener {

	private ImageView mBack;
	private TextView mTitle;
	private SharedPreferences mShared;
	private SharedPreferences.Editor mEditor;
	private UserModel mUserModel;
	private LinearLayout mUserinfo;
	private RoundedWebImageView mAvatar;
	private USER mUser;
	private ListView mListview;
	private MenuAdapter menuAdapter;
	private View mHeaderView;
	private LinearLayout logout;
	private TextView tv_name, tv_mobile;
	private TextView version;
	private HomeModel mHomeModel;
	private Dialog mDialog;
	private File mFileDir;
	private File mFileZoomDir;
	private File mFile;
	/**
	 * Path the camera writes to; it is saved in onSaveInstanceState so it survives the activity
	 * being recreated while the camera app is in front.
	 */
	private String mFileName = "";
	/**
	 * Holds the crop output path while cropping, then the resized file path; it is also kept
	 * across recreation.
	 */
	private String mImagePath;
	/**
	 * These three request codes tell onActivityResult which step of the avatar chain has just
	 * finished.
	 */
	private final int REQUEST_CAMERA = 1;
	private final int REQUEST_PHOTO = 2;
	private final int REQUEST_PHOTOZOOM = 3;
	private static final int REQUEST_CODE = 8;
	/**
	 * This is the same list object held by HomeModel.home_data, so the sort in onCreate reorders
	 * it in place for every holder.
	 */
	private ArrayList<USERCENTER_MENU> uc_menus;
	private MyDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.f0_profile);
		// Stores login state under the keys isLogin, user, uid, token and head_image, which this
		// class reads and clears.
		mShared = getSharedPreferences("user_info", MODE_PRIVATE);
		mEditor = mShared.edit();
		// Restores the image paths so a camera or crop result that arrives after recreation still
		// finds its file.
		if (savedInstanceState != null) {
			mFileName = savedInstanceState.getString("file_name", "");
			mImagePath = savedInstanceState.getString("image_path");
		}
		mHeaderView = LayoutInflater.from(this).inflate(
				R.layout.f0_profile_header, null);

		mBack = (ImageView) this.findViewById(R.id.top_view_back);
		mTitle = (TextView) this.findViewById(R.id.top_view_title);
		mTitle.setText("个人中心");
		mAvatar = (RoundedWebImageView) mHeaderView.findViewById(R.id.iv_avarta);
		mUserinfo = (LinearLayout) mHeaderView.findViewById(R.id.userinfo);
		tv_name = (TextView) mHeaderView.findViewById(R.id.tv_name);
		tv_mobile = (TextView) mHeaderView.findViewById(R.id.tv_mobile);
		logout = (LinearLayout) this.findViewById(R.id.logout);
		version = (TextView) this.findViewById(R.id.version);
		version.setText("版本号：V" + ZhuanApp.getAppVersionName(this));
		mListview = (ListView) findViewById(R.id.profile_listview);
		// The header is added before setAdapter, so it scrolls as row 0 above the menu rows.
		mListview.addHeaderView(mHeaderView);
		mUserModel = UserModel.getInstance(this);
		mHomeModel = HomeModel.getInstance(this);
		// The screen is only built when menu data is loaded; otherwise the else branch treats the
		// session as gone and logs out.
		if(mHomeModel.home_data != null && mHomeModel.home_data.usercenter_menus != null){
			uc_menus = mHomeModel.home_data.usercenter_menus;
			mUserModel.addResponseListener(this);
			
			// Sorts by group ascending, then by sortno ascending; for example (group 2, sortno 1),
			// (1, 5), (1, 2) becomes (1, 2), (1, 5), (2, 1).
			Collections.sort(uc_menus, new Comparator<USERCENTER_MENU>(){

				@Override
				public int compare(USERCENTER_MENU menu, USERCENTER_MENU menu1) {
					if(menu.group>menu1.group){
						return 1;
					}else if(menu.group==menu1.group){
						if(menu.sortno>menu1.sortno){
							return 1;
						}else if(menu.sortno==menu1.sortno){
							return 0;
						}else{
							return -1;
						}
					}else{
						return -1;
					}
				}
			
			});
			
			// Mark the first entry of each new group
			int g = 0;
			// With groups 1, 1, 2 the first and third entries get isTop = 1. Because g starts at
			// 0, a leading group 0 entry is not marked, and isTop is only ever set, never cleared.
			for(USERCENTER_MENU d : uc_menus){
				if(d.group > g){
					d.isTop = 1;
				}
				g=d.group;
			}
			
			menuAdapter = new MenuAdapter(this, uc_menus);
			mListview.setAdapter(menuAdapter);
			mBack.setOnClickListener(this);
			mUserinfo.setOnClickListener(this);
			mAvatar.setOnClickListener(this);
			logout.setOnClickListener(this);

			// The dialog's buttons report back to onClick, which handles the no and yes ids.
			dialog = new MyDialog(this, "退出登录", "确定要退出登录吗？", false);
			dialog.setNegativeButton("取消", this);
			dialog.setPositiveButton("确定", this);

			// Checks first so the activity is not registered twice with the bus.
			if(!EventBus.getDefault().isregister(this))
			EventBus.getDefault().register(this);
		}else{
			// Clears the same login keys as the logout confirmation and sends the user back to
			// SplashActivity.
			mEditor.putBoolean("isLogin", false);
			mEditor.remove("user");
			mEditor.putString("uid", "");
			mEditor.putString("token", "");
			mEditor.commit();
			// SESSION is read back from the just-committed preferences, so it ends up holding
			// empty strings.
			SESSION.getInstance().uid = mShared.getString("uid", "");
			SESSION.getInstance().token = mShared.getString("token", "");
			SplashActivity.isClick = false;
			Intent i = new Intent(this, SplashActivity.class);
			startActivity(i);
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, so a name or avatar changed elsewhere is shown when the user
		// returns.
		loadData();
		
		// The version request is only sent while HomeModel has no version yet.
		if(mHomeModel.version == null){
			mHomeModel.version();
		}

		super.onResume();
	}

	/**
	 * Picks a greeting from the current hour and minute, then fills the header from the static
	 * UserModel.user. It needs that user to be non-null.
	 */
	protected void loadData() {
		mUser = UserModel.user;
		// The HHmm text is compared as an integer, so 09:30 becomes 930 and midnight becomes 0.
		SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
		String nowTime = sdf.format(new Date(System.currentTimeMillis()));

		String morningEnd = "1200";
		String morningStart = "0500";
		String noonEnd = "1300";
		String afternoonEnd = "1800";
		String nightEnd = "0500";

		String greeting = "早上";

		// Ranges include their upper bound. 930 gives morning, 1200 still gives morning, 1230
		// gives noon, 1800 gives afternoon, and 1801 or 0450 gives night. Exactly 0500 also falls
		// into the night branch, because the morning branch needs a value above 500.
		if (Integer.parseInt(morningEnd) >= Integer.parseInt(nowTime)
				&& Integer.parseInt(nowTime) > Integer.parseInt(morningStart)) {
			greeting = "早上";
		} else if (Integer.parseInt(noonEnd) >= Integer.parseInt(nowTime)
				&& Integer.parseInt(nowTime) > Integer.parseInt(morningEnd)) {
			greeting = "中午";
		} else if (Integer.parseInt(afternoonEnd) >= Integer.parseInt(nowTime)
				&& Integer.parseInt(nowTime) > Integer.parseInt(noonEnd)) {
			greeting = "下午";
		} else if (Integer.parseInt(nightEnd) >= Integer.parseInt(nowTime)
				|| Integer.parseInt(nowTime) > Integer.parseInt(afternoonEnd)) {
			greeting = "晚上";
		}

		tv_name.setText(greeting + "好，" + mUser.user_name);
		// A mobile value stored as the literal text "null" is shown as blank.
		tv_mobile.setText("null".equals(mUser.mobile) ? "" : mUser.mobile);
		GlideApp.with(this).load(mUser.head_image).placeholder(R.drawable.app_avatar).error(R.drawable.app_avatar).transform(new GlideCircleTransform(this)).into(mAvatar);

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// The request URL's suffix decides which response this is; the ?no=70 branch carries the
		// uploaded avatar.
		if (url.endsWith("?no=80")) {
			menuAdapter.notifyDataSetChanged();
		}

		if (url.endsWith("?no=70")) {
			ToastView toast = new ToastView(ProfileActivity.this,
					getString(R.string.change_avatar_success));
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// The new head_image is written to the preferences key, the static user and the local
			// user, so every reader sees the same value.
			mEditor.putString("head_image",
					jo.getJSONObject("data").getString("head_image"));
			mUserModel.user.head_image = jo.getJSONObject("data").getString(
					"head_image");
			mUser.head_image = jo.getJSONObject("data").getString("head_image");
			// The whole user is re-serialized into preferences so the stored copy includes the new
			// avatar.
			mEditor.putString("user", mUser.toJson().toString());
			mEditor.commit();
			Log.e("AQuery", mShared.getString("head_image", ""));
			GlideApp.with(this).load(mUser.head_image).placeholder(R.drawable.app_avatar).error(R.drawable.app_avatar).transform(new GlideCircleTransform(this)).into(mAvatar);
		}

	}

	@Override
	public void onRefresh(int id) {

	}

	@Override
	public void onLoadMore(int id) {

	}

	@Override
	public void onClick(View v) {
		// Receives clicks from the toolbar, the header, the logout row and the logout dialog's
		// buttons.
		switch (v.getId()) {
		case R.id.top_view_back:
			EventBus.getDefault().unregister(this);
			finish();
			break;
		case R.id.logout:
			dialog.show();
			break;
		case R.id.no:
			dialog.dismiss();
			break;
		case R.id.yes:
			// Confirmed logout: empties uid and token, drops the stored user and restarts at
			// SplashActivity.
			mEditor.putBoolean("isLogin", false);
			mEditor.remove("user");
			mEditor.putString("uid", "");
			mEditor.putString("token", "");
			mEditor.commit();
			SESSION.getInstance().uid = mShared.getString("uid", "");
			SESSION.getInstance().token = mShared.getString("token", "");
			SplashActivity.isClick = false;
			Intent i = new Intent(this, SplashActivity.class);
			startActivity(i);
			finish();
			break;
		case R.id.userinfo:
			// The photo dialog opens only when the permission helper returns true; otherwise
			// nothing else happens on this click.
			if (TcPermissionUtils.requestPermissions(ProfileActivity.this, new String[]{
					"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"
			})) {
				showDialog();
			}
			break;
		case R.id.iv_avarta:
			if (TcPermissionUtils.requestPermissions(ProfileActivity.this, new String[]{
					"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"
			})) {
				showDialog();
			}
			break;
		default:
			break;

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps both image paths, because the camera or crop activity may outlive this activity's
		// process.
		super.onSaveInstanceState(outState);
		outState.putString("file_name", mFileName);
		outState.putString("image_path", mImagePath);
	}

	@Override
	protected void onDestroy() {
		// Detaches from both models and the event bus so callbacks do not reach a destroyed
		// activity.
		mHomeModel.removeResponseListener(this);
		mUserModel.removeResponseListener(this);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEvent(Object event) {

		// Every event posted to this subscriber is cast to Message, so an event of any other type
		// would throw ClassCastException.
		Message me = (Message) event;
		if (me.what == 3) {
			UpdateBuilder
					.create()
					.check();
		}
	}

	/**
	 * Builds a new chooser dialog on each call. Camera leads to toOpenCamera, and gallery leads to
	 * an ACTION_PICK request whose result arrives as REQUEST_PHOTO.
	 */
	private void showDialog() {

		View dialogView = LayoutInflater.from(ProfileActivity.this).inflate(
				R.layout.photo_dialog, null);
		mDialog = new Dialog(ProfileActivity.this, R.style.dialog);
		mDialog.setContentView(dialogView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
		LinearLayout linearCamera = (LinearLayout) dialogView
				.findViewById(R.id.register_camera);
		LinearLayout linearPhoto = (LinearLayout) dialogView
				.findViewById(R.id.register_photo);

		linearCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before launching, so it is not left showing when the
				// user returns.
				mDialog.dismiss();
				toOpenCamera();
			}
		});

		linearPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				Intent intent = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, REQUEST_PHOTO);

			}
		});
	}

	private void toOpenCamera() {
		// The image directory is created once per activity instance if it is absent.
		if (mFileDir == null) {
			mFileDir = new File(ZhuanAppConst.FILEPATH + "img/");
			if (!mFileDir.exists()) {
				mFileDir.mkdirs();
			}
		}

		// Every capture uses the same temp.jpg, so each photo overwrites the previous one.
		mFileName = ZhuanAppConst.FILEPATH + "img/temp.jpg";
		mFile = new File(mFileName);

		Uri uri = Uri.fromFile(mFile);
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定存储路径，这样就可以保存原图了
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// The image is delivered through the file given in EXTRA_OUTPUT rather than in the result
		// data.
		intent.putExtra("return-data", false);
		startActivityForResult(intent, REQUEST_CAMERA);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. Camera and gallery results go to the crop step, and
		// the crop result is resized and uploaded.
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored.
		if (resultCode == RESULT_OK) {// 用户执行了操作
			if (requestCode == REQUEST_CAMERA) {// 拍照
				// Cropping starts only if the camera actually wrote the file.
				if (new File(mFileName).exists()) {
					mImagePath = mFileName;
					mImagePath = startPhotoZoom(Uri.fromFile(new File(mImagePath)));
				}
			} else if (requestCode == REQUEST_PHOTO) {
				// The picked image's content URI is passed straight to the crop screen.
				mImagePath = startPhotoZoom(data.getData());
			} else if (requestCode == REQUEST_PHOTOZOOM) {
				// mImagePath is the crop output path returned by startPhotoZoom; a missing file
				// shows the photo_not_exsit toast.
				if (new File(mImagePath).exists()) {
					try {
						mImagePath = PhotoUtils.revitionImageSize(mImagePath,
								ProfileActivity.this);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// If the size revision throws, the unrevised path is used. The image is then
					// scaled with 350 and uploaded, and the reply comes back in OnMessageResponse.
					File file = new File(ImageUtil.zoomImage(mImagePath,
							350));
					mUserModel.avatar(file);
				} else {
					ToastView toast = new ToastView(this,
							getString(R.string.photo_not_exsit));
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}
	}

	/**
	 * Launches the system crop screen on the given image and returns the output path at once,
	 * before the crop has finished.
	 */
	private String startPhotoZoom(Uri uri) {
		if (mFileZoomDir == null) {
			mFileZoomDir = new File(ZhuanAppConst.FILEPATH + "img/");
			if (!mFileZoomDir.exists()) {
				mFileZoomDir.mkdirs();
			}
		}

		// This is the same temp.jpg the camera writes to, so a camera photo is cropped onto its
		// own file.
		String cropPath = mFileZoomDir + "/temp.jpg";

		File file = new File(cropPath);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Equal aspect values make the crop square.
		intent.putExtra("aspectX", 200);
		intent.putExtra("aspectY", 200);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", false);
		startActivityForResult(intent, REQUEST_PHOTOZOOM);
		return cropPath;
	}

	

}
