/*
 * Shows the signed-in user's profile and lets them replace their avatar. onCreate fills the name,
 * mobile and avatar from the "user" JSON cached in the "user_info" preferences. Tapping the avatar
 * row opens a dialog that starts either the camera (after a permission check) or the gallery
 * picker. Each result goes to a square crop that writes to a shared temp.jpg. After the crop, the
 * image is shrunk and uploaded through UserModel. The reply arrives in OnMessageResponse, which
 * copies the new head_image URL into UserModel.user.
 */
package com.alvovel.scrm.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZalteZa.Utils.ImageUtil;
import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.RoundedWebImageView;
import com.ZalteZa.view.ToastView;
import com.alvovel.scrm.GlideApp;
import com.alvovel.scrm.Model.UserModel;
import com.alvovel.scrm.Protocol.bean.USER;
import com.alvovel.scrm.R;
import com.alvovel.scrm.ZhuanAppConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.permissions.PermissionsActivity;
import com.external.permissions.PermissionsChecker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements BusinessResponse, View.OnClickListener {
	private TextView mTitle, mNickname,mSinagture,mSex,mBod,mName,mMobile;
	private RoundedWebImageView mAvatar;
	private LinearLayout mChangeAvatar,mChangeNickname,mChangeSinagture,mChangeName,mChangeBod,mChangeSex,mChangeMobile;
	private ImageView mBack;
	private PermissionsChecker mPermissionsChecker;
	private SharedPreferences mShared;
	private SharedPreferences.Editor mEditor;
	private UserModel mUserModel;
	private USER mUser;
	/**
	 * Starts as "" so onSaveInstanceState always has a string to store, even before the camera has
	 * been used.
	 */
	private String mFileName = "";
	private File mFile, mFileDir, mFileZoomDir;
	private String mImagePath;
	private Dialog mDialog;
	/**
	 * Request code for PermissionsActivity; onActivityResult treats a RESULT_OK under this code as
	 * a granted camera permission and opens the camera.
	 */
	private static final int REQUEST_CODE = 8;
	static final String[] PERMISSIONS = new String[]{
			Manifest.permission.CAMERA
	};
	/**
	 * The request codes 1, 2 and 3 below tell camera, gallery and crop results apart in
	 * onActivityResult; they must stay distinct from REQUEST_CODE (8).
	 */
	private final int REQUEST_CAMERA = 1;
	private final int REQUEST_PHOTO = 2;
	private final int REQUEST_PHOTOZOOM = 3;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
		mShared = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		mEditor = mShared.edit();
		mTitle = (TextView) findViewById(R.id.top_view_title);
		mTitle.setText(getString(R.string.userinfo_title));
		mBack = (ImageView) findViewById(R.id.top_view_back);
		mChangeNickname = (LinearLayout) findViewById(R.id.change_nickname);
		mChangeNickname.setOnClickListener(this);
		mChangeAvatar = (LinearLayout) findViewById(R.id.change_avartar);
		mChangeAvatar.setOnClickListener(this);
		mChangeSinagture = (LinearLayout) findViewById(R.id.change_sinagture);
		mChangeSinagture.setOnClickListener(this);
		mChangeSex = (LinearLayout) findViewById(R.id.change_sex);
		mChangeSex.setOnClickListener(this);
		mChangeBod = (LinearLayout) findViewById(R.id.change_bod);
		mChangeBod.setOnClickListener(this);
		mChangeName = (LinearLayout) findViewById(R.id.change_name);
		mChangeName.setOnClickListener(this);
		mChangeMobile = (LinearLayout) findViewById(R.id.change_mobile);
		mChangeMobile.setOnClickListener(this);
		mNickname = (TextView) findViewById(R.id.nickname);
		mAvatar = (RoundedWebImageView) findViewById(R.id.avatar);
		mSinagture = (TextView) findViewById(R.id.sinagture);
		mSex = (TextView) findViewById(R.id.sex);
		mBod = (TextView) findViewById(R.id.bod);
		mName = (TextView) findViewById(R.id.name);
		mMobile = (TextView) findViewById(R.id.mobile);
		// With the "" default, an empty store makes the JSONObject constructor throw. The catch
		// absorbs that, and the name, mobile and avatar views keep their layout defaults.
		String value = mShared.getString("user", "");
		if(value!=null){
			try {
				mUser = new USER();
				mUser.fromJson(new JSONObject(value));
				mName.setText(mUser.user_name);
				// A mobile stored as the literal text "null" is shown as blank.
				mMobile.setText("null".equals(mUser.mobile) ? "" : mUser.mobile);
				GlideApp.with(this).load(mUser.head_image).placeholder(R.drawable.app_avatar).error(R.drawable.app_avatar).into(mAvatar);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mBack.setOnClickListener(this);
		mUserModel = UserModel.getInstance(this);
		// Registration here is paired with removal in onDestroy, so the shared UserModel does not
		// keep calling a destroyed activity.
		mUserModel.addResponseListener(this);
		mPermissionsChecker = new PermissionsChecker(this);
		// Restores the capture and crop paths so onActivityResult can still find temp.jpg if the
		// activity was recreated while the camera or crop screen was open.
		if (savedInstanceState != null) {
			mFileName = savedInstanceState.getString("file_name", "");
			mImagePath = savedInstanceState.getString("image_path");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("file_name", mFileName);
		outState.putString("image_path", mImagePath);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, matching addResponseListener in onCreate.
		mUserModel.removeResponseListener(this);
		super.onDestroy();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Only the avatar-upload reply (URL ending in "?no=70") is acted on. Its data.head_image
		// replaces the cached user's image URL, and any other reply is ignored here.
		if (url.endsWith("?no=70")) {
			ToastView toast = new ToastView(this, getString(R.string.change_avatar_success));
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			UserModel.user.head_image = jo.getJSONObject("data").getString("head_image");
		}
	}

	@Override
	public void onClick(View view) {
		// Only back and the avatar row are handled. The other rows registered in onCreate fall to
		// the default branch and do nothing.
		switch (view.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.change_avartar:
			showDialog();
			break;
		default:
			break;

		}

	}

	/**
	 * Builds a fresh dialog on each call and keeps it in mDialog, so both option listeners dismiss
	 * the one currently shown before they start another activity.
	 */
	private void showDialog(){
		View view = LayoutInflater.from(UserInfoActivity.this).inflate(R.layout.photo_dialog,null);
		mDialog = new Dialog(this,R.style.dialog);
		mDialog.setContentView(view);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
		LinearLayout mRegisterCameraLayout = (LinearLayout)view.findViewById(R.id.register_camera);
		LinearLayout mRegisterPhotoLayout = (LinearLayout)view.findViewById(R.id.register_photo);
		mRegisterCameraLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
				// If the camera permission is missing, PermissionsActivity asks for it, and the
				// camera is opened later from onActivityResult under REQUEST_CODE.
				if(mPermissionsChecker.lacksPermissions(PERMISSIONS)){
					PermissionsActivity.startActivityForResult(UserInfoActivity.this, REQUEST_CODE, PERMISSIONS);
				}else{
					toOpenCamera();
				}
			}
		});
		mRegisterPhotoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
				// The gallery picker returns a content Uri in data, which onActivityResult passes
				// straight to the crop step.
				Intent photoInten = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(photoInten,REQUEST_PHOTO);

			}
		});

	}

	/**
	 * Creates the img directory once per instance, then has the camera write to FILEPATH +
	 * "img/temp.jpg". "return-data" false asks for the file output instead of a thumbnail in the
	 * result.
	 */
	private void toOpenCamera(){
		Uri uri;
		if(mFileDir == null){
			mFileDir = new File(ZhuanAppConst.FILEPATH + "img/");
			if(!mFileDir.exists()){
				mFileDir.mkdirs();
			}
		}
		mFileName = ZhuanAppConst.FILEPATH + "img/" + "temp.jpg";
		mFile = new File(mFileName);
		uri = Uri.fromFile(mFile);
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
		imageCaptureIntent.putExtra("return-data", false);
		startActivityForResult(imageCaptureIntent, REQUEST_CAMERA);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results from any request are ignored.
		if(resultCode == RESULT_OK){
			if(requestCode == REQUEST_CAMERA){
				// The capture is cropped only if the camera actually wrote the file.
				File takePhoto = new File(mFileName);
				if(takePhoto.exists()){
					mImagePath = mFileName;
					// mImagePath ends up as the crop output path, which is the same temp.jpg, so
					// the crop overwrites the photo it was given.
					mImagePath = startPhotoZoom(Uri.fromFile(new File(mImagePath)));
				}
			}else if(requestCode == REQUEST_PHOTO){
				Uri uri = data.getData();
				mImagePath = startPhotoZoom(uri);
			}else if(requestCode == REQUEST_CODE){
				// Reached when PermissionsActivity reports RESULT_OK, that is, once the camera
				// permission has been granted.
				toOpenCamera();
			}else if(requestCode == REQUEST_PHOTOZOOM){
				File photo = new File(mImagePath);
				if(photo.exists()){
					// Scales the cropped file with a limit of 350 and uploads the file at the
					// returned path. The server reply comes back through OnMessageResponse.
					String scanPath = ImageUtil.zoomImage(mImagePath, 350);
					File photoGraph = new File(scanPath);
					mUserModel.avatar(photoGraph);

				}else{
					ToastView toast = new ToastView(this,getString(R.string.photo_not_exsit));
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

			}
		}
	}

	/**
	 * Starts the system crop activity on the given image and returns the path it is told to write.
	 * That path is directory + "/temp.jpg", the same file the camera uses. The caller stores the
	 * returned path so the REQUEST_PHOTOZOOM branch can read it.
	 */
	private String startPhotoZoom(Uri uri){
		if(mFileZoomDir == null){
			mFileZoomDir = new File(ZhuanAppConst.FILEPATH + "img/");
			if(!mFileZoomDir.exists()){
				mFileZoomDir.mkdirs();
			}
		}
		String avatarCachePath = mFileZoomDir + "/" + "temp.jpg";
		File mAvatarZoomFile = new File(avatarCachePath);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例，这里设置正方形
		intent.putExtra("aspectX", 400);
		// 400:400 reduces to 1:1.
		intent.putExtra("aspectY", 400);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mAvatarZoomFile));
		intent.putExtra("outputFormat", "PNG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, REQUEST_PHOTOZOOM);
		// The path is returned at once, before the crop has run. The file may not exist yet, which
		// is why the REQUEST_PHOTOZOOM branch checks exists().
		return avatarCachePath;
	}
}
