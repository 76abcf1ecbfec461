// Working replacement of the BGA photo picker's result reader: the paths of the photos picked,
// carried as the string-list extra "EXTRA_SELECTED_PHOTOS" of the result intent.
package cn.bingoogolapple.photopicker.activity;

import android.content.Intent;

import java.util.ArrayList;

public class BGAPhotoPickerActivity {
    private static final String EXTRA_SELECTED_PHOTOS = "EXTRA_SELECTED_PHOTOS";

    public static ArrayList<String> getSelectedPhotos(Intent intent) {
        return intent.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS);
    }
}
