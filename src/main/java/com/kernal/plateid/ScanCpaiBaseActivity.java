/*
 * Hosts a camera fragment that scans and recognizes plates, with the screen kept on and no title
 * bar. On create it reads the "camera" intent extra into both its own field and
 * RecogService.initializeType, binds the fragment and buttons, then resumes recognition; onResume
 * resumes it again and onPause turns a lit flash off. Results arrive through getResult: a single
 * plate vibrates the device, stores the text in number, suspends recognition and calls the
 * registered LoadDataResponse, so the listener must be set before a result comes in. The back
 * button and the back key both suspend recognition before finishing.
 */
package com.kernal.plateid;

import android.app.Activity;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import utills.CameraFragment;
import utills.Utils;

public class ScanCpaiBaseActivity extends Activity implements	CameraFragment.CameraFragmentResponse {

	/**
	 * Recognition area reported by the fragment through setAreas, read in getResult as left, top,
	 * right, bottom at indexes 0 to 3.
	 */
	public  int[] areas = new int[4]; //临时变量，捕获识别区域
	private CameraFragment fragment;
	private ImageView back,flash_btn;
	private int width, height;// 屏幕宽度和高度
    private Vibrator mVibrator;
	/**
	 * Orientation flags exposed through the getter methods below; only top is true at start.
	 */
	public boolean Rotate_left=false ;
	public boolean Rotate_top=true;
	public boolean Rotate_right=false;
	public boolean Rotate_bottom=false;
	private boolean recogType;

