/*
 * Asks for WRITE_EXTERNAL_STORAGE at runtime from the given activity when it is not granted yet;
 * start only calls prepare. The request returns without waiting for the user's answer.
 */
package app.core.stories;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

/**
 * Makes sure media can be saved: the download queues a file only when WRITE_EXTERNAL_STORAGE is
 * granted, so it is asked for when it is not.
 */
public class StoryDownloader {

    private Activity activity;

    public StoryDownloader(Activity activity) {
        this.activity = activity;
    }

    public void prepare() {
        // Before API 23 the permission is granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in the activity's onRequestPermissionsResult with request code 1.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    public void start() {
        prepare();
    }
}
