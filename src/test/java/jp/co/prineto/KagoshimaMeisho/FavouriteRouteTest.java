/*
 * Checks the favourites tab and the saved-route screens. Fixtures launch the app so Userdata
 * exists, then write rows straight into it. Favorite rows are FAV_CD, SP_CD, KIND, with KIND 0 a
 * sight and 1 an event, and a route is one RouteName row plus ordered RouteDetail rows. The tests
 * then move through tabs and read list adapters, or count RouteDetail rows, to see what the
 * screens saved. One test builds a version 1 database before launch so the app must upgrade it.
 */
package jp.co.prineto.KagoshimaMeisho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavouriteRouteTest extends AppTest {

	/** A sight and an event in the favourites, as the detail's button leaves them. */
	private void twoFavourites() {
		// Launch comes first so the app has created Userdata before rows are inserted.
		launch();
		SQLiteDatabase u = userdata();
		u.execSQL("INSERT INTO Favorite VALUES(0, 0, 0)");
		u.execSQL("INSERT INTO Favorite VALUES(1, 1, 1)");
		// The handle is closed before the screens open the same database.
		u.close();
	}

	private static ListView list(int id) {
		return (ListView) top().findViewById(id);
	}

	@Test
	public void favouritesListSightsThenEventsEditDeletesAndMapShowsThem() {
		twoFavourites();
		tab(1);
		ListView favs = list(R.id.listView1_favoriteactivity);
		// Four rows: a section header before the sight and one before the event, so the titles sit
		// at 1 and 3.
		assertEquals(4, favs.getAdapter().getCount());
		assertEquals("仙巌園", ((RowData) favs.getAdapter().getItem(1)).title);
		assertEquals("おはら祭", ((RowData) favs.getAdapter().getItem(3)).title);
		tap(TabSetting.btn_right);
		// Two favourites give 4 overlays, where the single sight pin in CommentTest gave 2.
		assertEquals(4, MapViewActivity.mapView.getOverlays().size());
		tab(1);
		tapRow(R.id.listView1_favoriteactivity, 3);
		assertEquals("おはら祭", title());
		tab(1);
		// The left button turns on edit mode, in which each row shows a delete button.
		tap(TabSetting.btn_left);
		favs = list(R.id.listView1_favoriteactivity);
		tap(row(favs, 1).findViewById(R.id.button1_favorite));
		// Deleting the only sight also drops its section header, so 4 rows become 2.
		assertEquals(2, list(R.id.listView1_favoriteactivity).getAdapter().getCount());
	}

	@Test
	public void newRouteNeedsTwoFavourites() {
		launch();
		tab(2);
		tapRow(R.id.listView1_usefulactivity, 0);
		TextView newRoute = (TextView) list(R.id.listView1_listview).getAdapter().getView(0, null, list(R.id.listView1_listview))
				.findViewById(R.id.textView1_row_favorite);
		// With no favourites the new-route row is drawn grey, and tapping it only shows a message.
		assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.gray), newRoute.getCurrentTextColor());
		tapRow(R.id.listView1_listview, 0);
		assertEquals("お気に入りを2件以上登録してください", dialogText(R.id.textView2_al_def));
	}

	@Test
	public void routeIsNamedChosenSavedAndShown() {
		twoFavourites();
		tab(2);
		tapRow(R.id.listView1_usefulactivity, 0);
		tapRow(R.id.listView1_listview, 0);
		AlertDialog name = dialog();
		((EditText) name.findViewById(R.id.editText1_routeedit)).setText("桜島めぐり");
		// In this naming dialog the negative button is the one that accepts the name.
		press(name, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(top() instanceof RouteFavListActivity);
		// Stops take the order they are tapped in: the event at row 3 becomes stop 1 and the sight
		// stop 2. With one stop, the right button stays grey.
		tapRow(R.id.listView1_routefavactivity, 3);
		assertEquals(Color.GRAY, TabSetting.btn_right.getCurrentTextColor());
		tapRow(R.id.listView1_routefavactivity, 1);
		tap(TabSetting.btn_right);
		assertTrue(top() instanceof RouteDisplayActivity);
		ListView stops = list(R.id.listView1_listview);
		assertEquals("おはら祭", ((RowData) stops.getAdapter().getItem(1)).title);
		assertEquals("仙巌園", ((RowData) stops.getAdapter().getItem(2)).title);

		// a name in use is refused
		tab(2);
		// Reselecting the current tab returns it to its first screen, the same way tab(0) does in
		// HomeTest.
		tab(2);
		tapRow(R.id.listView1_usefulactivity, 0);
		tapRow(R.id.listView1_listview, 0);
		name = dialog();
		((EditText) name.findViewById(R.id.editText1_routeedit)).setText("桜島めぐり");
		press(name, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("そのルート名は使われています", dialogText(R.id.textView2_al_def));
	}

	@Test
	public void versionOneUserdataIsUpgradedKeepingItsComments() {
		// The old layout's Comment table has no LATITUDE column; launch must raise the file to
		// version 2 and keep the existing row.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("Userdata"), null);
		old.execSQL("CREATE TABLE Favorite (FAV_CD INTEGER, SP_CD INTEGER, KIND INTEGER)");
		old.execSQL("CREATE TABLE RouteName (ROUTE_CD INTEGER, ROUTE_NAME TEXT)");
		old.execSQL("CREATE TABLE RouteDetail (ROUTE_CD INTEGER, ORDER_CD INTEGER, SP_CD INTEGER, KIND INTEGER)");
		old.execSQL("CREATE TABLE Comment (CD INTEGER, KIND INTEGER, TITLE TEXT, COMMENT TEXT, REG_DATE TEXT, DEL_FLG INTEGER)");
		old.execSQL("INSERT INTO Comment VALUES(0, 0, 'old', 'kept', '2012/05/01 10:00:00', 0)");
		old.setVersion(1);
		old.close();
		launch();
		SQLiteDatabase u = userdata();
		// Selecting LATITUDE only succeeds once the upgrade has added that column.
		Cursor c = u.rawQuery("SELECT TITLE, LATITUDE FROM Comment", null);
		assertTrue(c.moveToFirst());
		assertEquals("old", c.getString(0));
		assertEquals(2, u.getVersion());
		c.close();
		u.close();
	}

	/** A saved route of two sights and an event, as RouteFavListActivity stores it, shown by RouteDisplayActivity. */
	private void savedRoute() {
		// Sights 0 and 1 and event 1 become stops in ORDER_CD order 0, 1, 2 of route 0.
		launch();
		SQLiteDatabase u = userdata();
		u.execSQL("INSERT INTO Favorite VALUES(0, 0, 0)");
		u.execSQL("INSERT INTO Favorite VALUES(1, 1, 0)");
		u.execSQL("INSERT INTO Favorite VALUES(2, 1, 1)");
		u.execSQL("INSERT INTO RouteName VALUES(0, '市内めぐり')");
		u.execSQL("INSERT INTO RouteDetail VALUES(0, 0, 0, 0)");
		u.execSQL("INSERT INTO RouteDetail VALUES(0, 1, 1, 0)");
		u.execSQL("INSERT INTO RouteDetail VALUES(0, 2, 1, 1)");
		u.close();
		tab(2);
		tapRow(R.id.listView1_usefulactivity, 0);
		// Row 0 of the route list is the new-route row, so the saved route sits at 1.
		tapRow(R.id.listView1_listview, 1);
	}

	private static String stop(int i) {
		return ((RowData) list(R.id.listView1_listview).getAdapter().getItem(i)).title;
	}

	/**
	 * Counts RouteDetail rows across every route; the fixtures hold one route, so this is its stop
	 * count.
	 */
	private static int stops() {
		SQLiteDatabase u = userdata();
		Cursor c = u.rawQuery("SELECT * FROM RouteDetail", null);
		int n = c.getCount();
		u.close();
		return n;
	}

	@Test
	public void aStopGuidesFromTheStopBeforeOrFromHere() {
		// GPS is enabled so the from-here branch can wait for a fix.
		org.robolectric.Shadows.shadowOf(locations()).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		savedRoute();
		assertEquals("市内めぐり", title());
		assertEquals("仙巌園", stop(1));
		assertEquals("おはら祭", stop(3));
		// Stop 2 guides from the stop before it, giving Sengan's coordinates as saddr and stop 2's
		// as daddr.
		tapRow(R.id.listView1_listview, 2);
		assertEquals("仙巌園\n城山展望台\n\nGoogleマップで道順を表示します", dialogText(R.id.textView2_al_def));
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("http://maps.google.com/maps?saddr=31.617806,130.577544&daddr=31.599353,130.552767", started().getDataString());

		// The first stop has nothing before it, so guidance starts from the device: the simulated
		// fix 31.58, 130.54 becomes saddr.
		tapRow(R.id.listView1_listview, 1);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		org.robolectric.Shadows.shadowOf(locations()).simulateLocation(fix(31.58, 130.54, 0));
		// The location callback runs only after the looper idles, so the started intent is read
		// after that.
		idle();
		assertEquals("http://maps.google.com/maps?saddr=31.58,130.54&daddr=31.617806,130.577544", started().getDataString());
	}

	@Test
	public void editingSwapsTwoStopsAndDeletesDownToTwo() {
		savedRoute();
		tap(TabSetting.btn_right);
		// In edit mode, tapping two stops swaps them: rows 1 and 2 exchange places.
		tapRow(R.id.listView1_listview, 1);
		tapRow(R.id.listView1_listview, 2);
		assertEquals("城山展望台", stop(1));
		assertEquals("仙巌園", stop(2));
		ListView route = list(R.id.listView1_listview);
		// Deleting stop 3 leaves two; the next delete is refused with a message, and the table
		// still holds both.
		tap(row(route, 3).findViewById(R.id.button2_row_routedisplay));
		assertEquals(2, stops());
		tap(row(route, 1).findViewById(R.id.button2_row_routedisplay));
		assertEquals("ルートには2か所以上が必要です", org.robolectric.Shadows.shadowOf(dialog()).getMessage().toString());
		assertEquals(2, stops());
	}

	@Test
	public void addRouteRowChangesTheStopsAndLeavingByTheTabPutsThemBack() {
		savedRoute();
		tapRow(R.id.listView1_listview, 0);
		assertTrue(top() instanceof RouteFavListActivity);
		// Tapping a favourite here rewrites RouteDetail at once, 3 rows becoming 2; leaving by the
		// tab restores the saved 3.
		tapRow(R.id.listView1_routefavactivity, 2);
		assertEquals(2, stops());
		tab(2);
		assertEquals(3, stops());

		tapRow(R.id.listView1_usefulactivity, 0);
		tapRow(R.id.listView1_listview, 1);
		tapRow(R.id.listView1_listview, 0);
		// This time the right button keeps the change. The display then has three rows, the add
		// row at 0 and two stops, with the event now second.
		tapRow(R.id.listView1_routefavactivity, 2);
		tap(TabSetting.btn_right);
		assertTrue(top() instanceof RouteDisplayActivity);
		assertEquals(3, list(R.id.listView1_listview).getAdapter().getCount());
		assertEquals("おはら祭", stop(2));
	}

	@Test
	public void aRouteIsDeletedWithItsStops() {
		savedRoute();
		tab(2);
		tapRow(R.id.listView1_usefulactivity, 0);
		tap(TabSetting.btn_right);
		ListView routes = list(R.id.listView1_listview);
		// Deleting the route also removes all its RouteDetail rows, leaving only the new-route
		// row.
		tap(row(routes, 1).findViewById(R.id.button1_favorite));
		assertEquals(1, list(R.id.listView1_listview).getAdapter().getCount());
		assertEquals(0, stops());
	}
}
