/*
 * Shows one drawable full screen with a caption overlay, both named by the launching intent:
 * "ImageID" is looked up as a drawable name and "ImageName" becomes the caption text. Each
 * touch-down flips the overlay between visible and invisible, with touchflg tracking which state
 * it is in, and the back key closes the screen.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImageFullScreenActivity extends CommonMethod {
	private LinearLayout linearLayout;
	/**
	 * True means the next touch-down hides the overlay; false means it shows it again.
	 */
	private boolean touchflg = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	/*↓↓↓↓↓********************************タイトルバー非表示用*****************************↓↓↓↓↓*/
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	/*↑↑↑↑↑********************************タイトルバー非表示用*****************************↑↑↑↑↑*/
    	
        setContentView(R.layout.imagefullscreenactivity);
        
    	/*↓↓↓↓↓********************************ステータス非表示用*******************************↓↓↓↓↓*/
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        /*↑↑↑↑↑********************************ステータス非表示用*******************************↑↑↑↑↑*/
        
        Intent intent = getIntent();
        String id = intent.getStringExtra("ImageID");
        String name = intent.getStringExtra("ImageName");

        ImageView imageView = (ImageView)findViewById(R.id.imageView1_imagefullscreen); 
        
        imageView.setImageResource(getResourceID(id));
        
        linearLayout = (LinearLayout)findViewById(R.id.linearLayout1_imagefullscreen);
        
        TextView textView = (TextView)findViewById(R.id.textView1_imagefullscreen);
        
        textView.setText(name);

    }
    
    /**
     * Returning true consumes the event, which keeps the rest of each gesture coming to this
     * method.
     */
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		// タッチごとに表示・非表示を切り替える
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only ACTION_DOWN toggles, so one tap flips the overlay once even though the move and
			// up events of the same gesture also arrive here.
			if(touchflg){
				linearLayout.setVisibility(View.INVISIBLE);
				touchflg = false;
			}else{
				linearLayout.setVisibility(View.VISIBLE);
				touchflg = true;
			}
		}
		// 必須
		return true;
	}
    
    // 画像のリソースIDを取得する
    private int getResourceID(String id) {
    	// Looks the string up as a drawable name in this app's package; getIdentifier returns 0
    	// when no such drawable exists.
    	int rid = getResources().getIdentifier(id, "drawable",getPackageName());
    	return rid;
    }

    @Override
	public void resume() {
		// 必須
		LogV(LOG_TAG, "ImageFullScreen：resumeメソッド");
	}
    
    // 本体の バックボタン検知
	@Override
	public void onBackPressed() {
		// Closes only this screen, returning to whatever started it.
		finish();
	}
}
