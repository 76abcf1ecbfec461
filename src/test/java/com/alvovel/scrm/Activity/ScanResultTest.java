/*
 * Checks that the two scan screens hand a recognised plate or VIN back to their caller through the
 * activity result, and that they close with no result when Back is pressed. It also checks that
 * the tabbed scan screen holds a VIN tab and a plate tab, and that each tab's title colour follows
 * the selected tab. Each scan activity is started through start, and its result is read from
 * Robolectric's activity shadow once the activity reports that it is finishing.
 */
package com.alvovel.scrm.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.TextView;

import com.alvovel.scrm.AppTestCase;
import com.alvovel.scrm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

/** Scanning for a result (plate, VIN) and the two-tab scan screen. */
public class ScanResultTest extends AppTestCase {

    /**
     * setup runs create, start and resume, and the "camera" extra is always true, so every scan
     * screen in this class starts in camera mode.
     */
    private static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(app(), cls).putExtra("camera", true)).setup().get();
    }

    @Test
    public void recognisedPlateOrVinIsReturned() {
        ScanCpaiActivity cpai = start(ScanCpaiActivity.class);
        // getResult takes one recognition result as a string array with the plate first. With a
        // single plate and a bitmap, the screen finishes and returns that plate.
        cpai.getResult(new String[]{"粤B12345", "95", "", "", "", "", "", "100", "50", "300", "110", "1"},
                Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        assertTrue(cpai.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cpai).getResultCode());
        assertEquals("粤B12345", shadowOf(cpai).getResultIntent().getStringExtra("cpai"));

        ScanVinActivity vin = start(ScanVinActivity.class);
        // The vin field is set by reflection, as if recognition had filled it in, so loadData can
        // be called without running the recogniser.
        ReflectionHelpers.setField(vin, "vin", "LSVAM4187C2184847");
        vin.loadData();
        assertTrue(vin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(vin).getResultCode());
        assertEquals("LSVAM4187C2184847", shadowOf(vin).getResultIntent().getStringExtra("vin"));
    }

    @Test
    public void backClosesWithoutResult() {
        ScanCpaiActivity cpai = start(ScanCpaiActivity.class);
        // Here every field holds two values separated by semicolons and no bitmap is given. In
        // that case the screen stays open and returns neither plate.
        cpai.getResult(new String[]{"粤A11111;粤B22222", "90;80", "", "", "", "", "", "1;2", "1;2", "3;4", "3;4", "1;2"}, null);
        assertFalse(cpai.isFinishing());
        // Back then closes the screen with RESULT_CANCELED and a null result intent, so the caller
        // gets no plate.
        cpai.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(cpai.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cpai).getResultCode());
        assertNull(shadowOf(cpai).getResultIntent());

        ScanVinActivity vin = start(ScanVinActivity.class);
        vin.onBackPressed();
        assertTrue(vin.isFinishing());
        assertNull(shadowOf(vin).getResultIntent());
    }

    @Test
    public void twoTabsWithTheCurrentTitleHighlighted() {
        // ScanActivity is built without extras, and the test reads its TabHost directly.
        TabHost tabs = Robolectric.buildActivity(ScanActivity.class).setup().get().getTabHost();
        // Each tab is looked up by its tag. For the VIN tab, the tag is also the title text in the
        // indicator, as the assertion below checks.
        ShadowTabHost.ShadowTabSpec vin = shadowOf(shadowOf(tabs).getSpecByTag("扫VIN码"));
        ShadowTabHost.ShadowTabSpec plate = shadowOf(shadowOf(tabs).getSpecByTag("扫车牌"));
        assertEquals(VinActivity.class.getName(), vin.getContentAsIntent().getComponent().getClassName());
        assertEquals(QrcodeActivity.class.getName(), plate.getContentAsIntent().getComponent().getClassName());
        TextView vinTitle = vin.getIndicatorAsView().findViewById(R.id.ivTabTitle);
        TextView plateTitle = plate.getIndicatorAsView().findViewById(R.id.ivTabTitle);
        assertEquals("扫VIN码", vinTitle.getText().toString());
        // Tab 0 (VIN) is current after setup, so its title must show the pressed colour and the
        // plate title the normal one.
        int pressed = app().getResources().getColor(R.color.main_tab_title_pressed);
        int normal = app().getResources().getColor(R.color.main_tab_title_normal);
        assertEquals(pressed, vinTitle.getCurrentTextColor());
        assertEquals(normal, plateTitle.getCurrentTextColor());

        // Switching to tab 1 and back again checks that the colours swap on every change, not only
        // when the tabs are created.
        tabs.setCurrentTab(1);
        assertEquals(normal, vinTitle.getCurrentTextColor());
        assertEquals(pressed, plateTitle.getCurrentTextColor());
        tabs.setCurrentTab(0);
        assertEquals(pressed, vinTitle.getCurrentTextColor());
        assertEquals(normal, plateTitle.getCurrentTextColor());
    }
}
