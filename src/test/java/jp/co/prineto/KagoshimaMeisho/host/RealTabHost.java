package jp.co.prineto.KagoshimaMeisho.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host setup: an empty shadow, so the framework's own TabHost runs and starts the tabs. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
