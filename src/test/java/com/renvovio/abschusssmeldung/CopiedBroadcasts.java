package com.renvovio.abschusssmeldung;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * On a phone each broadcast carries a copy of its intent, taken when it is sent; Robolectric hands
 * the receivers the sender's intent itself, so a sender that reuses one intent would overwrite
 * the extras of broadcasts not yet delivered. This shadow sends the copy.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class CopiedBroadcasts extends ShadowContextImpl {
    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        super.sendBroadcast(new Intent(intent));
    }
}
