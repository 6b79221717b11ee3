/*
 * Drives the Twitter link and tweet flows against a stub Twitter server that is started fresh
 * before each test. link() walks to the settings toggle and plays the browser: it fetches the
 * authorisation page and sends its redirect back to the app. tweetScreen() writes a comment on a
 * sight with Twitter chosen and returns the tweet screen. tweet() posts from that screen and waits
 * for the result dialog. The tests then read the stored tokens and the statuses the server
 * received.
 */
package jp.co.prineto.KagoshimaMeisho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.TwitterServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest extends AppTest {

	private TwitterServer twitter;

	@Before
	public void server() throws Exception {
		twitter = TwitterServer.start();
	}

	/**
	 * The app keeps the access token and its secret in the SharedPreferences file named token;
	 * mode 0 is private mode.
	 */
	private static SharedPreferences tokens() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("token", 0);
	}

	/** The Twitter toggle of the comment settings on top. */
	private static ToggleButton toggle() {
		ListView list = (ListView) top().findViewById(R.id.listView1_listview);
		return (ToggleButton) row(list, 0).findViewById(R.id.toggleButton1);
	}

	/** Links the app from the comment settings, as the user allows it in the browser. */
	private void link() throws Exception {
		launch();
		tapRow(R.id.listView1_rootactivity, 5);
		tapRow(R.id.listView1_listview, 3);
		tap(toggle());
		// Waits for the browser intent to be started before started() reads it.
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent browser = started();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());

		// the browser: the user allows the app, and the page sends it to the callback
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		// Redirects are not followed, so the 302 and its Location header, the app's callback URI,
		// can be read instead of loaded.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		Uri back = Uri.parse(page.getHeaderField("Location"));
		assertEquals("kagoshimameisho1", back.getScheme());
		// The callback reaches the running activity as a new intent between pause and resume, the
		// way a browser returning to the app would deliver it.
		app.pause().newIntent(new Intent(Intent.ACTION_VIEW, back)).resume();
		await(() -> toggle().isChecked());
	}

	@Test
	public void linkingKeepsTheAccessTokenAndOffClearsIt() throws Exception {
		link();
		assertTrue(tokens().getString("token", "").length() > 0);
		assertTrue(tokens().getString("tokenSecret", "").length() > 0);
		assertTrue(toggle().isChecked());

		tap(toggle());
		assertFalse(tokens().contains("token"));
	}

	/** Home's first screen, Sengan-en's comment with Twitter chosen, and the tweet screen it opens. */
	private ComEditTwitterActivity tweetScreen(String comment) {
		tab(0);
		sengan();
		tapRow(R.id.listView1_listview, 9);
		ComInputActivity input = open(ComInputActivity.class, started());
		((EditText) input.findViewById(R.id.editText1_cominputactivity)).setText("桜島");
		((EditText) input.findViewById(R.id.editText2_cominputactivity)).setText(comment);
		tap(input.findViewById(R.id.button2_cominputactivity));
		AlertDialog confirm = dialog();
		tap(confirm.findViewById(R.id.toggleButton2_al_com));
		tap(confirm.findViewById(R.id.button2_al_com));
		return open(ComEditTwitterActivity.class, started());
	}

	private static void tweet(ComEditTwitterActivity screen) throws InterruptedException {
		// The dialog showing before the tap is kept so awaitDialog can wait for a newer one, the
		// result of the post.
		AlertDialog before = dialog();
		tap(screen.findViewById(R.id.button2_comtwitter));
		awaitDialog(before);
	}

	@Test
	public void aChosenTweetIsPostedWithTheButtonAsTheScreenOpens() throws Exception {
		link();
		ComEditTwitterActivity screen = tweetScreen("噴煙");
		assertEquals("桜島\n噴煙", ((EditText) screen.findViewById(R.id.editText1_comtwitter)).getText().toString());
		tweet(screen);
		assertEquals("登録しました", dialogText(R.id.textView1_al_def));
		assertEquals("桜島\n噴煙", twitter.statuses.get(twitter.statuses.size() - 1));
	}

	@Test
	public void overOneHundredFortyIsRefusedAndATweetWhileUnlinkedFails() throws Exception {
		launch();
		ComEditTwitterActivity screen = tweetScreen("噴煙");
		EditText text = (EditText) screen.findViewById(R.id.editText1_comtwitter);
		// Worked numbers: the text starts as two characters, a newline and two more, five in all,
		// and 136 more make 141, one over the limit. The app refuses the edit and keeps the five
		// characters.
		text.getText().append(new String(new char[136]).replace('\0', 'a'));
		assertEquals("140文字を超えています", shadowOf(dialog()).getMessage().toString());
		assertEquals("桜島\n噴煙", text.getText().toString());

		// This test never calls link(), so there is no token, the post fails, and the server's
		// status count stays as it was.
		int posted = twitter.statuses.size();
		tweet(screen);
		assertEquals("通信に失敗しました", dialogText(R.id.textView2_al_def));
		assertEquals(posted, twitter.statuses.size());
	}

	@Test
	public void aFailedTweetSaysSo() throws Exception {
		launch();
		ComEditTwitterActivity screen = tweetScreen("灰");
		twitter.stop();
		try {
			tweet(screen);
			assertEquals("通信に失敗しました", dialogText(R.id.textView2_al_def));
		} finally {
			// The server is started again whatever the assertion does, so the field holds a
			// running server after the test.
			twitter = TwitterServer.start();
		}
	}
}
