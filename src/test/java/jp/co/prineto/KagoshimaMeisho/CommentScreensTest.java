/*
 * Plays a user through the comment screens against a stub comment server that is started and
 * emptied before every test. The tests cover the public board, the genre filter, the comment map,
 * paging through details, editing, the private list, deleting and an unreachable server. Public
 * comments are posted straight to the server with the query the app builds, and private ones are
 * inserted into Userdata's Comment table. Answers arrive on worker threads, so lists are read
 * through rows, which waits until the adapter holds an exact count.
 */
package jp.co.prineto.KagoshimaMeisho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.CommentServer;

@RunWith(RobolectricTestRunner.class)
public class CommentScreensTest extends AppTest {

	@Before
	public void server() throws Exception {
		// Each test starts with an empty server.
		CommentServer.start().clear();
	}

	/** Another user's or this user's public comment, as the app posts it. */
	private static void post(String name, int kind, int cd, String title, String lat, String lon) throws Exception {
		// The name is registered first, as a user does before posting publicly.
		register(name);
		new URL("http://www.comment-server.example/RegistComment.php?name=" + name + "&kind=" + kind + "&cd=" + cd + "&comtitle="
				+ URLEncoder.encode(title, "UTF-8") + "&comment=c&latitude=" + lat + "&longitude=" + lon).openStream().close();
	}

	/** The app open with these private comments, as ComInputActivity stores them, oldest first. */
	private void privateComments(String... rows) {
		// Launching first makes the app set up Userdata before the rows go in.
		launch();
		SQLiteDatabase u = userdata();
		for (String row : rows) {
			u.execSQL("INSERT INTO Comment VALUES(" + row + ")");
		}
		u.close();
	}

	/** The list with this id on the top screen, once the server's answer has filled it with n rows. */
	private static ListAdapter rows(int id, int n) throws InterruptedException {
		await(() -> {
			ListAdapter a = ((ListView) top().findViewById(id)).getAdapter();
			// The count must match exactly, so a partly filled list keeps the wait going.
			return a != null && a.getCount() == n;
		});
		return ((ListView) top().findViewById(id)).getAdapter();
	}

	private static String titleOf(ListAdapter a, int i) {
		return ((CommentData) a.getItem(i)).comTitle;
	}

	private static void click(int id) {
		tap(top().findViewById(id));
	}

	/** Home's comment menu. */
	private void menu() {
		launch();
		// Row 5 of Home is the comment menu.
		tapRow(R.id.listView1_rootactivity, 5);
	}

	@Test
	public void boardListsEveryoneNarrowsByGenreAndMapsThem() throws Exception {
		// cd -1 makes these genre comments, with their own kinds and positions.
		post("hanako", 11, -1, "黒豚", "31.59", "130.55");
		post("jiro", 13, -1, "夕日", "31.60", "130.56");
		menu();
		tapRow(R.id.listView1_listview, 0);
		ListAdapter board = rows(R.id.listView1_compubliclist, 2);
		// The board lists the newest comment first, so jiro's later post comes before hanako's.
		assertEquals("夕日", titleOf(board, 0));
		assertTrue(title().endsWith("(2)"));

		// The left button starts the genre picker outside the tabs; pause and resume play the tab
		// activity going behind it and returning.
		tap(TabSetting.btn_left);
		app.pause();
		ComSelectGenreActivity genre = open(ComSelectGenreActivity.class, started());
		// Row 2 picks the genre that leaves only the 黒豚 comment of kind 11.
		tapRow((ListView) genre.findViewById(R.id.listView1_listview), 2);
		back(genre);
		app.resume();
		idle();
		board = rows(R.id.listView1_compubliclist, 1);
		assertEquals("黒豚", titleOf(board, 0));

		tap(TabSetting.btn_right);
		assertTrue(top() instanceof MapViewActivity);
		assertEquals(2, map().getOverlays().size());
	}

