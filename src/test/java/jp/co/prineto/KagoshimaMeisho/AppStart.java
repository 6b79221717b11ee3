/*
 * Launches the app through AppTest and prints what Home shows: the title bar and its right button,
 * each tab label, and the title of each RowData row in the Home list. It then draws the window's
 * decor view into an ARGB bitmap and writes that bitmap as a PNG. Native graphics mode makes the
 * drawing produce real pixels.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens the app as a user does, prints what the Home screen shows and saves a picture
 * of the window to target/home.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		TabSetting app = launch();
		System.out.println("== Kagoshima Meisho: Home ==");
		// These statics are set by the app during launch, so they are read only after launch
		// returns.
		System.out.println("title bar: " + TabSetting.textTitle.getText() + "   [" + TabSetting.btn_right.getText() + "]");
		TabWidget tabs = TabSetting.tabHost.getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			System.out.println("tab " + i + ": " + ((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
		}
		ListView list = (ListView) RootActivity.container.findViewById(R.id.listView1_rootactivity);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			// List items of other types are skipped.
			if (row instanceof RowData) {
				System.out.println("row " + i + ": " + ((RowData) row).title);
			}
		}
		View decor = app.getWindow().getDecorView();
		// The bitmap takes the size of the decor view after launch has laid it out.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		// The target directory must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getAbsolutePath());
	}
}
