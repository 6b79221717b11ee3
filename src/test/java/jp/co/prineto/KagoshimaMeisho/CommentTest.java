/*
 * Drives the comment screens end to end under Robolectric, reaching the input screen from a
 * sight's detail or from the comment menu. Each test fills the screen, confirms through its
 * dialog, then checks one of three places: the sight's comment list, the public board served by
 * the stub comment server, or the Comment table in Userdata read directly. The write helper holds
 * the shared sequence of typing, saving, optionally switching to public and confirming. Row
 * positions passed to tapRow follow the menu and detail layouts, so a change there shifts these
 * indices.
 */
package jp.co.prineto.KagoshimaMeisho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import jp.co.prineto.KagoshimaMeisho.host.HostGeocoder;
import stubs.CommentServer;

@RunWith(RobolectricTestRunner.class)
public class CommentTest extends AppTest {

	@Before
	public void server() throws Exception {
		// Starting and clearing the stub before every test keeps public comments posted by an
		// earlier test off the board.
		CommentServer.start().clear();
	}

	/**
	 * Returns the input activity once it reports finishing, so callers can still inspect its
	 * views, as the location-button check does.
	 */
	private static ComInputActivity write(Intent intent, String title, String comment, boolean pub) throws InterruptedException {
		ComInputActivity input = open(ComInputActivity.class, intent);
		((EditText) input.findViewById(R.id.editText1_cominputactivity)).setText(title);
		((EditText) input.findViewById(R.id.editText2_cominputactivity)).setText(comment);
		tap(input.findViewById(R.id.button2_cominputactivity));
		AlertDialog confirm = dialog();
		// A private comment leaves the dialog's toggle untouched; one tap switches the comment to
		// public.
		if (pub) {
			tap(confirm.findViewById(R.id.toggleButton1_al_com));
		}
		// This dialog button saves, after which the input screen finishes and await returns.
		tap(confirm.findViewById(R.id.button2_al_com));
		await(input::isFinishing);
		return input;
	}

	@Test
	public void privateCommentOnASightIsStoredAndListed() throws Exception {
		openSengan();
		// On the Sengan detail, row 9 starts a comment and row 8 opens the sight's comment list,
		// the positions HomeTest also checks.
		tapRow(R.id.listView1_listview, 9);
		// The detail's started intent is passed on unchanged, which ties the comment to this
		// sight.
		assertTrue(write(started(), "庭園", "桜島がきれい", false).isFinishing());
		tapRow(R.id.listView1_listview, 8);
		assertTrue(top() instanceof ComListActivity);
		ListView list = (ListView) top().findViewById(R.id.listView1_comlistactivity);
		// The one private comment just saved gives exactly one row, with its title at 0.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("庭園", ((CommentData) list.getAdapter().getItem(0)).comTitle);
	}

	@Test
	public void aSightCommentHasNoPlaceOfItsOwnAndItsMapPinOpensTheSightsComments() throws Exception {
		openSengan();
		tapRow(R.id.listView1_listview, 9);
		ComInputActivity input = write(started(), "庭園", "桜島がきれい", false);
		// A sight comment takes the sight's place, so the input screen hides its location button.
		assertEquals(View.GONE, input.findViewById(R.id.button_location).getVisibility());
		tab(0);
		tapRow(R.id.listView1_rootactivity, 5);
		tapRow(R.id.listView1_listview, 1);
		tap(TabSetting.btn_right);
		// the sight's pin alone
		assertEquals(2, map().getOverlays().size());
		// Tapping the pin at the sight's coordinates opens the sight's own comment list, where the
		// comment just written appears.
		arrow(31.617806, 130.577544);
		assertTrue(top() instanceof ComListActivity);
		assertEquals("庭園", ((CommentData) ((ListView) top().findViewById(R.id.listView1_comlistactivity)).getAdapter().getItem(0)).comTitle);
	}

	@Test
	public void emptyCommentIsRefused() throws Exception {
		openSengan();
		tapRow(R.id.listView1_listview, 9);
		ComInputActivity input = open(ComInputActivity.class, started());
		((EditText) input.findViewById(R.id.editText1_cominputactivity)).setText("題");
		tap(input.findViewById(R.id.button2_cominputactivity));
		// With a title but no body, saving stops at a message dialog and the screen stays open.
		assertEquals("コメントを入力してください", org.robolectric.Shadows.shadowOf(dialog()).getMessage().toString());
		assertTrue(!input.isFinishing());
	}

