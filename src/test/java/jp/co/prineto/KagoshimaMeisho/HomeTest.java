/*
 * Walks the home tab's menus, the sight and event details, and the tab and back-key navigation.
 * Each step checks the activity type, the screen title or adapter rows. Home rows used are 1
 * category, 2 area, 3 events, 5 comments, 6 language and 7 photos. Sectioned lists put a header at
 * index 0, so their first item sits at 1. Some tests first alter the bundled databases with
 * execute to reach a rare case.
 */
package jp.co.prineto.KagoshimaMeisho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

	private static ListView list() {
		return (ListView) top().findViewById(R.id.listView1_listview);
	}

	private static String rowTitle(int i) {
		return ((RowData) list().getAdapter().getItem(i)).title;
	}

	@Test
	public void categoryListsItsSightsUnderIndexAndOpensADetail() {
		launch();
		tapRow(R.id.listView1_rootactivity, 1);
		assertTrue(top() instanceof CategoryActivity);
		assertEquals("歴史", rowTitle(0));
		tapRow(R.id.listView1_listview, 0);
		assertTrue(top() instanceof ListdataActivity);
		assertEquals("歴史", title());
		// Row 0 is the section header named by its index letter; the first sight follows at 1.
		assertEquals("さ", ((RowData) list().getAdapter().getItem(0)).sectionName);
		assertEquals("仙巌園", rowTitle(1));
		tapRow(R.id.listView1_listview, 1);
		assertTrue(top() instanceof DetailActivity);
		assertEquals("仙巌園", title());
		// the outline's text takes the row's width
		View outline = row(list(), 2);
		assertEquals(outline.getWidth() - outline.getPaddingLeft() - outline.getPaddingRight(), outline.findViewById(R.id.textView1_row_detail).getWidth());
	}

	@Test
	public void allCategoryListsEverySight() {
		launch();
		tapRow(R.id.listView1_rootactivity, 1);
		// Row 2 of the category list is the entry covering every sight.
		tapRow(R.id.listView1_listview, 2);
		// three sights under their section
		assertEquals(4, list().getAdapter().getCount());
	}

	@Test
	public void areaListsItsSights() {
		launch();
		tapRow(R.id.listView1_rootactivity, 2);
		assertTrue(top() instanceof AreaActivity);
		assertEquals("鹿児島市", rowTitle(0));
		tapRow(R.id.listView1_listview, 0);
		assertEquals("鹿児島市", title());
		// With the header at 0, row 2 is the area's second sight.
		tapRow(R.id.listView1_listview, 2);
		assertEquals("城山展望台", title());
	}

	@Test
	public void anAreaWhoseCodeIsNotItsRowMapsItsOwnPlace() {
		launch();
		// Removing area 0 makes the first row's code differ from its position; the map must still
		// centre on that area's own latitude, 31350000 in E6.
		execute("Meisho_jp", "DELETE FROM Area WHERE AREA_CD = 0");
		tapRow(R.id.listView1_rootactivity, 2);
		assertEquals("南薩", rowTitle(0));
		tapRow(R.id.listView1_listview, 0);
		tap(TabSetting.btn_right);
		assertEquals(31350000, map().getMapCenter().getLatitudeE6());
	}

	@Test
	public void eventsAndTheInfoPageSayTheyCannotLoadADatabaseNewerThanTheApp() {
		launch();
		withANewerDatabase(() -> tapRow(R.id.listView1_rootactivity, 3));
		// away to another tab and back to the screen that could not load
		tab(1);
		tab(0);
		// After leaving and returning, the tab still shows the events screen that could not load.
		assertTrue(top() instanceof PeventActivity);
		// Reselecting the home tab returns to its root, where the left button opens the info page.
		tab(0);
		tap(TabSetting.btn_left);
		withANewerDatabase(() -> open(InfoActivity.class, started()));
	}

	@Test
	public void anEventWithoutASiteOpensItsDetail() {
		launch();
		// With its URL cleared, tapping the event opens its detail screen.
		execute("Common", "UPDATE Pevent_com SET URL = NULL WHERE PEV_CD = 1");
		tapRow(R.id.listView1_rootactivity, 3);
		tapRow(R.id.listView1_listview, 3);
		assertEquals("おはら祭", title());
	}

	@Test
	public void eventsShowUnderMonthsAndOpenTheirDetailWithHours() {
		launch();
		tapRow(R.id.listView1_rootactivity, 3);
		assertTrue(top() instanceof PeventActivity);
		assertEquals("8月", ((RowData) list().getAdapter().getItem(0)).sectionName);
		tapRow(R.id.listView1_listview, 1);
		assertTrue(top() instanceof DetailActivity);
		assertEquals("錦江湾サマーナイト花火大会", title());
		// getView builds row 2 without scrolling, to read the date row's label and value.
		View hours = list().getAdapter().getView(2, null, list());
		assertEquals("開催日", ((TextView) hours.findViewById(R.id.textView1_row_detail)).getText().toString());
		assertEquals("8月下旬", ((TextView) hours.findViewById(R.id.textView2_row_detail)).getText().toString());
	}

	@Test
	public void detailPhotoOpensFullScreenWhoseTapTogglesTheCaption() {
		openSengan();
		tap(top().findViewById(R.id.imageView1_header));
		Intent photo = started();
		assertEquals(ImageFullScreenActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("senganen", photo.getStringExtra("ImageID"));
		ImageFullScreenActivity full = open(ImageFullScreenActivity.class, photo);
		assertEquals("仙巌園", ((TextView) full.findViewById(R.id.textView1_imagefullscreen)).getText().toString());
		View caption = full.findViewById(R.id.linearLayout1_imagefullscreen);
		// Each touch toggles the caption: hidden after the first, visible again after the second.
		full.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.INVISIBLE, caption.getVisibility());
		full.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, caption.getVisibility());
	}

	@Test
	public void phoneRowDialsAfterTheDialog() {
		// phone() is what enables the phone row; the next test shows the row off without it.
		phone();
		openSengan();
		tapRow(R.id.listView1_listview, 5);
		AlertDialog d = dialog();
		assertEquals("電話をかけますか？", dialogText(R.id.textView2_al_def));
		press(d, AlertDialog.BUTTON_NEGATIVE);
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The negative button dials, sending ACTION_DIAL with the sight's number.
		assertEquals("tel:099-247-1551", dial.getDataString());
	}

	@Test
	public void phoneRowIsOffWithoutADeviceId() {
		openSengan();
		assertFalse(list().getAdapter().isEnabled(5));
	}

	@Test
	public void commentRowsOpenTheirScreensWithAndWithoutASiteRow() {
		openSengan();
		// For a sight with a site row, rows 10, 9 and 8 are nickname registration, writing and
		// listing.
		tapRow(R.id.listView1_listview, 10);
		assertEquals(ComUserRegistActivity.class.getName(), started().getComponent().getClassName());
		tapRow(R.id.listView1_listview, 9);
		assertEquals(ComInputActivity.class.getName(), started().getComponent().getClassName());
		tapRow(R.id.listView1_listview, 8);
		assertTrue(top() instanceof ComListActivity);

		// Shiroyama has no site: its rows sit one higher.
		tab(0);
		tapRow(R.id.listView1_rootactivity, 2);
		tapRow(R.id.listView1_listview, 0);
		tapRow(R.id.listView1_listview, 2);
		assertEquals("城山展望台", title());
		tapRow(R.id.listView1_listview, 9);
		assertEquals(ComUserRegistActivity.class.getName(), started().getComponent().getClassName());
		tapRow(R.id.listView1_listview, 8);
		assertEquals(ComInputActivity.class.getName(), started().getComponent().getClassName());
		tapRow(R.id.listView1_listview, 7);
		assertTrue(top() instanceof ComListActivity);
	}

	@Test
	public void addingAFavouriteDisablesTheButtonAndListsIt() {
		openSengan();
		Button fav = (Button) top().findViewById(R.id.button2_header);
		assertEquals("お気に入りに追加", fav.getText().toString());
		tap(fav);
		assertEquals("お気に入りに追加しました", dialogText(R.id.textView2_al_def));
		assertEquals("お気に入り登録済み", fav.getText().toString());
		assertFalse(fav.isEnabled());
		tab(1);
		ListView favs = (ListView) top().findViewById(R.id.listView1_favoriteactivity);
		assertEquals("仙巌園", ((RowData) favs.getAdapter().getItem(1)).title);
	}

	@Test
	public void infoButtonOpensTheInfoPage() {
		launch();
		tap(TabSetting.btn_left);
		InfoActivity info = open(InfoActivity.class, started());
		assertEquals("このアプリについて", ((TextView) info.findViewById(R.id.info_title)).getText().toString());
		assertEquals("写真提供：鹿児島市", ((TextView) info.findViewById(R.id.info_text4)).getText().toString());
	}

	@Test
	public void photosRowOpensTheMarketWhenThePhotoAppIsMissing() {
		launch();
		// With checkActivities on, starting an intent that no activity resolves fails, so the
		// market intent works only through the resolver added here.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "market";
		store.activityInfo.name = "Store";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.co.prineto.KagoshimaMeishoPhoto")), store);
		tapRow(R.id.listView1_rootactivity, 7);
		Intent market = started();
		assertEquals("market://details?id=jp.co.prineto.KagoshimaMeishoPhoto", market.getDataString());
	}

	@Test
	public void languageChangeRelabelsTheAppAndBrowsesInIt() {
		launch();
		tapRow(R.id.listView1_rootactivity, 6);
		assertTrue(top() instanceof LanguageSettingActivity);
		// Five languages are offered.
		assertEquals(5, list().getAdapter().getCount());
		// Row 2 selects Korean.
		tapRow(R.id.listView1_listview, 2);
		tap(TabSetting.btn_right);
		// Saving returns to the home tab, with the title relabelled in the new language.
		assertEquals(0, TabSetting.tabHost.getCurrentTab());
		assertEquals("가고시마 명소", title());
		tapRow(R.id.listView1_rootactivity, 1);
		tapRow(R.id.listView1_listview, 0);
		// Korean sections come from the STARTINDEX/ENDINDEX ranges
		assertEquals("ㅅ", ((RowData) list().getAdapter().getItem(0)).sectionName);
		assertEquals("센간엔", rowTitle(1));
	}

	@Test
	public void backKeyAndTabTapsMoveThroughTheScreensAndBackOnHomeClosesTheApp() {
		launch();
		tapRow(R.id.listView1_rootactivity, 2);
		tapRow(R.id.listView1_listview, 0);
		tap(TabSetting.btn_right);
		assertTrue(top() instanceof MapViewActivity);
		back();
		assertTrue(top() instanceof ListdataActivity);
		back();
		assertTrue(top() instanceof AreaActivity);
		tab(2);
		tab(0);
		assertTrue(top() instanceof AreaActivity);
		tab(0);
		assertTrue(top() instanceof RootActivity);
		// Back on the home root finishes the outer activity, which stays open through all the
		// steps before.
		assertFalse(app.get().isFinishing());
		back();
		assertTrue(app.get().isFinishing());
	}
}
