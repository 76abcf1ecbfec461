package com.alvovel.scrm.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.ZalteZa.activity.WebViewActivity;
import com.alvovel.scrm.AppTestCase;
import com.alvovel.scrm.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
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
        activity.onScanQRCodeSuccess("https://a/b.html");
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://a/b.html", next.getStringExtra("weburl"));
        assertFalse(activity.isFinishing());

        activity.onScanQRCodeSuccess("hello");
        assertNull(shadowOf(app()).getNextStartedActivity());
        activity.findViewById(R.id.top_view_back).performClick();
        assertTrue(activity.isFinishing());
    }

    private void pick(Bitmap picture, String expected) throws Exception {
        File file = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowToast.reset();
        Intent data = new Intent().putStringArrayListExtra("EXTRA_SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(file.getPath())));
        activity.onActivityResult(666, Activity.RESULT_OK, data);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryPictureIsDecoded() throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode("cpai:B12345", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                qr.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        pick(qr, "cpai:B12345");
        pick(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), "未发现二维码");
    }
}