	@Test
	public void aSightCommentScrolledIntoTheRowOfAnotherKindShowsItsIcon() throws Exception {
		// Six place comments, then one of kind 2 posted last.
		for (int i = 0; i < 6; i++) {
			post("taro", 0, 0, "桜島" + i, "0", "0");
		}
		// a kind that this app does not post, newest, so first on the board
		post("jiro", 2, 0, "その他", "0", "0");
		menu();
		tapRow(R.id.listView1_listview, 0);
		rows(R.id.listView1_compubliclist, 7);
		ListView board = (ListView) top().findViewById(R.id.listView1_compubliclist);
		row(board, 0);
		// The list is made two rows high and then scrolled by three rows, so row views are
		// recycled into new positions; every row still shown must have its icon visible.
		board.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(board.getChildAt(0).getHeight() * 2, View.MeasureSpec.EXACTLY));
		board.layout(0, 0, 480, board.getMeasuredHeight());
		board.scrollListBy(board.getChildAt(0).getHeight() * 3);
		for (int i = 0; i < board.getChildCount(); i++) {
			assertEquals(View.VISIBLE, board.getChildAt(i).findViewById(R.id.imageView1_row_comlist).getVisibility());
		}
	}

	@Test
	public void detailStepsThroughTheCommentsAndItsEditShowsInTheList() throws Exception {
		// Two private comments on place 0; the second is newer, so the detail opens on it.
		privateComments("0, 0, '一', 'a', '2012/05/01 10:00:00', 0, 0, 0", "0, 0, '二', 'b', '2012/05/02 10:00:00', 0, 0, 0");
		sengan();
		// Row 8 of Sengan-en's detail opens its comments.
		tapRow(R.id.listView1_listview, 8);
		tapRow(R.id.listView1_comlistactivity, 0);
		assertTrue(top() instanceof ComDetailActivity);
		ListAdapter detail = ((ListView) top().findViewById(R.id.listView1_comdetailactivity)).getAdapter();
		assertEquals("二", ((CommentData) detail.getItem(0)).comTitle);
		// button1 steps to the older comment and button2 steps back.
		click(R.id.button1_comdetailactivity);
		ListView shown = (ListView) top().findViewById(R.id.listView1_comdetailactivity);
		assertEquals("一", ((TextView) shown.getAdapter().getView(0, null, shown).findViewById(R.id.textView1_row_comdetail)).getText().toString());
		click(R.id.button2_comdetailactivity);
		assertEquals("二", ((TextView) shown.getAdapter().getView(0, null, shown).findViewById(R.id.textView1_row_comdetail)).getText().toString());

		tap(TabSetting.btn_right);
		app.pause();
		ComInputActivity input = open(ComInputActivity.class, started());
		((EditText) input.findViewById(R.id.editText1_cominputactivity)).setText("二番目");
		tap(input.findViewById(R.id.button2_cominputactivity));
		// With both toggles left off, OK saves the comment privately and closes the edit screen.
		tap(dialog().findViewById(R.id.button2_al_com));
		app.resume();
		idle();
		assertTrue(top() instanceof ComListActivity);
		// The edited title now heads the list.
		assertEquals("二番目", titleOf(((ListView) top().findViewById(R.id.listView1_comlistactivity)).getAdapter(), 0));
	}

	@Test
	public void myCommentsArePrivateOrMyPublicOnesAndOpenTheirPlace() throws Exception {
		privateComments("0, 0, '庭', 'a', '2012/05/01 10:00:00', 0, 0, 0");
		// The nickname makes hanako's public posts count as this user's own.
		nickname("hanako");
		post("hanako", 12, -1, "店", "31.59", "130.55");
		post("hanako", 11, -1, "黒豚", "31.59", "130.55");
		post("jiro", 12, -1, "別の店", "31.59", "130.55");
		tapRow(R.id.listView1_rootactivity, 5);
		tapRow(R.id.listView1_listview, 1);
		assertTrue(top() instanceof ComPrivateListActivity);
		assertEquals("庭", titleOf(rows(R.id.listView1_comprivatelist, 1), 0));
		// radio1 shows this user's public comments: hanako's two, without jiro's, newest first.
		tap(top().findViewById(R.id.radio1_comprivatelistactivity));
		assertEquals("黒豚", titleOf(rows(R.id.listView1_comprivatelist, 2), 0));
		tap(top().findViewById(R.id.radio0_comprivatelistactivity));
		tapRow(R.id.listView1_comprivatelist, 0);
		assertTrue(top() instanceof ComDetailActivity);
		// From a private place comment, the left button leads to the place's own detail.
		tap(TabSetting.btn_left);
		assertTrue(top() instanceof DetailActivity);
		assertEquals("仙巌園", title());
	}

	@Test
	public void placeCommentsDeleteAPrivateOneAndMyPublicOne() throws Exception {
		privateComments("0, 0, '庭', 'a', '2012/05/01 10:00:00', 0, 0, 0");
		nickname("hanako");
		post("hanako", 0, 0, "私の", "0", "0");
		post("jiro", 0, 0, "他人の", "0", "0");
		sengan();
		tapRow(R.id.listView1_listview, 8);
		ListView list = (ListView) top().findViewById(R.id.listView1_comlistactivity);
		tap(TabSetting.btn_right);
		// Deleting a private comment sets DEL_FLG to 1 in Userdata instead of removing the row,
		// and the comment leaves the list.
		tap(row(list, 0).findViewById(R.id.button1_row_comlist));
		assertEquals(0, list.getAdapter().getCount());
		SQLiteDatabase u = userdata();
		Cursor c = u.rawQuery("SELECT DEL_FLG FROM Comment", null);
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		u.close();

		tap(top().findViewById(R.id.radio1_comlistactivity));
		ListAdapter pub = rows(R.id.listView1_comlistactivity, 2);
		assertEquals("他人の", titleOf(pub, 0));
		// The other user's comment has its delete button disabled; deleting hanako's comment at
		// row 1 leaves only 他人の.
		assertFalse(row(list, 0).findViewById(R.id.button1_row_comlist).isEnabled());
		tap(row(list, 1).findViewById(R.id.button1_row_comlist));
		assertEquals("他人の", titleOf(rows(R.id.listView1_comlistactivity, 1), 0));
	}

	@Test
	public void commentMapPinsOpenThePlaceListOrTheComment() throws Exception {
		post("hanako", 0, 0, "庭", "0", "0");
		post("hanako", 13, -1, "夕日", "31.40", "130.30");
		menu();
		tapRow(R.id.listView1_listview, 0);
		rows(R.id.listView1_compubliclist, 2);
		tap(TabSetting.btn_right);
		// A genre comment's pin opens that comment's detail.
		arrow(31.40, 130.30);
		assertTrue(top() instanceof ComDetailActivity);
		assertEquals("夕日", ((CommentData) ((ListView) top().findViewById(R.id.listView1_comdetailactivity)).getAdapter().getItem(0)).comTitle);

		tab(0);
		tapRow(R.id.listView1_rootactivity, 5);
		tapRow(R.id.listView1_listview, 0);
		rows(R.id.listView1_compubliclist, 2);
		tap(TabSetting.btn_right);
		// A place comment is pinned at its place's position rather than the 0, 0 it was posted
		// with, and its arrow opens the place's comment list.
		arrow(31.617806, 130.577544);
		assertTrue(top() instanceof ComListActivity);
	}

	@Test
	public void aCommentOnTheFavouritesTabOpensAfterACommentMapPin() throws Exception {
		privateComments("0, 13, '夕日', 'a', '2012/05/01 10:00:00', 0, 31.60, 130.56", "0, 0, '庭', 'b', '2012/05/01 10:00:00', 0, 0, 0");
		SQLiteDatabase u = userdata();
		// Adds the first place to Favourites, so the Favourites tab can reach its comments.
		u.execSQL("INSERT INTO Favorite VALUES(0, 0, 0)");
		u.close();
		tapRow(R.id.listView1_rootactivity, 5);
		tapRow(R.id.listView1_listview, 1);
		tap(TabSetting.btn_right);
		// After a comment-map pin, the Favourites path must still open its own comment, 庭.
		arrow(31.60, 130.56);
		assertTrue(top() instanceof ComDetailActivity);

		tab(1);
		tapRow(R.id.listView1_favoriteactivity, 1);
		tapRow(R.id.listView1_listview, 8);
		tapRow(R.id.listView1_comlistactivity, 0);
		assertTrue(top() instanceof ComDetailActivity);
		assertEquals("庭", ((CommentData) ((ListView) top().findViewById(R.id.listView1_comdetailactivity)).getAdapter().getItem(0)).comTitle);
	}

	@Test
	public void cancellingAnEditFromTheBoardAfterACommentMapKeepsTheDetail() throws Exception {
		nickname("hanako");
		post("hanako", 13, -1, "夕日", "31.40", "130.30");
		menu();
		tapRow(R.id.listView1_listview, 0);
		rows(R.id.listView1_compubliclist, 1);
		tap(TabSetting.btn_right);
		arrow(31.40, 130.30);
		assertTrue(top() instanceof ComDetailActivity);

		tab(0);
		tapRow(R.id.listView1_rootactivity, 5);
		tapRow(R.id.listView1_listview, 0);
		rows(R.id.listView1_compubliclist, 1);
		tapRow(R.id.listView1_compubliclist, 0);
		tap(TabSetting.btn_right);
		app.pause();
		// Cancelling the edit closes it, and the board's detail stays on top.
		tap(open(ComInputActivity.class, started()).findViewById(R.id.button1_cominputactivity));
		app.resume();
		idle();
		assertTrue(top() instanceof ComDetailActivity);
	}

	@Test
	public void anUnreachableServerSaysSoAndTheBoardCloses() throws Exception {
		// Stopping the server makes the board's request fail.
		CommentServer.start().stop();
		try {
			menu();
			AlertDialog before = dialog();
			tapRow(R.id.listView1_listview, 0);
			awaitDialog(before);
			assertEquals("通信に失敗しました", dialogText(R.id.textView2_al_def));
			// Dismissing the failure message closes the board and returns to the category list.
			press(dialog(), AlertDialog.BUTTON_POSITIVE);
			assertTrue(top() instanceof ComCategoryActivity);
		} finally {
			// Restarting the server in finally keeps it running for later tests even when this one
			// fails.
			CommentServer.start();
		}
	}
}
