/*
 * Plays a video from the app assets over the whole activity window, with a skip button on top, and
 * reports the end to script through Dispatcher. One shared instance holds the views and the
 * finished flag. SetActivity must be called first, because playVideo and ShowVideo do nothing
 * while the activity is null. playVideo moves onto the UI thread to build the views, and skipVideo
 * stops the player. onVideoFinish is the VideoView callback: it removes both views, sets the flag
 * and sends a video_finish message.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.SoltaLor.ShenMoJiYuan;
import com.quaronia.gyapp.R;

import java.io.IOException;

import org.brisarex.Dispatcher;
import org.brisarex.DispatcherConfig;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayVideo implements VideoView.OnFinishListener{
	
	/**
	 * Created on the first shareInstance call and kept afterwards; every static entry point goes
	 * through it.
	 */
	private static PlayVideo pv = null;
	
	private static ShenMoJiYuan activity=null;
	
	VideoView videoView;
	
	ViewGroup viewgroup=null;
	
	/**
	 * Only onVideoFinish writes this, setting it to true; nothing here sets it back to false.
	 */
	boolean isvideofinished=false;
	
	private View layout = null;
	
	private ImageView skipbtn = null;
    
	public static PlayVideo shareInstance(){
		if (pv == null){
			pv = new PlayVideo();
		}
		return pv;
	}

	public void ShowVideo(String name)
	{
		System.out.println("Android ShowVideo 111111");
		if (activity!=null)
		{
			Log.i("","name="+name);
			videoView = new VideoView(activity);
			videoView.setOnFinishListener(this);
	        viewgroup = (ViewGroup) activity.getWindow().getDecorView();
			
			try {
				// If the asset cannot be opened, the exception is only printed and the empty video
				// view is still added.
				AssetFileDescriptor afd = activity.getAssets().openFd(name);
				videoView.setVideo(afd);
		    }catch (IOException e) {
		    	e.printStackTrace();
		    }
		    
		    viewgroup.addView(videoView);
		    videoView.setZOrderMediaOverlay(true); 
		    
		    //添加跳过按钮
		    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The skip layout is inflated without a parent and added after the video view, so it
			// is drawn above the video.
			layout = inflater.inflate(R.layout.video, null);
			viewgroup.addView(layout);
			
			skipbtn =layout.findViewById(R.id.skipbutton);
			skipbtn.setOnClickListener(listener);
			
			//为按钮设置布局
			int width = activity.getWindowManager().getDefaultDisplay().getWidth();
			int height = activity.getWindowManager().getDefaultDisplay().getHeight();
			System.out.println( "width: " +width+ "height: "+ height);
		    // The cast requires the skip button's parent in R.layout.video to be a LinearLayout;
		    // any other parent throws ClassCastException.
		    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) skipbtn.getLayoutParams();
		    // A left margin of five sixths of the screen width pushes the button toward the right
		    // edge; a 1200-pixel-wide display gives a margin of 1000.
		    params.setMargins(width*5/6,10, 0,0);
		    skipbtn.setLayoutParams(params); 
		}
	}
	
	public static void playVideo(final String name)
	{
		System.out.println("Android playVideo 111111");
		if (activity != null){
			System.out.println("Android playVideo 22222");
			// Views must be created on the UI thread, so the work is posted there; name is final
			// so the Runnable can capture it.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					System.out.println("Android playVideo 333333");
					PlayVideo.shareInstance().ShowVideo(name);
				}
			});
		}
	}
	
	public static boolean isVideoFinished(){
		return PlayVideo.shareInstance().isvideofinished;
	}
	
	/**
	 * This only works while a video is showing. videoView is null before ShowVideo and again after
	 * onVideoFinish.
	 */
	public static void skipVideo(){
		shareInstance().videoView.stop();
	}
	
	@Override
	public void onVideoFinish() {
		//在这里将播放器移除，还有移除控件
		viewgroup.removeView(videoView);
		viewgroup.removeView(layout);
		videoView = null;
		layout = null;
		
		isvideofinished=true;
		System.out.println("Android onVideoFinish");
		
		// The message sent looks like
		// {"message_type":"appGameMsg","funcType":"video_finish","error_code":0}, and error_code
		// is always 0.
		JSONObject json = new JSONObject();
	    try {
			json.put(DispatcherConfig.MESSAGE_TYPE_KEY, "appGameMsg");
			json.put("funcType", "video_finish");
			json.put("error_code", 0);
            Dispatcher.sendMessageToScript(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private View.OnClickListener listener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			System.out.println("Android listener");
			switch(view.getId())
			{
				case R.id.skipbutton:
					System.out.println("Android listener->skipbutton");
					skipVideo();
					break;
			}
		}
	};
	
	/**
	 * The activity is static, so one call serves every later playVideo; it must come before them.
	 */
	public static void SetActivity(ShenMoJiYuan ptActivity){
		PlayVideo.activity = ptActivity;
	}
}
