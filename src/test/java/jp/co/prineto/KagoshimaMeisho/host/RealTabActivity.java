package jp.co.prineto.KagoshimaMeisho.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host setup: an empty shadow, so the framework's own TabActivity runs. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivity {
}