	/**
	 * Last recognized text, read by subclasses after loadData; set to "null" when the fragment
	 * reports a null text.
	 */
	protected String number = "";
	private Bitmap bitmap; 


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉 title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//防止手机休眠
		setContentView(R.layout.activity_scancpai);
		// A missing extra defaults to false, which makes initRecogView switch the fragment mode.
		recogType = getIntent().getBooleanExtra("camera", false);
		RecogService.initializeType = recogType;
		Point size = Utils.getScreenSize(this);
		width = size.x;
		height = size.y;
		findiew();
		initRecogView();
		toQrcode();
	}

	/**
	 * Acts only when the intent extra was false or absent.
	 */
	void initRecogView(){ 
		if(!recogType){
			fragment.setRecogModle(true, false);
		} 
	}

	private void findiew() {

		// The fragment must be found here before any other method uses it; a null would fail on
		// the next line.
		fragment = (CameraFragment) getFragmentManager().findFragmentById(R.id.sampleFragment);
		fragment.setCameraFragmentResponse(this); 
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				closeCamera();
				ScanCpaiBaseActivity.this.finish();
			}
		});

		flash_btn = (ImageView) findViewById(R.id.flash_camera );
		// The flash button is hidden when the device lists no camera flash feature.
		boolean bSupportFlash = isSupportCameraLedFlash();
		if (! bSupportFlash ) {
			flash_btn.setVisibility(View.GONE);
		} else {
			flash_btn.setVisibility(View.VISIBLE);
		}

		flash_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if( !isSupportCameraLedFlash()){
					return;
				}

				// If the feature is missing, a toast shows the string resource named no_flash,
				// looked up by name at run time.
				boolean bsupportflash = getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_CAMERA_FLASH);
				if (!bsupportflash) {
					Toast.makeText(
							ScanCpaiBaseActivity.this,
							getResources()
									.getString(
											getResources()
													.getIdentifier(
															"no_flash",
															"string",
															getPackageName())),
							Toast.LENGTH_LONG).show();
				} else {
					// setFlash toggles the light; the icon is then chosen from the state read back
					// afterwards.
					fragment.setFlash(); 
					if (! fragment.isOpenFlash()) {
						flash_btn
								.setImageResource(R.drawable.icon_flash_normal);
					} else {
						flash_btn
								.setImageResource(R.drawable.icon_flash_pressed);
					}
				}
			}
		});

	}

	/**
	 * Called at the end of onCreate, so recognition is resumed here and once more in onResume.
	 */
	private void toQrcode() {
		// 打开相机并且设置相机参数
		OpenCameraAndSetParameters();
		flash_btn.setEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 打开相机并且设置相机参数
		OpenCameraAndSetParameters();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Turns a lit flash off on pause and resets its icon so the button matches the light on
		// return.
		if (fragment.isOpenFlash()) {
			fragment.setFlash();
			flash_btn.setImageResource(R.drawable.icon_flash_normal);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	//获取反馈数据
	private byte[] feedbackData;
	@Override
	public void SendfeedbackData(byte[] data) {
		feedbackData = data;
	}

	//获取识别结果
	@Override
	public void getResult(String[] number, Bitmap mbitmap) {
		
		bitmap = mbitmap; 
			// number holds parallel fields: index 0 the plate texts and index 1 the reliabilities,
			// both separated by ';', and indexes 7 to 10 the left, top, right and bottom of the
			// plate box.
			if (  number[0] != null && !(number[0].equals(""))) {

				String[] plates = number[0].split(";"); 
				String[] reliability__arr = number[1].split(";");

				int number__count = plates.length;

                if(number__count==1){  
                	mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
                     mVibrator.vibrate( 100 ); 
                     
					this.number = number[0];

					// Turns the corners into a box: left 100, top 50, right 300, bottom 120 give
					// width 200 and height 70. Integer.valueOf throws NumberFormatException on a
					// non-numeric field.
					int lef = Integer.valueOf(number[7]).intValue();
					int top = Integer.valueOf(number[8]).intValue();
					int width = Integer.valueOf(number[9]).intValue()
							- Integer.valueOf(number[7]).intValue();
					int height = Integer.valueOf(number[10]).intValue()
							- Integer.valueOf(number[8]).intValue();
					// Suspends recognition and calls loadData, so this.number is set just before.
					queryPar(lef, top, width, height);
				} else{
					mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
				     mVibrator.vibrate( 100 );	
					for(int i=0;i<number__count;i++){

						String str_parameter = number[0]; 

						String reliability_str = number[1]; 

						String[] arr = str_parameter.split(";");
						String[] reliability__arr1 = reliability_str.split(";");
						 
						this.number = arr[0];

						String[] reliability =  number[11].split(";");
					}
				}

			} else {
				
				 mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
			     mVibrator.vibrate( 100 );
			     
				// Empty or null text path: it still vibrates, and a null is stored as the string
				// "null".
				this.number = number[0]; 
				if(number[0]==null){
					this.number = "null"; 
				}
				int areaLeft = areas[0];
				int areaTop = areas[1];
				int areaRight = areas[2];
				int areaLeftAgain = areas[0];
				int areaBottom = areas[3];
				int areaTopAgain = areas[1];
			}
			 
	}

	//获取识别区域
	@Override
	public void setAreas(int[] areas) {
		// Keeps a reference to the caller's array rather than a copy.
		this.areas = areas;
	}

	//方向
	public boolean Rotate_left() {
		return Rotate_left;
	}

	public boolean Rotate_top() {
		return Rotate_top;
	}

	public boolean Rotate_right() {
		return Rotate_right;
	}

	public boolean Rotate_bottom() {
		return Rotate_bottom;
	}
	
	 
	public void queryPar(int x, int y, int w, int h) {
		// Suspends recognition through the fragment first; with no listener set, only the
		// suspension happens.
		closeCamera();
		if ( loadDataResponse !=null){
			loadDataResponse.loadData();
		}
	}
	
	protected LoadDataResponse loadDataResponse;
	
	
	

	public void setLoadDataResponse(LoadDataResponse loadDataResponse) {
		this.loadDataResponse = loadDataResponse;
	}




	/**
	 * Callback registered with setLoadDataResponse; loadData runs once a single plate is
	 * recognized.
	 */
	public interface  LoadDataResponse{ 
		 
		public void loadData();
		
		
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the last result bitmap only if it is not already recycled, then cancels any
		// vibration.
		if ( bitmap != null && bitmap.isRecycled() == false ){
			bitmap.recycle();
			bitmap = null;
		}
		 
		if (mVibrator != null) {
			mVibrator.cancel();
		}		
	}    

	protected void closeCamera(){
		fragment.setRecogsuspended(true);
	} 

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key suspends recognition and finishes, and the event still goes on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			closeCamera();
			ScanCpaiBaseActivity.this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}
	
	public void OpenCameraAndSetParameters(){
		// Only clears the suspension in the fragment, so recognition resumes.
		fragment.setRecogsuspended(false);
	} 

	 
	/**
	 * Scans the system feature list for the camera flash name; returns false when the package
	 * manager or the list is null.
	 */
	public boolean isSupportCameraLedFlash() {
		PackageManager pm = getPackageManager();
		if (pm != null) {
			FeatureInfo[] features = pm.getSystemAvailableFeatures();
			if (features != null) {
				for (FeatureInfo f : features) {
					if (f != null
							&& PackageManager.FEATURE_CAMERA_FLASH
									.equals(f.name)) {
						return true;
					}
				}
			}
		}
		return false;
	} 

}
