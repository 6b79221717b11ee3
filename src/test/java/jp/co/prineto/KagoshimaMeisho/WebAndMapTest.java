/*
 * Checks the in-app web screen and the maps: the page a row opens, the page's buttons, the pins
 * and balloons of the home and detail maps, the current-location button and the route link. The
 * location tests set the GPS provider's state and last fix through the shadow LocationManager
 * before launch. They then press btn_right twice, first to open the map and then to ask for the
 * current position. The static fields curFlg and curOverlay of MapViewActivity show whether the
 * position marker is on.
 */
package jp.co.prineto.KagoshimaMeisho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebAndMapTest extends AppTest {

	@Test
	public void sightseeingInformationOpensItsPage() {
		launch();
		tapRow(R.id.listView1_rootactivity, 4);
		AlertDialog d = dialog();
		press(d, AlertDialog.BUTTON_NEGATIVE);
		Intent web = started();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("観光情報", web.getStringExtra("WebTitle"));
		WebActivity page = open(WebActivity.class, web);
		WebView view = (WebView) page.findViewById(R.id.webView1);
		// The page loads the URL passed in the intent and takes the intent's title.
		assertEquals("http://www.kagoshima-kankou.com/", shadowOf(view).getLastLoadedUrl());
		assertEquals("観光情報", page.getTitle().toString());
	}

	@Test
	public void pageButtonsGoBackForwardReloadAndClose() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
		intent.putExtra("WebTitle", "t");
		intent.putExtra("WebURL", "http://a.example/");
		WebActivity page = open(WebActivity.class, intent);
		WebView view = (WebView) page.findViewById(R.id.webView1);
		view.loadUrl("http://b.example/");
		// canGoBack is set by hand so the back button's call to goBack can be counted.
		shadowOf(view).setCanGoBack(true);
		tap(page.findViewById(R.id.btnBack));
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		tap(page.findViewById(R.id.btnFoward));
		tap(page.findViewById(R.id.btnReload));
		assertEquals(1, shadowOf(view).getReloadInvocations());
		tap(page.findViewById(R.id.btnCancel));
		assertTrue(page.isFinishing());
	}

	@Test
	public void sightSiteRowOpensThePageAfterTheDialog() {
		openSengan();
		tapRow(R.id.listView1_listview, 6);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		Intent web = started();
		assertEquals("http://www.senganen.jp/", web.getStringExtra("WebURL"));
		assertEquals("仙巌園", web.getStringExtra("WebTitle"));
	}

	@Test
	public void homeMapShowsEveryPinAndItsBalloonOpensTheDetail() {
		launch();
		tap(TabSetting.btn_right);
		assertTrue(top() instanceof MapViewActivity);
		// a pin and a balloon overlay for each of three sights and two events
		assertEquals(10, map().getOverlays().size());
		tapPin(31.617806, 130.577544);
		BalloonOverlayView<?> b = balloon();
		assertEquals("仙巌園", ((android.widget.TextView) b.findViewById(R.id.balloon_item_title)).getText().toString());
		assertEquals("せんがんえん", ((android.widget.TextView) b.findViewById(R.id.balloon_item_snippet)).getText().toString());
		tap(b.findViewById(R.id.next_button));
		assertTrue(top() instanceof DetailActivity);
		assertEquals("仙巌園", title());
	}

	@Test
	public void detailMapHasOnePinWithoutArrow() {
		launch();
		tapRow(R.id.listView1_rootactivity, 3);
		tapRow(R.id.listView1_listview, 3);
		tap(TabSetting.btn_right);
		assertEquals(2, map().getOverlays().size());
		tapPin(31.5906, 130.5571);
		// The detail map's balloon hides its next button, since the detail is already the screen
		// below it.
		assertEquals(View.GONE, balloon().findViewById(R.id.next_button).getVisibility());
	}

	@Test
	public void locationButtonWithAnOldFixWaitsForANewOneThenCentresAndTogglesBack() throws InterruptedException {
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The third argument of fix works as the fix's age in milliseconds: 2 * 60 * 60 * 1000 is
		// 7,200,000, two hours, so the last fix counts as old and the app waits for a new one.
		shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.0, 130.0, 2 * 60 * 60 * 1000));
		launch();
		tap(TabSetting.btn_right);
		// The first tap opens the map and the second asks for the current position.
		tap(TabSetting.btn_right);
		// the timer's own thread posts the wait dialog
		awaitDialog(null);
		AlertDialog wait = dialog();
		assertTrue(wait.isShowing());
		shadowOf(locations()).simulateLocation(fix(31.60, 130.56, 0));
		// idle() runs the looper so the new fix reaches the app and closes the wait dialog.
		idle();
		assertTrue(!wait.isShowing());
		assertEquals(1, MapViewActivity.curFlg);
		// Latitude 31.60 in E6 units is 31.60 × 1,000,000 = 31,600,000, so the map is centred on
		// the new fix.
		assertEquals(31600000, map().getMapCenter().getLatitudeE6());
		// the wait is over: no timeout alert, no toggling
		ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
		// Forty seconds on, the dialog on top is still the closed wait dialog, so no timeout alert
		// was shown.
		assertEquals(wait, dialog());
		assertEquals(1, MapViewActivity.curFlg);
		tap(TabSetting.btn_right);
		assertEquals(0, MapViewActivity.curFlg);
		// This tap turns the marker off and centres on 31.583833 × 1,000,000 = 31,583,833, the
		// same point used as the route's start in the last test.
		assertEquals(31583833, map().getMapCenter().getLatitudeE6());
	}

	@Test
	public void leavingTheMapAfterGivingUpTheWaitForANewFixTakesTheMarkerOff() throws InterruptedException {
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.60, 130.56, 0));
		launch();
		tap(TabSetting.btn_right);
		tap(TabSetting.btn_right);
		assertEquals(1, MapViewActivity.curFlg);
		// an hour later the fix is old: the button waits for a new one, and the user gives up
		shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.60, 130.56, 60 * 60 * 1000));
		tap(TabSetting.btn_right);
		// the timer's own thread posts the wait dialog
		awaitDialog(null);
		// BUTTON_NEGATIVE on the wait dialog gives up the wait.
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		back();
		assertTrue(top() instanceof RootActivity);
		// curOverlay is a static field, so it can still be compared after the map activity has
		// gone.
		assertTrue(!map().getOverlays().contains(MapViewActivity.curOverlay));
	}

	@Test
	public void theMarkerIsOnTheMapAfterBackFromAPinsDetail() {
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.60, 130.56, 0));
		launch();
		tap(TabSetting.btn_right);
		tap(TabSetting.btn_right);
		assertTrue(map().getOverlays().contains(MapViewActivity.curOverlay));
		arrow(31.617806, 130.577544);
		assertTrue(top() instanceof DetailActivity);
		back();
		assertTrue(top() instanceof MapViewActivity);
		assertEquals(1, MapViewActivity.curFlg);
		assertTrue(map().getOverlays().contains(MapViewActivity.curOverlay));
	}

	@Test
	public void locationButtonWithoutAProviderSaysSo() {
		// Every provider is turned off, not just GPS, so the app finds none to ask.
		for (String provider : locations().getAllProviders()) {
			shadowOf(locations()).setProviderEnabled(provider, false);
		}
		launch();
		tap(TabSetting.btn_right);
		tap(TabSetting.btn_right);
		assertNotNull(dialog());
		assertEquals("位置情報サービスを有効にしてください", shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void goHereFromChuoStationOpensTheRouteInGoogleMaps() {
		openSengan();
		tap(top().findViewById(R.id.button1_header));
		tap(dialog().findViewById(R.id.button2_al_btn2));
		Intent route = started();
		// The route URL gives the start and the destination as latitude,longitude pairs in saddr
		// and daddr; 31.617806,130.577544 is the home map pin of the same sight.
		assertEquals("http://maps.google.com/maps?saddr=31.583833,130.541436&daddr=31.617806,130.577544", route.getDataString());
	}
}
