/*
 * Walks the Useful tab's rows down to each list, detail and map screen and checks what appears:
 * row counts, titles, the activity on top and the number of map overlays. Two tests first add rows
 * to the Meisho_jp and Common databases to check how the screens read them. One test opens every
 * screen with a database newer than the app and checks that each one says it cannot load it.
 * Reaching a screen again means pressing the Useful tab twice, which brings back its first list.
 */
package jp.co.prineto.KagoshimaMeisho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsefulTest extends AppTest {

	private static final int LIST = R.id.listView1_listview;

	/**
	 * Counts the items of the adapter behind the list with this id on the top activity.
	 */
	private static int rows(int id) {
		return ((ListView) top().findViewById(id)).getAdapter().getCount();
	}

	/**
	 * Casts the item to RowData, so it only fits lists whose adapter holds RowData.
	 */
	private static String row(int id, int i) {
		return ((RowData) ((ListView) top().findViewById(id)).getAdapter().getItem(i)).title;
	}

	/** From the Useful tab's first screen, these taps, the last with a newer database. */
	private static void failsToOpen(Runnable... taps) {
		// Always starts from the Useful tab, so each call is independent of where the previous one
		// ended.
		tab(2);
		// All taps but the last run with the normal database; with a single tap the loop runs zero
		// times. At least one tap is needed, since with none taps.length - 1 is -1.
		for (int i = 0; i < taps.length - 1; i++) {
			taps[i].run();
		}
		withANewerDatabase(taps[taps.length - 1]);
	}

	/**
	 * Wraps a row tap in a Runnable so it can be passed to failsToOpen and run later.
	 */
	private static Runnable tapping(int list, int row) {
		return () -> tapRow(list, row);
	}

	@Test
	public void eachScreenSaysItCannotLoadADatabaseNewerThanTheApp() {
		final int useful = R.id.listView1_usefulactivity;
		launch();
		// Opening the tab itself is the first case.
		withANewerDatabase(() -> tab(2));
		// routes, facility maps, traffic, model courses, tours, trains, dialect
		for (int row : new int[] {0, 1, 2, 3, 4, 5, 8}) {
			// Each of these rows opens its screen straight from the tab's first list, so the
			// single tap is the one that must fail.
			failsToOpen(tapping(useful, row));
		}
		// a facility map and the sports facilities
		failsToOpen(tapping(useful, 1), tapping(useful, 1));
		failsToOpen(tapping(useful, 1), tapping(useful, 5));
		// traffic jams, express buses, destinations, transport navigation
		for (int row : new int[] {0, 2, 3, 4}) {
			failsToOpen(tapping(useful, 2), tapping(LIST, row));
		}
		failsToOpen(tapping(useful, 2), tapping(LIST, 3), tapping(LIST, 0));
		failsToOpen(tapping(useful, 2), tapping(LIST, 3), tapping(LIST, 0), tapping(LIST, 0));
		// The express bus detail is reached through a pin's balloon, so the last step taps the
		// balloon's next button instead of a row.
		failsToOpen(tapping(useful, 2), tapping(LIST, 2), tapping(LIST, 0), () -> tapPin(31.5845, 130.5425),
				() -> tap(balloon().findViewById(R.id.next_button)));
		// a model course's days, a tour and its route
		failsToOpen(tapping(useful, 3), tapping(LIST, 1));
		failsToOpen(tapping(useful, 4), tapping(LIST, 0));
		failsToOpen(tapping(useful, 4), tapping(LIST, 0), tapping(R.id.listView1_listview_bg, 1));
	}

	@Test
	public void aDestinationWhoseIdIsNotItsRowTakesItsOwnPlace() {
		launch();
		// The destination inserted with id 2 is the second row (index 1). The test checks that the
		// screen takes its centre and scale, 31.25 and 11, from the Common row with the same id.
		execute("Meisho_jp", "INSERT INTO Ikisaki VALUES (2, '指宿', '特急で50分')");
		execute("Common", "INSERT INTO Ikisaki_com VALUES (2, 31.25, 130.63, 11)");
		tab(2);
		tapRow(R.id.listView1_usefulactivity, 2);
		tapRow(LIST, 3);
		tapRow(LIST, 1);
		assertTrue(top() instanceof IkisakiFromListActivity);
		// Delta 0 asks for an exact match, since the value comes straight from the inserted row.
		assertEquals(31.25, IkisakiDetailActivity.latiCenter, 0);
		assertEquals(11, IkisakiDetailActivity.scale);
	}

	@Test
	public void aTourRouteShowsEachOfItsRemarks() {
		launch();
		// The remark's Common row is added with it, and the test expects the new remark after the
		// duration row at the end of the route.
		execute("Meisho_jp", "INSERT INTO RegularRemarks VALUES (1, '雨天時は順路が変わります')");
		execute("Common", "INSERT INTO RegularRemarks_com VALUES (1, 0, 0)");
		tab(2);
		tapRow(R.id.listView1_usefulactivity, 4);
		tapRow(LIST, 0);
		tapRow(R.id.listView1_listview_bg, 1);
		ListView route = (ListView) top().findViewById(R.id.listView1_listview_bg);
		// The last row is the inserted remark and the one before it is the tour's duration.
		int last = route.getAdapter().getCount() - 1;
		assertEquals("所要約3時間30分", ((android.widget.TextView) row(route, last - 1).findViewById(R.id.textView1_row_regularremark)).getText().toString());
		assertEquals("雨天時は順路が変わります", ((android.widget.TextView) row(route, last).findViewById(R.id.textView1_row_regularremark)).getText().toString());
	}

	/**
	 * btn_right opens the map of the list or detail on top; the assertion fails early if some
	 * other screen opened.
	 */
	private static void openMap() {
		tap(TabSetting.btn_right);
		assertTrue(top() instanceof MapViewActivity);
	}

	@Test
	public void lastRowOpensTheConventionPage() {
		useful(9);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		Intent web = started();
		assertEquals("http://www.kagoshima-acm.example/", web.getStringExtra("WebURL"));
		assertEquals(2, web.getIntExtra("RootNo", -1));
	}

	@Test
	public void facilityRowsOpenTheirMaps() {
		useful(1);
		assertEquals(10, rows(R.id.listView1_usefulactivity));
		tapRow(R.id.listView1_usefulactivity, 1);
		// roadside stations: one purple and one green pin
		assertEquals(4, MapViewActivity.mapView.getOverlays().size());
	}

	@Test
	public void sportsCategoryListsFacilitiesAndMapsThem() {
		useful(1);
		tapRow(R.id.listView1_usefulactivity, 5);
		assertTrue(top() instanceof SportsCategoryActivity);
		tapRow(R.id.listView1_usefulactivity, 1);
		assertTrue(top() instanceof ListdataActivity);
		assertEquals(4, rows(LIST));
		openMap();
		// Four overlays for the category's map, but two for one facility's own map: one pin and
		// its balloon.
		assertEquals(4, MapViewActivity.mapView.getOverlays().size());
		tab(2);
		tab(2);
		tapRow(R.id.listView1_usefulactivity, 1);
		tapRow(R.id.listView1_usefulactivity, 5);
		tapRow(R.id.listView1_usefulactivity, 1);
		tapRow(LIST, 1);
		assertTrue(top() instanceof MapViewActivity);
		assertEquals(2, MapViewActivity.mapView.getOverlays().size());
	}

	@Test
	public void golfListOpensACourseMap() {
		useful(1);
		tapRow(R.id.listView1_usefulactivity, 6);
		assertEquals("指宿ゴルフクラブ", row(LIST, 1));
		tapRow(LIST, 1);
		assertTrue(top() instanceof MapViewActivity);
		assertEquals(2, MapViewActivity.mapView.getOverlays().size());
	}

	@Test
	public void gourmetDetailAndShopMap() {
		useful(6);
		assertTrue(top() instanceof GourmetListActivity);
		tapRow(LIST, 0);
		assertTrue(top() instanceof GourmetDetailActivity);
		openMap();
		assertEquals(2, MapViewActivity.mapView.getOverlays().size());
	}

	@Test
	public void sweetsAndDialect() {
		useful(7);
		tapRow(LIST, 0);
		assertTrue(top() instanceof ConfectioneryDetailActivity);
		tab(2);
		tab(2);
		tapRow(R.id.listView1_usefulactivity, 8);
		assertTrue(top() instanceof DialectActivity);
		assertEquals(4, rows(LIST));
	}

	@Test
	public void modelCourseDaysStopsAndMap() {
		useful(3);
		assertEquals(8, rows(LIST));
		tapRow(LIST, 1);
		assertTrue(top() instanceof ModelCourseTableActivity);
		tapRow(LIST, 0);
		assertTrue(top() instanceof ModelCourseDetailActivity);
		tapRow(LIST, 2);
		tap(dialog().findViewById(R.id.button2_al_btn2));
		assertTrue(top() instanceof DetailActivity);
		back();
		openMap();
		assertEquals(8, MapViewActivity.mapView.getOverlays().size());
	}

	@Test
	public void trafficRowsOpenTheirScreens() {
		useful(2);
		assertEquals(5, rows(LIST));
		tapRow(LIST, 0);
		assertTrue(top() instanceof TrafficListActivity);
		tapRow(LIST, 1);
		assertTrue(top() instanceof MapViewActivity);
		assertEquals(4, MapViewActivity.mapView.getOverlays().size());
	}

	@Test
	public void expressBusDestinationsAndLinks() {
		useful(2);
		tapRow(LIST, 2);
		tapRow(LIST, 0);
		assertEquals(4, MapViewActivity.mapView.getOverlays().size());
		tab(2);
		tab(2);
		tapRow(R.id.listView1_usefulactivity, 2);
		tapRow(LIST, 3);
		tapRow(LIST, 0);
		tapRow(LIST, 0);
		assertTrue(top() instanceof IkisakiDetailActivity);
		tab(2);
		tab(2);
		tapRow(R.id.listView1_usefulactivity, 2);
		tapRow(LIST, 4);
		tapRow(LIST, 0);
		// The link row starts the web screen at once, with no confirm dialog.
		assertEquals("http://www.jrkyushu.co.jp/", started().getStringExtra("WebURL"));
	}

	@Test
	public void regularToursAndTrains() {
		useful(4);
		tapRow(LIST, 0);
		assertTrue(top() instanceof RegularDetailActivity);
		tapRow(R.id.listView1_listview_bg, 1);
		assertTrue(top() instanceof RegularRouteActivity);
		tab(2);
		tab(2);
		tapRow(R.id.listView1_usefulactivity, 5);
		tapRow(LIST, 0);
		assertTrue(top() instanceof SightseeingTrainActivity);
		back();
		// Back from the train screen leaves a list with no map, so the title bar's right button is
		// hidden.
		assertEquals(android.view.View.INVISIBLE, TabSetting.btn_right.getVisibility());
	}

	@Test
	public void modelCourseGourmetStopAndTheOtherCoursesPage() {
		useful(3);
		tapRow(LIST, 7);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(WebActivity.class.getName(), started().getComponent().getClassName());
		tapRow(LIST, 1);
		tapRow(LIST, 0);
		tapRow(LIST, 3);
		tap(dialog().findViewById(R.id.button2_al_btn2));
		assertTrue(top() instanceof GourmetDetailActivity);
		assertEquals("黒豚しゃぶしゃぶ", title());
	}

	@Test
	public void regularCoursePhoneDialsAndItsStopsOpenTheSightOrTheSite() {
		phone();
		useful(4);
		tapRow(LIST, 0);
		tapRow(R.id.listView1_listview_bg, 3);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Intent.ACTION_DIAL, started().getAction());
		tapRow(R.id.listView1_listview_bg, 1);
		ListView route = (ListView) top().findViewById(R.id.listView1_listview_bg);
		// Row 1 of the route list cannot be tapped, while the stops after it open dialogs.
		assertTrue(!route.getAdapter().isEnabled(1));
		tapRow(R.id.listView1_listview_bg, 3);
		tap(dialog().findViewById(R.id.button2_al_btn2));
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("http://www.shiroyama-g.co.jp/", started().getStringExtra("WebURL"));
		tapRow(R.id.listView1_listview_bg, 2);
		tap(dialog().findViewById(R.id.button2_al_btn2));
		assertTrue(top() instanceof DetailActivity);
		assertEquals(0, DetailActivity.detailCdu);
	}

	@Test
	public void trainDialsOpensItsSiteShowsItsSightsNearTheStationsAndMapsTheStations() {
		phone();
		useful(5);
		tapRow(LIST, 0);
		tapRow(LIST, 3);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("tel:050-3786-1717", started().getDataString());
		tapRow(LIST, 4);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("http://www.jrkyushu.co.jp/trains/ibutama/", started().getStringExtra("WebURL"));
		ListView train = (ListView) top().findViewById(LIST);
		// Row 6 of the train's screen is a sight near one of its stations, and tapping it opens
		// that sight's detail.
		assertEquals("仙巌園", ((RowData) train.getAdapter().getItem(6)).title);
		tapRow(LIST, 6);
		assertTrue(top() instanceof DetailActivity);
		assertEquals("仙巌園", title());
		back();
		openMap();
		assertEquals(4, MapViewActivity.mapView.getOverlays().size());
	}

	@Test
	public void modelCourseDayListsOnlyThatDaysStopsAndAGuideStopOpensItsSite() {
		useful(3);
		tapRow(LIST, 1);
		tapRow(LIST, 2);
		// The third day (index 2) has a single stop, so the day list shows only that day's stops
		// and not the whole course.
		assertEquals(1, rows(LIST));
		assertEquals("鹿児島中央駅観光案内所", ((RowData) ((ListView) top().findViewById(LIST)).getAdapter().getItem(0)).title);
		tapRow(LIST, 0);
		tap(dialog().findViewById(R.id.button2_al_btn2));
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("http://www.kagoshima-yokanavi.jp/", started().getStringExtra("WebURL"));
	}
}
