/*
 * A Robolectric shadow for ActivityGroup whose finish reads the activity's hidden mParent field
 * and hands the finish to that parent, falling back to Robolectric's own finish when there is
 * none.
 */
package jp.co.prineto.KagoshimaMeisho.host;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host setup: a shadow that lets the framework's own ActivityGroup run its child activities. A child's
 * finish goes to its parent, as the framework's Activity.finish does.
 */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {

	@Implementation
	@Override
	protected void finish() {
		Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
		// A null parent means the group was not started inside another activity, so it finishes
		// the way Robolectric finishes any activity.
		if (parent == null) {
			super.finish();
		} else {
			parent.finishFromChild(realActivity);
		}
	}
}
