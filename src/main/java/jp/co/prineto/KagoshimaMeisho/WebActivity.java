/*
 * Shows one web page inside the app with JavaScript on. It takes the page title from the WebTitle
 * extra and loads the WebURL extra. A WebViewClient shows the progress wrapper when each page
 * starts loading and hides it when loading finishes. Because a WebViewClient is set, links load
 * inside this WebView instead of going to another app. The buttons step the WebView's history,
 * reload the page or close the screen.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

/**
 * アプリ内のWebページ
 * WebTitle と WebURL を受け取り、戻る・進む・再読み込み・閉じるのボタンを持つ
 */
public class WebActivity extends Activity {

	private WebView webView;
	private View progressWrapper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webactivity);

		Intent intent = getIntent();
		// BalloonOverlayView passes the title as a CharSequence, the other callers as a String.
		setTitle(intent.getCharSequenceExtra("WebTitle"));

		progressWrapper = findViewById(R.id.progress_bar_wrapper);
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		// The client is set before loadUrl so that the first page also shows the progress wrapper.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressWrapper.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressWrapper.setVisibility(View.GONE);
			}
		});
		// The URL comes as a String extra, while the title is read as a CharSequence so that
		// either kind of extra works.
		webView.loadUrl(intent.getStringExtra("WebURL"));

		((Button) findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webView.goBack();
			}
		});
		((Button) findViewById(R.id.btnFoward)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webView.goForward();
			}
		});
		((Button) findViewById(R.id.btnReload)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webView.reload();
			}
		});
		((Button) findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closing only finishes this activity, which returns to the screen that opened it.
				finish();
			}
		});
	}
}
