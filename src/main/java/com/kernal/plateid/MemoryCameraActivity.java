/*
 * Hosts a camera screen that switches between a plate-scanning mode, where a CameraFragment runs
 * recognition, and a text-input mode that suspends recognition and shows a WebView. The fragment
 * calls back through CameraFragmentResponse: getResult delivers plate strings and a frame bitmap,
 * setAreas delivers the recognition area, and the Rotate_ methods report orientation flags. For a
 * single plate, getResult passes the plate's box to queryPar, which crops the bitmap on the UI
 * thread and then notifies the optional LoadDataResponse listener. The is_qrcode flag records the
 * current mode and decides whether the lifecycle, back-key and reset handlers resume recognition.
 */
package com.kernal.plateid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import utills.CameraFragment;
import utills.Utils;

public class MemoryCameraActivity extends Activity implements CameraFragment.CameraFragmentResponse {
	private static final String PATH = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera/";
	private RelativeLayout re;
	private ImageButton back_btn, qrcode;
	private ImageView   flash_btn,  back;
	private CameraFragment fragment;
	/**
	 * Recognition area last reported by the fragment through setAreas, which replaces the array
	 * reference rather than copying into it.
	 */
	public int[] areas = new int[4];
	private TextView title, saoButton, inputButton, saoButton2, inputButton2;
	private EditText input_par;
	private Timer time;

	private TimerTask timer;

	/**
	 * True in scan mode and false in text-input mode; it is boxed, so it is null until onCreate
	 * sets it, and handlers that unbox it must run after onCreate.
	 */
	protected Boolean is_qrcode;
	protected LinearLayout llresult;
	protected WebView webview, webView;
	protected ImageView qrcode_top_paiimg;
	protected TextView qrcode_top_pai, qrcode_top_carowner_num, qrcode_top_reset;
	private String path;

