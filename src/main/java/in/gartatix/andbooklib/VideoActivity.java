/*
 * Plays a bundled video full-screen in a centered VideoView with a MediaController inside a
 * FrameLayout. The video is the raw resource named by the "vidname" extra that MainActivity sends;
 * without extras the view is shown but nothing plays.
 */
package in.gartatix.andbooklib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		FrameLayout fl = new FrameLayout(this);
		fl.setLayoutParams(lp);
		
		VideoView vv = new VideoView(this);
		vv.setLayoutParams(lp);
		fl.addView(vv);
		
		setContentView(fl);
		MediaController mc = new MediaController(this);
		vv.setMediaController(mc);
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			String value = extras.getString(MainActivity.INTENTPARAMVIDNAME);
	        // The android.resource URI addresses a raw resource by name, so the extra must be the
	        // file name without its extension.
	        vv.setVideoPath("android.resource://" + getPackageName() + "/raw/" + value);
	        vv.start();	
		}
	}
}
