/*
 * Routes the no-argument getDeviceId through getDeviceId(0) of ShadowTelephonyManager, so tests
 * set one id for slot 0 rather than one for each TelephonyManager.
 */
package jp.co.prineto.KagoshimaMeisho.host;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Host setup: each screen asks its own TelephonyManager; all of them give the device id of the phone's SIM (slot 0). */
@Implements(TelephonyManager.class)
public class HostTelephony extends ShadowTelephonyManager {

	@Implementation
	@Override
	protected String getDeviceId() {
		return getDeviceId(0);
	}
}
