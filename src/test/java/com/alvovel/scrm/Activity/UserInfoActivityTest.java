package com.alvovel.scrm.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.TextView;

import com.alvovel.scrm.AppTestCase;
import com.alvovel.scrm.R;
import com.external.permissions.PermissionsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class UserInfoActivityTest extends AppTestCase {

    @Test
    public void avatarFromTheCameraAfterThePermissionIsCroppedShrunkAndUploaded() throws Exception {
        ProfileActivityTest.signIn("manager", "123456", false);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("个人资料", ((TextView) info.findViewById(R.id.top_view_title)).getText().toString());

        info.findViewById(R.id.change_avartar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.register_camera).performClick();
        assertEquals(PermissionsActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        info.findViewById(R.id.change_avartar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.register_camera).performClick();
        Intent camera = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        ProfileActivityTest.picture(camera, 1600, 1200);
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        ProfileActivityTest.picture(crop, 1200, 1200);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);

        ProfileActivityTest.uploaded();
    }
}
