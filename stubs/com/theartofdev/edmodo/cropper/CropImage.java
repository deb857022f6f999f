package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the Android Image Cropper's CropImage: no crop screen and no cropping; starting a
 * crop hands the picked image's uri straight back to the fragment as the crop result.
 */
public class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result of a crop; data may be null (nothing picked). */
    public static ActivityResult getActivityResult(Intent data) {
        return new ActivityResult(data == null ? null : data.getData());
    }

    public static class ActivityBuilder {
        private final Uri uri;

        ActivityBuilder(Uri uri) {
            this.uri = uri;
        }

        public void start(Activity activity, Fragment fragment) {
            fragment.onActivityResult(CROP_IMAGE_ACTIVITY_REQUEST_CODE,
                    uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent().setData(uri));
        }
    }

    public static class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
