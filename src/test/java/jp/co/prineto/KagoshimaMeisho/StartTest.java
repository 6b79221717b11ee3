/*
 * Launches the app and checks the tab labels, the title bar and the home list, then switches tabs
 * and checks that the top activity and the title follow the tab.
 */
package jp.co.prineto.KagoshimaMeisho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	/**
	 * Reads tab i's label from the android.R.id.title text view inside that tab's indicator, so it
	 * fits tabs that use the standard indicator layout.
	 */
	private static String tabLabel(int i) {
		return ((TextView) TabSetting.tabHost.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString();
	}

	@Test
	public void opensOnHomeAndSwitchesTabs() {
		launch();
		assertEquals(0, TabSetting.tabHost.getCurrentTab());
		assertEquals("ホーム", tabLabel(0));
		assertEquals("お気に入り", tabLabel(1));
		assertEquals("お役立ち", tabLabel(2));
		assertEquals("鹿児島名所", TabSetting.textTitle.getText().toString());
		ListView home = (ListView) top().findViewById(R.id.listView1_rootactivity);
		// the slideshow header and the seven rows
		assertEquals(8, home.getAdapter().getCount());
		// Item 0 is the slideshow header, so the seven rows are items 1 to 7.
		assertEquals("カテゴリから探す", ((RowData) home.getAdapter().getItem(1)).title);
		assertEquals("写真", ((RowData) home.getAdapter().getItem(7)).title);

		tab(1);
		assertTrue(top() instanceof FavoriteActivity);
		assertEquals("お気に入り", TabSetting.textTitle.getText().toString());
		tab(2);
		assertTrue(top() instanceof UsefulActivity);
		assertEquals("お役立ち", TabSetting.textTitle.getText().toString());
	}
}
