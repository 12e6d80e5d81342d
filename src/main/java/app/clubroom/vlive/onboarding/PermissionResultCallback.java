package app.clubroom.vlive.onboarding;

import android.app.Activity;

import androidx.activity.result.ActivityResultCallback;

/**
 * Answer to the read-storage permission request: once granted, the image picker opens.
 */
public class PermissionResultCallback implements ActivityResultCallback<Boolean> {

    private final Activity activity;

    public PermissionResultCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        if (granted) {
            OnboardingClickListener.pickImage(activity);
        }
    }
}
