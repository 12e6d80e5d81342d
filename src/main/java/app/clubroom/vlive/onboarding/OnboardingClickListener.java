package app.clubroom.vlive.onboarding;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import live.free.tv.CreatePostActivity;

/**
 * Click handler of an onboarding action. ADD_PHOTO asks for the read-storage permission where
 * the API needs it (through CreatePostActivity's permissionLauncher, answered by
 * PermissionResultCallback), then picks an image, answered with request code PICK_IMAGE.
 */
public class OnboardingClickListener implements View.OnClickListener {

    public static final int ADD_PHOTO = 9;
    public static final int PICK_IMAGE = 501;

    private final Activity activity;
    private final int action;

    public OnboardingClickListener(Activity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        if (action != ADD_PHOTO) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ((CreatePostActivity) activity).permissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            pickImage(activity);
        }
    }

    static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, PICK_IMAGE);
    }
}
