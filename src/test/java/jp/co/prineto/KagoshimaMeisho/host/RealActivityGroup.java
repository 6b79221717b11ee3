package jp.co.prineto.KagoshimaMeisho.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host setup: an empty shadow, so the framework's own ActivityGroup runs its child activities. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {
}
