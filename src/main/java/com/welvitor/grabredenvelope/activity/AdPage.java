/*
 * Shows a full-screen ad image for three seconds, then closes itself. Universal Image Loader
 * fetches the image from a path given in the intent's "URL" extra. The bundled hello_app drawable
 * shows while loading and when loading fails. A button opens JoyRob straight away and closes this
 * screen early.
 */
package com.welvitor.grabredenvelope.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bugtags.library.Bugtags;
import com.welvitor.grabredenvelope.R;
import com.welvitor.grabredenvelope.common.Common;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class AdPage extends Activity {
	private RelativeLayout.LayoutParams params;
	private ImageView ivBg;
	private Button btnToRob;
	private ImageLoader mImageLoader;
	/**
	 * Only start and failure set an image here; on completion displayImage has already put the
	 * bitmap into ivBg itself, so nothing more is needed.
	 */
	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String s, View view) {
			ivBg.setImageResource(R.drawable.hello_app);
		}

		@Override
		public void onLoadingFailed(String s, View view, FailReason failReason) {
			ivBg.setImageResource(R.drawable.hello_app);
		}

		@Override
		public void onLoadingComplete(String s, View view, Bitmap bitmap) {
		}

		@Override
		public void onLoadingCancelled(String s, View view) {
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.ad_page);
		
		ivBg = (ImageView)findViewById(R.id.adPage_ivBg);
    	mImageLoader = ImageLoader.getInstance();
    	// Sizes the image view to the full screen width and height that Common reports.
    	params = new RelativeLayout.LayoutParams(Common.getScreenWidth(this), Common.getScreenHeight(this));
    	ivBg.setLayoutParams(params);
		mImageLoader.displayImage("http://res.example"+getIntent().getStringExtra("URL"), ivBg, mImageLoadingListener);
		
		btnToRob = (Button)findViewById(R.id.adPage_btnToRob);
		btnToRob.setOnClickListener(viewClick);
		
		// The Handler is made on the main thread, so finish runs there 3000 ms after creation,
		// whether or not the image has loaded.
		final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
        	@Override
            public void run() {
        		AdPage.this.finish();
            }
        }, 3000); 
	}
	
	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent it;
			switch(v.getId()) {
			// JoyRob is started before this screen finishes, so going back from JoyRob does not
			// return to the ad.
			case R.id.adPage_btnToRob:
				it = new Intent(AdPage.this, JoyRob.class);
				startActivity(it);
				AdPage.this.finish();
				break;
			default:break;
			}
		}
	};
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		Bugtags.onDispatchTouchEvent(this, event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Bugtags.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Bugtags.onResume(this);
	}

}
