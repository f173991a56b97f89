package cn.com.symedor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.content.Context;
import android.content.Intent;

/**
 * Android's answer for the activities an ActivityGroup embeds: none of this app's is an SDK
 * sandbox activity. Robolectric's package manager can't answer the question the real class asks.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Always false, so embedded pages never take the sandbox path.
        return false;
    }
}
