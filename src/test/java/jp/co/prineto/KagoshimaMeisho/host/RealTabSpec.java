package jp.co.prineto.KagoshimaMeisho.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host setup: an empty shadow, so the framework's own TabSpec runs. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
