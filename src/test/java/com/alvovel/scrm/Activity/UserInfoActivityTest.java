/*
 * Checks that the profile screen shows the signed-in user's name and mobile. It also checks that
 * changing the avatar by camera first asks for the camera permission, then starts the camera, then
 * a crop, and finally uploads the image. The screen is destroyed and rebuilt from its saved state
 * while the crop is open, so the upload must work from state that survives recreation. The picture
 * and upload checks come from ProfileActivityTest.
 */
package com.alvovel.scrm.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TextView;

import com.alvovel.scrm.AppTestCase;
import com.alvovel.scrm.R;
import com.external.permissions.PermissionsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class UserInfoActivityTest extends AppTestCase {

    /**
     * Returns the text of the TextView with the given id, as a String.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void avatarFromTheCameraAfterThePermissionIsCroppedShrunkAndUploaded() throws Exception {
        // Signs in as the manager account, whose name and mobile the screen is expected to show.
        ProfileActivityTest.signIn("manager", "123456", false);
        ActivityController<UserInfoActivity> screen = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity info = screen.get();
        assertEquals("个人资料", text(info, R.id.top_view_title));
        assertEquals("张店长", text(info, R.id.name));
        assertEquals("13800000001", text(info, R.id.mobile));

        info.findViewById(R.id.change_avartar).performClick();
        // The camera choice in the avatar dialog first opens the permissions screen, because the
        // camera permission has not been granted yet.
        ShadowDialog.getLatestDialog().findViewById(R.id.register_camera).performClick();
        Intent ask = shadowOf(info).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
        // The permission is granted before the permissions screen returns OK, so the activity then
        // starts the image-capture intent.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(info).receiveResult(ask, Activity.RESULT_OK, null);
        Intent camera = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is given a 1600 by 1200 picture to return, and the crop a 1200 by 1200 one.
        ProfileActivityTest.picture(camera, 1600, 1200);
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        ProfileActivityTest.picture(crop, 1200, 1200);

        // the screen is made anew while the crop screen is open
        Bundle state = new Bundle();
        // Saving state, then pausing, stopping and destroying, mimics the system reclaiming the
        // screen. The new instance is set up from that bundle.
        screen.saveInstanceState(state).pause().stop().destroy();
        info = Robolectric.buildActivity(UserInfoActivity.class).setup(state).get();
        // The crop result is delivered to the new instance under request code 3, so that instance
        // must still know which image to upload.
        shadowOf(info).callOnActivityResult(3, Activity.RESULT_OK, null);

        ProfileActivityTest.uploaded();
    }
}
