/*
 * Tracks screen on/off broadcasts in static flags, also noting when the screen came back on while
 * the keyguard was still showing, until the user unlocks.
 */
package live.free.tv_tw.services;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenReceiver extends BroadcastReceiver {

    public static boolean screenOn = true;
    // Set when the screen turns on while the keyguard is still showing
    public static boolean keyguardLocked = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // Turning off resets the keyguard note, so it only ever describes the latest
            // screen-on.
            keyguardLocked = false;
            if(screenOn) {
                screenOn = false;
            }
        } else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            // The keyguard is checked only on an off-to-on change; a repeated screen-on clears the
            // note instead.
            if (!screenOn) {
                KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                if (myKM.inKeyguardRestrictedInputMode()) {
                    keyguardLocked = true;
                } else {
                    keyguardLocked = false;
                }
            } else {
                keyguardLocked = false;
            }
            screenOn = true;
        } else if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            if(keyguardLocked) {
                keyguardLocked = false;
            }
        }
    }
}
