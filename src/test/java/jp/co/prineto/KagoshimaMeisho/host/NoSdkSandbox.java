/*
 * Robolectric loads this in place of a framework class that is absent from the public SDK; its one
 * method answers false without reading either argument, so a null context never reaches real code.
 */
package jp.co.prineto.KagoshimaMeisho.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host setup: LocalActivityManager asks this with a null context on SDK 35; no intent is a sandbox one. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSdkSandbox {

	@Implementation
	public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
