/*
 * Scans QR codes live with the camera and opens any http or https result in WebViewActivity. The
 * camera and scanning run from onStart to onStop, and scanning is restarted after each hit so it
 * keeps going. A toolbar button picks a picture from the gallery instead; that picture is decoded
 * on a background thread and the text is shown in a toast.
 */
package com.alvovel.scrm.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.activity.WebViewActivity;
import com.alvovel.scrm.R;

public class QRScanActivity extends BaseActivity implements QRCodeView.Delegate, View.OnClickListener {
    private static final String TAG = QRScanActivity.class.getSimpleName();

    /**
     * Tags the gallery request so onActivityResult can recognize its result.
     */
    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;

    private QRCodeView mQRCodeView;
    private TextView mTitle;
    private ImageView mBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscan);
        mQRCodeView = (ZXingView) findViewById(R.id.zxingview);
        mQRCodeView.setDelegate(this);
        mTitle = findViewById(R.id.top_view_title);
        mTitle.setText(getString(R.string.qrcode));
        mBack = findViewById(R.id.top_view_back);
        mBack.setOnClickListener(this);
        TextView gallery = findViewById(R.id.top_view_right_text);
        gallery.setText("相册");
        gallery.setVisibility(View.VISIBLE);
        gallery.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Camera, scan frame and detection are started on every onStart and stopped in onStop, so
        // scanning only runs while the screen is visible.
        mQRCodeView.startCamera();
        
        mQRCodeView.showScanRect();

        mQRCodeView.startSpot();
    }

    @Override
    protected void onStop() {
        mQRCodeView.stopCamera();
        mQRCodeView.stopSpot();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 ms to signal a successful scan.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "result:" + result);
        vibrate();
        // Detection is restarted right away, so more codes can be read after a hit.
        mQRCodeView.startSpot();
        if(result.startsWith("http://") || result.startsWith("https://")){
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("weburl", result);
            startActivity(intent);
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.top_view_back) {
            finish();
        } else if (view.getId() == R.id.top_view_right_text) {
            startActivityForResult(new Intent(this, BGAPhotoPickerActivity.class),
                    REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The scan frame is shown again whenever any result returns, including a cancelled pick.
        mQRCodeView.showScanRect();

        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY) {
            // Uses the first selected photo, so the picker result must hold at least one path.
            final String picturePath = BGAPhotoPickerActivity.getSelectedPhotos(data).get(0);
            // Decode the picked image off the main thread
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return QRCodeDecoder.syncDecodeQRCode(picturePath);
                }

                @Override
                protected void onPostExecute(String result) {
                    // An empty or null decode result means no QR code was found in the picture.
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(QRScanActivity.this, "未发现二维码", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(QRScanActivity.this, result, Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        }
    }

}
