/*
 * Exercises nickname registration against the stub comment server, which is started and cleared
 * before each test. registration reaches the screen through the comment menu's settings. enter
 * types a name, sends the keyboard's Done action and waits for a new dialog to replace the one on
 * screen. The stored name is read from the COM_NICKNAME preferences to tell whether registration
 * saved it.
 */
package jp.co.prineto.KagoshimaMeisho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CommentServer;

@RunWith(RobolectricTestRunner.class)
public class NicknameTest extends AppTest {

	@Before
	public void server() throws Exception {
		CommentServer.start().clear();
	}

	/** The comment menu's settings, its nickname row, and the screen it starts. */
	private ComUserRegistActivity registration() {
		launch();
		tapRow(R.id.listView1_rootactivity, 5);
		tapRow(R.id.listView1_listview, 3);
		tapRow(R.id.listView1_listview, 1);
		return open(ComUserRegistActivity.class, started());
	}

	private static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	private static String nickname() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("COM_NICKNAME", 0).getString("COM_NICKNAME", null);
	}

	/** Types the name and the keyboard's Done key, then waits for the server's answer. */
	private static void enter(ComUserRegistActivity screen, String name) throws InterruptedException {
		EditText field = (EditText) screen.findViewById(R.id.editText1_comuserregistactivity);
		field.setText(name);
		field.requestFocus();
		// The current dialog is kept so awaitDialog can wait for a different one after the server
		// answers.
		AlertDialog before = dialog();
		// the host's activity keeps its own record of the focus
		shadowOf((android.app.Activity) screen).setCurrentFocus(field);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		awaitDialog(before);
	}

	@Test
	public void aFreeNameIsRegisteredAndSaved() throws Exception {
		ComUserRegistActivity screen = registration();
		assertEquals("コメントを公開するにはニックネームが必要です", message());
		// The positive button dismisses the opening message and leaves the field editable.
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		enter(screen, "taro");
		assertEquals("このニックネームで登録しますか？", message());
		AlertDialog confirm = dialog();
		// Negative confirms; the server's reply comes later, so the test waits for the dialog
		// after this one.
		tap(confirm.getButton(AlertDialog.BUTTON_NEGATIVE));
		awaitDialog(confirm);
		assertEquals("登録しました", dialogText(R.id.textView1_al_def));
		assertEquals("taro", nickname());
	}

	@Test
	public void aTakenNameIsRefusedAndARegisteredUserIsAskedFirst() throws Exception {
		// The server already holds hanako while the device has jiro, so the screen first asks
		// whether to register again.
		register("hanako");
		nickname("jiro");
		ComUserRegistActivity screen = registration();
		assertEquals("ニックネームは登録済みです。登録し直しますか？", message());
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		enter(screen, "hanako");
		assertEquals("そのニックネームは使われています", message());
		// A refused name leaves the stored nickname unchanged.
		assertEquals("jiro", nickname());
	}

	@Test
	public void bannedCharactersAndOverFifteenAreNotTaken() {
		ComUserRegistActivity screen = registration();
		EditText field = (EditText) screen.findViewById(R.id.editText1_comuserregistactivity);
		// A banned character makes the field reject the whole text, leaving it empty.
		field.setText("ab<c");
		assertEquals("", field.getText().toString());
		field.setText("abcdefghijklmno");
		// A sixteenth character is refused with a message, and the field keeps its 15.
		field.getText().append("p");
		assertEquals("15文字以内で入力してください", message());
		assertEquals("abcdefghijklmno", field.getText().toString());
		assertNull(nickname());
	}
}
