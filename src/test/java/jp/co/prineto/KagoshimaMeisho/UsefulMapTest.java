/*
 * Checks what the pins' balloons and the dialogs of the Useful tab's map and transport screens
 * lead to: phone calls, the in-app web page and detail screens. It also checks how buttons hide or
 * turn off when a place lacks a phone or a site. Each test walks from a Useful row to a map, taps
 * a pin's arrow at given coordinates, and reads the dialog's buttons or the intent that was
 * started. Confirmations are answered with BUTTON_NEGATIVE, the button these dialogs use for going
 * ahead.
 */
package jp.co.prineto.KagoshimaMeisho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The balloons and dialogs of the Useful tab's maps and transport screens. */
@RunWith(RobolectricTestRunner.class)
public class UsefulMapTest extends AppTest {

	private static final int LIST = R.id.listView1_listview;

	/**
	 * Buttons are looked up in the dialog showing now, so call it only after the dialog that holds
	 * them has opened.
	 */
	private static Button button(int id) {
		return (Button) dialog().findViewById(id);
	}

	/** Presses the dialog's button with this id, then the OK (AL058) of the dialog it opens. */
	private static Intent confirm(int id) {
		tap(button(id));
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		return started();
	}

	@Test
	public void facilityBalloonCallsAndOpensTheSite() {
		// Unlike the test below, which skips phone(), this test expects the call button to work.
		phone();
		useful(1);
		tapRow(R.id.listView1_usefulactivity, 0);
		arrow(31.5838, 130.5414);
		assertEquals("ここへ行く", button(R.id.button1_al_btn1).getText().toString());
		assertEquals("099-253-2500", button(R.id.button2_al_btn2).getText().toString());
		tap(button(R.id.button2_al_btn2));
		assertEquals("電話をかけますか？", dialogText(R.id.textView2_al_def));
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		Intent call = started();
		// ACTION_CALL places the call straight away once the app's own confirmation is accepted;
		// the tel: URI carries the number as it appears on the button.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:099-253-2500", call.getDataString());

		// Tapping the arrow again brings back the balloon's dialog for the site button.
		arrow(31.5838, 130.5414);
		tap(button(R.id.button3_al_btn3));
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		Intent web = started();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.kagoshima-yokanavi.jp/", web.getStringExtra("WebURL"));
	}

	@Test
	public void withoutADeviceIdOrASiteTheirButtonsAreOff() {
		useful(1);
		tapRow(R.id.listView1_usefulactivity, 1);
		arrow(31.24, 130.63);
		assertFalse(button(R.id.button2_al_btn2).isEnabled());
		// A place without a site hides its site button (GONE), while a missing device id only
		// disables the call button, which stays in place.
		assertEquals(android.view.View.GONE, button(R.id.button3_al_btn3).getVisibility());
	}

	@Test
	public void modelCourseRoadsideStationShopAndGuidePinsOpenTheirSites() {
		useful(3);
		tapRow(LIST, 2);
		tapRow(LIST, 0);
		// btn_right in the title bar opens the map of the chosen course.
		tap(TabSetting.btn_right);
		arrow(31.505, 130.701);
		assertEquals("Webサイト", button(R.id.button2_al_btn2).getText().toString());
		Intent web = confirm(R.id.button2_al_btn2);
		assertEquals("http://www.tarumizu-road.example/", web.getStringExtra("WebURL"));
		assertEquals("道の駅たるみず", web.getStringExtra("WebTitle"));
		// a shop of local products on the same course, and a guide office on the first course
		arrow(31.59, 130.56);
		assertEquals("http://www.kagoshima-brand.example/", confirm(R.id.button2_al_btn2).getStringExtra("WebURL"));
		// Tapping the Useful tab twice returns to its first screen, which the next tapRow on
		// listView1_usefulactivity needs.
		tab(2);
		tab(2);
		tapRow(R.id.listView1_usefulactivity, 3);
		tapRow(LIST, 1);
		tapRow(LIST, 0);
		tap(TabSetting.btn_right);
		arrow(31.5838, 130.5414);
		assertEquals("http://www.kagoshima-yokanavi.jp/", confirm(R.id.button2_al_btn2).getStringExtra("WebURL"));
	}

