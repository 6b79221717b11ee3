/*
 * Base class for Robolectric tests. launch runs TabSetting through its whole start-up lifecycle,
 * and the helpers find the screen on top of the shown tab, tap views and list rows as a finger
 * would (asserting that they are shown and enabled), press Back, and drive the map, its pins and
 * balloons. Screens started outside the tabs are taken from the application's started-activity
 * queue and built with open. Network answers come back on worker threads and through the main
 * looper, so await polls while idling that looper. The helpers read the app's own statics
 * (tabHost, the tab containers, mapView), so they only work after launch.
 */
package jp.co.prineto.KagoshimaMeisho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;
import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Opens the app from its launcher activity and plays a user through its screens. */
public abstract class AppTest {

	/** The launcher activity's lifecycle, as the system drives it. */
	protected ActivityController<TabSetting> app;

	protected TabSetting launch() {
		Application application = RuntimeEnvironment.getApplication();
		// These permissions are granted up front, so screens that check them find them granted.
		shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.CALL_PHONE);
		// This turns off the platform's reports about resources left unclosed.
		dalvik.system.CloseGuard.setEnabled(false);
		// langNo is static, so it is reset before every launch.
		CommonMethod.langNo = 0;
		// setup takes the activity through create, start, resume and visible.
		app = Robolectric.buildActivity(TabSetting.class).setup();
		idle();
		return app.get();
	}

	/** A phone that has a device id, as one with a SIM does: every screen reads it. */
	protected static void phone() {
		android.telephony.TelephonyManager t = (android.telephony.TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.TELEPHONY_SERVICE);
		// The device id is set for slot 0.
		shadowOf(t).setDeviceId(0, "356938035643809");
	}

	/** Lets the screens' network threads hand their answers back until this holds, for five seconds at most. */
	protected static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		// At most 100 polls of 50 ms, about five seconds. It returns quietly on timeout, so
		// callers must assert afterwards.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/** Waits for the dialog that follows this one. */
	protected static void awaitDialog(AlertDialog before) throws InterruptedException {
		// Dialogs are compared by identity; the latest dialog changes only once a new one is
		// shown.
		await(() -> dialog() != before);
	}

	/** The device's location service, which a test plays. */
	protected static android.location.LocationManager locations() {
		return (android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
	}

	/** A GPS fix at this place, taken this many milliseconds ago. */
	protected static android.location.Location fix(double lat, double lon, long age) {
		android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// For example, an age of 60000 stamps the fix one minute before now.
		l.setTime(System.currentTimeMillis() - age);
		return l;
	}

	/** The user's database, as the app keeps it. */
	protected static android.database.sqlite.SQLiteDatabase userdata() {
		return database("Userdata");
	}

	/** One of the app's databases, as the app keeps it. */
	protected static android.database.sqlite.SQLiteDatabase database(String name) {
		// Flags 0 open the file for reading and writing without creating it, so the app must
		// already have made the database.
		return android.database.sqlite.SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath(name).getPath(), null, 0);
	}

	/** Runs this statement on one of the app's databases, as other data would leave it. */
	protected static void execute(String name, String sql) {
		android.database.sqlite.SQLiteDatabase d = database(name);
		d.execSQL(sql);
		d.close();
	}

	/**
	 * Takes this step with the Japanese database at a newer version than the app's, as a later
	 * install leaves it, so that it cannot be opened: the screen it opens says it cannot load.
	 */
	protected static void withANewerDatabase(Runnable step) {
		// The version is restored before the assertion, so a failed assertion still leaves the
		// database as it was.
		execute("Meisho_jp", "PRAGMA user_version = " + (DataBaseHelper.meisho_jp_ver + 1));
		org.robolectric.shadows.ShadowToast.reset();
		step.run();
		execute("Meisho_jp", "PRAGMA user_version = " + DataBaseHelper.meisho_jp_ver);
		assertEquals(DataBaseHelper.LOAD_ERROR, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** This user's nickname, as registration leaves it. */
	protected static void nickname(String name) {
		RuntimeEnvironment.getApplication().getSharedPreferences("COM_NICKNAME", 0).edit().putString("COM_NICKNAME", name).commit();
	}

	/** A nickname registered on the comment server, as another phone registers it. */
	protected static void register(String name) throws java.io.IOException {
		// The response is opened and closed unread; only the request matters.
		new java.net.URL("http://www.comment-server.example/RegistUser.php?name=" + name).openStream().close();
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** The container of the tab that is shown. */
	protected static FrameLayout container() {
		// Tab 1 is Favourites and tab 2 is Useful; any other tab uses the Home container.
		switch (TabSetting.tabHost.getCurrentTab()) {
		case 1:
			return FavoriteActivity.container;
		case 2:
			return UsefulActivity.container;
		default:
			return RootActivity.container;
		}
	}

	/** The screen on top of the shown tab. */
	protected static Activity top() {
		FrameLayout c = container();
		// The last child of the container is the top screen's view, and its context is that
		// screen's activity.
		return (Activity) c.getChildAt(c.getChildCount() - 1).getContext();
	}

	/** The next activity the app started outside the tabs, or null. */
	protected static Intent started() {
		// Each call consumes one intent, so a second call returns the next one or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** The text of a view with this id in the latest dialog. */
	protected static String dialogText(int id) {
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	protected static void press(AlertDialog d, int which) {
		tap(d.getButton(which));
	}

	/** Taps a view as a finger does: it must be shown and enabled. */
	protected static void tap(View v) {
		assertTrue("shown", v.isShown());
		assertTrue("enabled", v.isEnabled());
		v.performClick();
		idle();
	}

	/** The device's Back key, pressed and released on the app's window. */
	protected void back() {
		back(app.get());
	}

	/** The device's Back key, pressed and released on this activity's window. */
	protected static void back(Activity a) {
		View decor = a.getWindow().getDecorView();
		// Both down and up are sent, since Back is handled on release.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	protected static String title() {
		return TabSetting.textTitle.getText().toString();
	}

	/** Starts the activity that an intent names, as the system would, its window in front. */
	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Giving the window focus lets the screen act as the one in front.
		T a = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
		idle();
		return a;
	}

	/** Home, category, the first category, Sengan-en's detail. */
	protected void openSengan() {
		launch();
		sengan();
	}

	/** Home, category, the first category, Sengan-en's detail, in the app already open. */
	protected static void sengan() {
		tapRow(R.id.listView1_rootactivity, 1);
		tapRow(R.id.listView1_listview, 0);
		tapRow(R.id.listView1_listview, 1);
	}

	/** The Useful tab and its row. */
	protected void useful(int row) {
		launch();
		tab(2);
		tapRow(R.id.listView1_usefulactivity, row);
	}

	protected static void tab(int i) {
		tap(TabSetting.tabHost.getTabWidget().getChildAt(i));
	}

	/** Row i (header rows count) of this list, as the list lays it out on the screen. */
	protected static View row(ListView list, int i) {
		// The tall 4000 px layout makes enough rows exist as children; the child index is i minus
		// the first visible position.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/** Taps row i (header rows count) of this list as a finger does: it must be shown and enabled. */
	protected static void tapRow(ListView list, int i) {
		View row = row(list, i);
		assertTrue("shown", row.isShown());
		assertTrue("enabled", list.getAdapter().isEnabled(i));
		// performItemClick reaches the list's OnItemClickListener as a real tap would.
		list.performItemClick(row, i, list.getAdapter().getItemId(i));
		idle();
	}

	/** Taps row i of the list with this id on the top screen. */
	protected static void tapRow(int listId, int i) {
		tapRow((ListView) top().findViewById(listId), i);
	}

	protected static MapView map() {
		return MapViewActivity.mapView;
	}

	/** Taps the pin at this place, with the map centred on it. */
	protected static void tapPin(double lat, double lon) {
		MapView m = map();
		m.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		m.layout(0, 0, 480, 800);
		// GeoPoint takes microdegrees, so 31.40 becomes 31400000.
		m.getController().setCenter(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)));
		// just above the point: on the pin
		long t = 0;
		// The point is centred at 240, 400 on the 480 × 800 map; y 390 lies just above it, on the
		// pin drawn above its point.
		m.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 240, 390, 0));
		m.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 240, 390, 0));
		idle();
	}

	/** Taps the pin here and its balloon's arrow. */
	protected static void arrow(double lat, double lon) {
		tapPin(lat, lon);
		tap(balloon().findViewById(R.id.next_button));
	}

	protected static BalloonOverlayView<?> balloon() {
		// Hidden balloons stay attached as GONE, so the visible child is the one that is shown.
		for (int i = 0; i < map().getChildCount(); i++) {
			if (map().getChildAt(i).getVisibility() == View.VISIBLE) {
				return (BalloonOverlayView<?>) map().getChildAt(i);
			}
		}
		// Returns null when no balloon is shown.
		return null;
	}
}