	/**
	 * Orientation flags the fragment reads through the Rotate_ callbacks; by default only
	 * Rotate_top is true.
	 */
	public boolean Rotate_left = false;
	public boolean Rotate_top = true;
	public boolean Rotate_right = false;
	public boolean Rotate_bottom = false;
	private byte[] feedbackData;
	private Bitmap bitmap;
	/**
	 * Plate text shown in the top label; it is empty at start and after a reset or a back-key
	 * close of the owner list.
	 */
	protected String number = "";
	private Vibrator mVibrator;
	private PlateRecognitionParameter prp = new PlateRecognitionParameter();
	private boolean recogType;
	private int width;
	private int height;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_carmera);
		
		Intent intent = getIntent();
		// The camera extra defaults to false when absent; it is copied to
		// RecogService.initializeType and also checked by initRecogView.
		recogType = intent.getBooleanExtra("camera", false);
		RecogService.initializeType = recogType;
		
		Point size = Utils.getScreenSize(this);
		width = size.x;
		height = size.y;
		
		// findiew must run before initRecogView, because initRecogView dereferences fragment,
		// which findiew looks up.
		findiew();
		initRecogView();
		is_qrcode = true;
		toQrcode();
	}

	
	void initRecogView(){

		// The fragment's recognition mode is changed only when the camera extra was false or
		// missing; otherwise setRecogModle is not called.
		if(recogType==false){
			
			fragment.setRecogModle(true,false);
			
		}
	
	}

	@SuppressLint("NewApi")
	private void findiew() {

		title = (TextView) findViewById(R.id.title);
		input_par = (EditText) findViewById(R.id.input_par);
		back_btn = (ImageButton) findViewById(R.id.back_camera);
		flash_btn = (ImageView) findViewById(R.id.flash_camera);
		qrcode = (ImageButton) findViewById(R.id.qrcode);

		saoButton = (TextView) findViewById(R.id.saoButton);
		inputButton = (TextView) findViewById(R.id.inputButton);
		saoButton2 = (TextView) findViewById(R.id.saoButton2);
		inputButton2 = (TextView) findViewById(R.id.inputButton2);
		back = (ImageView) findViewById(R.id.back);
		re = (RelativeLayout) findViewById(R.id.memory);

		fragment = (CameraFragment) getFragmentManager().findFragmentById(
				R.id.sampleFragment);
		// Registers this activity as the fragment's callback target, so getResult, setAreas and
		// the Rotate_ queries reach the methods below.
		fragment.setCameraFragmentResponse(this);


		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MemoryCameraActivity.this.finish();
			}
		});
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				MemoryCameraActivity.this.finish();
			}
		});

		qrcode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		saoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toQrcode();
			}
		});

		inputButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toTextInput();
			}
		});

		// 如果检测到无led环境，则不显示led按钮
		if (!isSupportCameraLedFlash()) {
			flash_btn.setVisibility(View.GONE);
		} else {
			flash_btn.setVisibility(View.VISIBLE);
		}

		// led按钮点击事件监听器
		flash_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果没有led返回
				if (!isSupportCameraLedFlash()) {
					return;
				}

				if (getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_CAMERA_FLASH)) {
					fragment.setFlash();
					// setFlash toggles the light, so the icon is chosen from isOpenFlash read
					// after the toggle.
					if (!fragment.isOpenFlash()) {
						flash_btn
								.setImageResource(R.drawable.icon_flash_normal);
					} else {
						flash_btn
								.setImageResource(R.drawable.icon_flash_pressed);
					}
				} else {
					Toast.makeText( MemoryCameraActivity.this,
							getResources().getString(getResources().getIdentifier("no_flash", "string", getPackageName())),
							Toast.LENGTH_LONG).show();
				}

			}
		});

		llresult = (LinearLayout) findViewById(R.id.llresult);
		webview = (WebView) findViewById(R.id.webview);
		webview.setWebChromeClient(new WebChromeClient());

		// There are two distinct WebViews: webview sits in the result area and is blanked on
		// reset, while webView is the panel shown in text-input mode.
		webView = (WebView) findViewById(R.id.webView);
		webView.setWebChromeClient(new WebChromeClient());

        qrcode_top_paiimg = (ImageView) findViewById(R.id.cpaiimg);
		qrcode_top_pai = (TextView) findViewById(R.id.cpai);
		qrcode_top_reset = (TextView) findViewById(R.id.qrcode_top_reset);
		
		
		qrcode_top_reset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				findViewById(R.id.car_owner_list).setVisibility(View.GONE);
				findViewById(R.id.bottom_cell).setVisibility(View.VISIBLE);
				// The plate is cleared and recognition resumed only in scan mode; in text-input
				// mode recognition stays suspended and only the list and bottom cell change.
				if (is_qrcode) {
					number = "";
					qrcode_top_pai.setText(number);
					bitmap = null;
					qrcode_top_paiimg.setImageResource(0);

					findViewById(R.id.llresult).setVisibility(View.GONE);

					WebView webview = (WebView) findViewById(R.id.webview);
					webview.loadUrl("about:blank");

					fragment.setRecogsuspended(false);
				}

			}
		});
	}

	/**
	 * carCode: 扫描二维码按钮
	 */
	private void toQrcode() {
		// This guard makes the switch idempotent, so calling it while already in scan mode changes
		// nothing.
		if (is_qrcode)
			return;

		fragment.setRecogsuspended(false);

		saoButton.setTextColor(getResources().getColor(R.color.che_color));
		saoButton2
				.setBackgroundColor(getResources().getColor(R.color.che_color));
		saoButton2.setVisibility(View.VISIBLE);
		inputButton.setTextColor(getResources().getColor(R.color.white));
		inputButton2.setVisibility(View.INVISIBLE);

		flash_btn.setVisibility(View.VISIBLE);
		flash_btn.setEnabled(true);

		findViewById(R.id.webView).setVisibility(View.GONE);
		findViewById(R.id.llresult).setVisibility(View.GONE);
		findViewById(R.id.bottom_cell).setVisibility(View.VISIBLE);
		
		// The flag is updated last, after recognition has resumed and the views have been
		// restyled.
		is_qrcode = true;
	}

	/**
	 * carCode: 输入车牌按钮
	 */
	private void toTextInput() {
		if (!is_qrcode)
			return;
		// Recognition is suspended when input mode is entered; toQrcode and the scan-mode branches
		// elsewhere are what resume it.
		fragment.setRecogsuspended(true);
		inputButton.setTextColor(getResources().getColor(R.color.che_color));
		inputButton2
				.setBackgroundColor(getResources().getColor(R.color.che_color));
		inputButton2.setVisibility(View.VISIBLE);
		saoButton.setTextColor(getResources().getColor(R.color.white));
		saoButton2.setVisibility(View.INVISIBLE);

		// 隐藏闪光灯按钮
		flash_btn.setVisibility(View.INVISIBLE);
		flash_btn.setEnabled(false);
		input_par.setText("");
		input_par.setVisibility(View.VISIBLE);

		findViewById(R.id.webView).setVisibility(View.VISIBLE);
		findViewById(R.id.llresult).setVisibility(View.GONE);
		findViewById(R.id.bottom_cell).setVisibility(View.VISIBLE);

		// The listener is optional; when it is set, it is told to open its page once the input
		// WebView is visible.
		if (loadDataResponse != null) {
			loadDataResponse.openUrl();
		}
		// Because setFlash toggles the light, it is called only when the light is on, which turns
		// it off and resets the icon.
		if (fragment.isOpenFlash()) {
			fragment.setFlash();
			flash_btn.setImageResource(R.drawable.icon_flash_normal);
		}
		is_qrcode = false;

	}

	/**
	 * 恢复识别
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// In text-input mode recognition stays suspended.
		if (is_qrcode) {
			fragment.setRecogsuspended(false);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * 界面不可见时
	 */
	@Override
	protected void onPause() {

		super.onPause();

		// A lit flash is turned off before closeDriver, so the icon shows the off state when the
		// screen returns.
		if (fragment.isOpenFlash()) {
			fragment.setFlash();
			flash_btn.setImageResource(R.drawable.icon_flash_normal);
		}
        fragment.closeDriver();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public void SendfeedbackData(byte[] data) {
		 feedbackData = data;
	}

	@Override
	public void getResult(String[] num, Bitmap bmap) {
		this.bitmap = bmap;
		// num[0] holds the plate text, with several plates separated by semicolons; num[1] is
		// split the same way, so it must also be non-null here.
		if(num[0]!=null&&!num[0].equals("")){
		 final String[] plates = num[0].split(";");
		 final String[] platenum = num[1].split(";");
		 int trueCount = plates.length;
		if(trueCount==1){
			this.mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
			mVibrator.vibrate(100);
			
			number = num[0];
			// Indices 7 to 10 give the plate's left, top, right and bottom in the bitmap, and the
			// width and height are differences: left 100, right 300, top 200 and bottom 260 give a
			// 200 by 60 box. Integer.valueOf throws NumberFormatException if a value is not
			// numeric.
			int x1 = Integer.valueOf(num[7]);//left
			int y1 = Integer.valueOf(num[8]);//top
			
			int right = Integer.valueOf(num[9]);
			final int pai_width = (right - Integer.valueOf(num[7]));
			int bottom = Integer.valueOf(num[10]);
			final int pai_height = (bottom - Integer.valueOf(num[8]));
			queryPar(x1, y1, pai_width, pai_height);
		}else{
			
			this.mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
			mVibrator.vibrate(100);
			
			// With several plates, the loop leaves number set to the first plate and queryPar is
			// not called, so the label and crop are not refreshed.
			for(int i=0;i<trueCount;i++){
				String num1 = num[0];
				String title = num[1];
				final String[] nums = num1.split(";");
				String[] titles = title.split(";");
				 
				number = nums[0];
				
				String nums1 = num[11];
				String[] nums1s = nums1.split(";");
			}
		}
		}else{
			this.mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
			mVibrator.vibrate(100);
			// An empty or null result still vibrates, and a null plate is stored as the text
			// "null".
			number = num[0];
			if(num[0]==null){
				number = "null";
			}
			
			int left = areas[0];
			int top = areas[1];
			int w = areas[2] - areas[0];
			int h = areas[3] - areas[1];
		}
        
	}

	@Override
	public void setAreas(int[] areas) {
		this.areas = areas;
	}

	@Override
	public boolean Rotate_left() {
		return Rotate_left;
	}

	@Override
	public boolean Rotate_top() {
		return Rotate_top;
	}

	@Override
	public boolean Rotate_right() {
		return Rotate_right;
	}

	@Override
	public boolean Rotate_bottom() {
		return Rotate_bottom;
	}

	/**
	 * 显示识别到的车牌号及车牌截图，并通知加载数据
	 */
	public void queryPar(final int left, final int top, final int w, final int h) {

		// View updates are posted with runOnUiThread, so queryPar can be called from a non-UI
		// thread; the bitmap field is read when the runnable runs, not when queryPar is called.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				qrcode_top_pai.setText(number);
				if (bitmap != null) {
					// Bitmap.createBitmap throws IllegalArgumentException if the box extends past
					// the bitmap, so the coordinates from getResult must lie inside it.
					Bitmap newBap = Bitmap.createBitmap(bitmap, left, top, w, h);
						
					// The crop is shown only in scan mode; otherwise the image view is hidden.
					if (newBap != null && is_qrcode) {
						qrcode_top_paiimg.setImageBitmap(newBap);
						qrcode_top_paiimg.setVisibility(View.VISIBLE);
					} else {
						qrcode_top_paiimg.setVisibility(View.GONE);
					}
				}
			}
		});

		// loadData runs on the calling thread, so when queryPar is called off the UI thread it may
		// run before the label and crop are updated.
		if (loadDataResponse != null) {
			loadDataResponse.loadData();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The isRecycled check keeps recycle from running on a bitmap that is already recycled.
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		}

		if(mVibrator!=null){
			mVibrator.cancel();
		}
	}

	/**加载二维码后设置 */
	public interface LoadDataResponse {

		/**
		 * Called by queryPar after a single plate is recognized.
		 */
		public void loadData();

		/**
		 * Called by toTextInput when the screen switches to input mode.
		 */
		public void openUrl();
	}

	/**
	 * Optional listener installed by setLoadDataResponse; every call site checks it for null.
	 */
	protected LoadDataResponse loadDataResponse;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) { // 拦截事件

			// Back first closes the car owner list if it is shown and consumes the event; in scan
			// mode it also clears the plate and resumes recognition.
			if (findViewById(R.id.car_owner_list).getVisibility() != View.GONE) {

				findViewById(R.id.car_owner_list).setVisibility(View.GONE);

				if (is_qrcode) {
					fragment.setRecogsuspended(false);
					number = "";
					qrcode_top_pai.setText(number);
					bitmap = null;
					qrcode_top_paiimg.setImageResource(0);
				}

				return true;
			} else {

				// When the list is hidden, recognition is suspended before finishing, and the
				// event still goes on to super.onKeyDown.
				fragment.setRecogsuspended(true);
				finish();
			}
		}

		return super.onKeyDown(keyCode, event);

	}

	/** 设置 */
	public void setLoadDataResponse(LoadDataResponse loadDataResponse) {

		this.loadDataResponse = loadDataResponse;
	}
	
	  /**
     * 判断是否支持camera led闪光灯
     * @return  true为支持;false为不支持
     */
       public boolean isSupportCameraLedFlash(){
             PackageManager pm = getPackageManager();  
            
             // True when the device declares FEATURE_CAMERA_FLASH; the flash button's visibility
             // and its click handler both rely on this result.
             if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    return true;
             }
            return false;
        }

}