	@Test
	public void gourmetMapPinOpensTheDish() {
		useful(6);
		tap(TabSetting.btn_right);
		// Four overlays, a pin overlay and a balloon overlay for each of two places, counted the
		// same way as on the home map.
		assertEquals(4, map().getOverlays().size());
		arrow(31.5905, 130.556);
		assertTrue(top() instanceof GourmetDetailActivity);
		assertEquals("白くま", title());
	}

	@Test
	public void tramTimetableAndCityViewStopOpenTheirPages() {
		useful(2);
		tapRow(LIST, 0);
		tapRow(LIST, 3);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("http://www.kotsu-city-kagoshima.jp/tram/", started().getStringExtra("WebURL"));

		tab(2);
		tab(2);
		tapRow(R.id.listView1_usefulactivity, 2);
		tapRow(LIST, 0);
		tapRow(LIST, 1);
		// course 1: the stops of that course and of both
		assertEquals(4, map().getOverlays().size());
		arrow(31.591, 130.556);
		// This stop offers no detail button, while the sight's pin on the second course does, and
		// that button opens its detail.
		assertEquals(android.view.View.GONE, button(R.id.button2_al_btn2).getVisibility());

		tab(2);
		tab(2);
		tapRow(R.id.listView1_usefulactivity, 2);
		tapRow(LIST, 1);
		tapRow(LIST, 2);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		Intent timetable = started();
		assertEquals("http://www.cityview.example/0", timetable.getStringExtra("WebURL"));
		assertEquals("城山・磯コース", timetable.getStringExtra("WebTitle"));
		tapRow(LIST, 1);
		assertTrue(top() instanceof MapViewActivity);
		arrow(31.617, 130.577);
		tap(button(R.id.button2_al_btn2));
		assertTrue(top() instanceof DetailActivity);
		assertEquals(0, DetailActivity.detailCdu);
	}

	@Test
	public void expressBusStopShowsItsCompaniesAndTimetable() {
		phone();
		useful(2);
		tapRow(LIST, 2);
		tapRow(LIST, 0);
		arrow(31.5845, 130.5425);
		assertTrue(top() instanceof ExpressBusDetailActivity);
		tapRow(LIST, 1);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		Intent dial = started();
		// ACTION_DIAL only fills in the dialer, unlike the ACTION_CALL of the facility balloon.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		tapRow(LIST, 2);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("http://www.kousoku-bus.example/miyazaki", started().getStringExtra("WebURL"));
	}

	@Test
	public void aPdfTimetableOpensInTheDocumentViewer() {
		useful(2);
		tapRow(LIST, 3);
		tapRow(LIST, 0);
		tapRow(LIST, 0);
		tapRow(LIST, 1);
		Intent web = confirm(R.id.button2_al_btn2);
		// The PDF opens through the document viewer, with its own address percent-encoded as the
		// url parameter: ':' becomes %3A and '/' becomes %2F.
		assertEquals("http://docs.google.com/viewer?url=http%3A%2F%2Fwww.sakurajima-ferry.example%2Ftimetable.pdf", web.getStringExtra("WebURL"));
	}

	@Test
	public void destinationMapPinOffersTheSite() {
		useful(2);
		tapRow(LIST, 3);
		tapRow(LIST, 0);
		tapRow(LIST, 0);
		tap(TabSetting.btn_right);
		assertEquals(4, map().getOverlays().size());
		arrow(31.596, 130.565);
		assertEquals("Webサイト", button(R.id.button2_al_btn2).getText().toString());
		Intent web = confirm(R.id.button2_al_btn2);
		// On the destination map the same PDF address is passed as it is, not through the viewer.
		assertEquals("http://www.sakurajima-ferry.example/timetable.pdf", web.getStringExtra("WebURL"));
	}

	@Test
	public void gourmetDetailDialsOpensItsSiteAndItsShopsCanBeCalled() {
		phone();
		useful(6);
		tapRow(LIST, 0);
		tapRow(LIST, 6);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("tel:099-216-1327", started().getDataString());
		tapRow(LIST, 7);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("http://www.kurobuta.example/", started().getStringExtra("WebURL"));
		tap(TabSetting.btn_right);
		arrow(31.5895, 130.5575);
		assertEquals("099-224-7634", button(R.id.button2_al_btn2).getText().toString());
		Intent call = confirm(R.id.button2_al_btn2);
		assertEquals("tel:099-224-7634", call.getDataString());
	}
}