	@Test
	public void publicCommentsReachTheBoardAndThePlace() throws Exception {
		launch();
		// A local nickname plus a server registration of the same name lets the public post carry
		// it onto the board.
		nickname("hanako");
		register("hanako");
		// Home row 5 is the comment menu; there row 2 starts a free comment and row 0 opens the
		// public board.
		tapRow(R.id.listView1_rootactivity, 5);
		assertTrue(top() instanceof ComCategoryActivity);
		tapRow(R.id.listView1_listview, 2);
		write(started(), "白くま", "冷たくておいしい", true);
		assertEquals(2, CommonMethod.listPub);
		tapRow(R.id.listView1_listview, 0);
		ListView board = (ListView) top().findViewById(R.id.listView1_compubliclist);
		// The board is filled from the server after the screen opens, so the test waits for an
		// adapter holding at least one row.
		await(() -> board.getAdapter() != null && board.getAdapter().getCount() > 0);
		assertEquals("白くま", ((CommentData) board.getAdapter().getItem(0)).comTitle);
		assertEquals("hanako", ((CommentData) board.getAdapter().getItem(0)).nickName);

		// and one on a sight
		tab(0);
		// Back on the home tab, the same sight's detail is reached again to post a public sight
		// comment.
		sengan();
		tapRow(R.id.listView1_listview, 9);
		write(started(), "庭園", "広い", true);
		tapRow(R.id.listView1_listview, 8);
		// The radio button switches the sight's list to public comments, fetched from the server,
		// hence the wait below.
		tap(top().findViewById(R.id.radio1_comlistactivity));
		ListView place = (ListView) top().findViewById(R.id.listView1_comlistactivity);
		await(() -> place.getAdapter().getCount() > 0);
		assertEquals("庭園", ((CommentData) place.getAdapter().getItem(0)).comTitle);
	}

	@Test
	public void freeCommentTakesAGenreAndThePlaceAtTheMapCentreAndCanBeEdited() throws Exception {
		launch();
		tapRow(R.id.listView1_rootactivity, 5);
		tapRow(R.id.listView1_listview, 2);
		ComInputActivity input = open(ComInputActivity.class, started());
		// A free comment shows the default genre until one is picked.
		assertEquals("その他", ((android.widget.TextView) input.findViewById(R.id.text_genre)).getText().toString());
		tap(input.findViewById(R.id.button_genre));
		ComSelectGenreActivity genre = open(ComSelectGenreActivity.class, started());
		ListView genres = (ListView) genre.findViewById(R.id.listView1_listview);
		// Picking row 0 closes the genre screen and updates the label on the still-open input
		// screen.
		tapRow(genres, 0);
		assertEquals("グルメ", ((android.widget.TextView) input.findViewById(R.id.text_genre)).getText().toString());
		tap(input.findViewById(R.id.button_location));
		ComAddLocationActivity place = open(ComAddLocationActivity.class, started());
		// The centre button takes the map centre, 31.583833, 130.541436, and closes the location
		// screen.
		tap(place.findViewById(R.id.setCenterBtn));
		assertTrue(place.isFinishing());
		assertEquals("31.583833, 130.541436", ((android.widget.TextView) input.findViewById(R.id.textView2_cominputactivity)).getText().toString());
		((EditText) input.findViewById(R.id.editText1_cominputactivity)).setText("黒豚");
		((EditText) input.findViewById(R.id.editText2_cominputactivity)).setText("おいしい");
		tap(input.findViewById(R.id.button2_cominputactivity));
		tap(dialog().findViewById(R.id.button2_al_com));
		android.database.sqlite.SQLiteDatabase u = userdata();
		// rowid is read so the edit below can name this exact row.
		android.database.Cursor c = u.rawQuery("SELECT rowid, CD, KIND, LATITUDE FROM Comment", null);
		assertTrue(c.moveToFirst());
		// A free comment is stored with CD -1, KIND 11 for the picked genre, and the map centre's
		// latitude.
		assertEquals(-1, c.getInt(1));
		assertEquals(11, c.getInt(2));
		assertEquals(31.583833, c.getDouble(3), 1e-6);

		// edit: the same row changes
		ComInputActivity.newFlg = false;
		ComInputActivity.pubFlg = false;
		// The rowid from the first query identifies the row to update; the other values mirror
		// what was stored.
		ComInputActivity.commentData = new CommentData("", "", c.getString(0), "11", "-1", "", "黒豚", "おいしい", "", "", "");
		input = open(ComInputActivity.class, new Intent(RuntimeEnvironment.getApplication(), ComInputActivity.class));
		((EditText) input.findViewById(R.id.editText2_cominputactivity)).setText("とてもおいしい");
		tap(input.findViewById(R.id.button2_cominputactivity));
		tap(dialog().findViewById(R.id.button2_al_com));
		c = u.rawQuery("SELECT COMMENT FROM Comment", null);
		// Still a single row: saving in edit mode updated the comment instead of adding one.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("とてもおいしい", c.getString(0));
		u.close();
	}

	@Test
	@Config(shadows = HostGeocoder.class)
	public void aPlaceIsFoundByItsAddress() {
		Address tenmonkan = new Address(Locale.JAPAN);
		tenmonkan.setLatitude(31.5907);
		tenmonkan.setLongitude(130.5556);
		HostGeocoder.places.put("天文館", tenmonkan);
		launch();
		tapRow(R.id.listView1_rootactivity, 5);
		tapRow(R.id.listView1_listview, 2);
		ComInputActivity input = open(ComInputActivity.class, started());
		tap(input.findViewById(R.id.button_location));
		ComAddLocationActivity place = open(ComAddLocationActivity.class, started());
		EditText address = (EditText) place.findViewById(R.id.editText1);
		address.setText("天文館");
		// Makes the activity report the address field as focused before the lookup button is
		// tapped.
		org.robolectric.Shadows.shadowOf(place).setCurrentFocus(address);
		tap(place.findViewById(R.id.addressBtn));
		// Leaving by back hands the found place to the input screen, shown as latitude, comma,
		// longitude.
		back(place);
		assertEquals("31.5907, 130.5556", ((android.widget.TextView) input.findViewById(R.id.textView2_cominputactivity)).getText().toString());
	}
}
