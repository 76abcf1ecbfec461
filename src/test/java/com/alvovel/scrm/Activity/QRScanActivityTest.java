/*
 * Tests the QR scanner screen: a scanned web address opens WebViewActivity, plain text starts
 * nothing, and a picture picked from the gallery is decoded. pick goes through the real photo
 * picker. It saves the bitmap in the public pictures folder, taps 相册 and builds
 * BGAPhotoPickerActivity from the request the screen sent. It then clicks the row for that file,
 * hands the picker's result back and waits for the toast that reports the decode.
 */
package com.alvovel.scrm.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.activity.WebViewActivity;
import com.alvovel.scrm.AppTestCase;
import com.alvovel.scrm.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class QRScanActivityTest extends AppTestCase {
    private QRScanActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(QRScanActivity.class,
                new Intent(app(), QRScanActivity.class).putExtra("camera", true)).setup().get();
    }

    @Test
    public void webAddressOpensInTheBrowser() {
        assertEquals("扫一扫", ((TextView) activity.findViewById(R.id.top_view_title)).getText().toString());
        // An https address opens WebViewActivity with the same url, and the scanner stays open.
        activity.onScanQRCodeSuccess("https://a/b.html");
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://a/b.html", next.getStringExtra("weburl"));
        assertFalse(activity.isFinishing());

        // Text that is not a web address starts nothing.
        activity.onScanQRCodeSuccess("hello");
        assertNull(shadowOf(app()).getNextStartedActivity());
        activity.findViewById(R.id.top_view_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Saves the picture in the pictures folder, then taps 相册 and picks it, as a user would. */
    private void pick(Bitmap picture, String name, String expected) throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Cleared so that the wait below cannot match the toast of an earlier pick, since the test
        // calls pick twice.
        ShadowToast.reset();
        TextView gallery = activity.findViewById(R.id.top_view_right_text);
        assertEquals("相册", gallery.getText().toString());
        gallery.performClick();
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery request uses request code 666, and the picker is built from that same intent
        // so it sees its extras.
        assertEquals(666, request.requestCode);
        BGAPhotoPickerActivity picker = Robolectric.buildActivity(BGAPhotoPickerActivity.class, request.intent).setup().get();
        // The picker's list is the first child of its content view; its items are file path
        // strings, compared with the saved file's path.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            if (file.getPath().equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        assertTrue(picker.isFinishing());
        // The picker finishes after the pick, and its result code and data come back to the
        // scanner as the activity result.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Decoding finishes asynchronously, so the test waits for any toast before reading it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryPictureFromThePickerIsDecoded() throws Exception {
        // A 200×200 ZXing matrix drawn pixel by pixel, black where a module is set and white
        // elsewhere.
        BitMatrix matrix = new QRCodeWriter().encode("cpai:B12345", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                qr.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        pick(qr, "qr.png", "cpai:B12345");
        // A freshly created bitmap is blank, so decoding reports 未发现二维码.
        pick(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), "blank.png", "未发现二维码");
    }
}
