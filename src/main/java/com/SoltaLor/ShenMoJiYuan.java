/*
 * Hosts a Cocos2d-x game screen and links it to a platform SDK and to script events. Native
 * libraries load when the class is first used. onCreate records the package-based storage name and
 * the launch source, then wires the layout's GL surface view to its text field. It then starts the
 * platform SDK and registers a handler that installs an APK when a script sends its path.
 * Lifecycle callbacks pass on to the GL view and to the object from PlatformFactory.getPlatform().
 */
package com.SoltaLor;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.quaronia.gyapp.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.PlayVideo;
import org.brisarex.CommonHelpers;
import org.brisarex.Dispatcher;
import org.brisarex.DispatcherConfig;
import org.brisarex.DispatcherHandler;
import org.json.JSONException;
import org.json.JSONObject;
import org.welvavan.PlatformFactory;

public class ShenMoJiYuan extends Cocos2dxActivity{
	/**
	 * Set in onCreate from the launch intent's "app_start_source" int extra. If the extras have no
	 * such key, Bundle.getInt gives 0. If there are no extras at all, the previous value stays.
	 */
	public static int appStartSource = 0;
	public static boolean mtaDebugMode=false; 
	
	private GLSurfaceView mGLView;

	static {
		// These load once, in the order listed, when the class is initialized, which is before
		// onCreate makes any native call. A library that cannot be found throws
		// UnsatisfiedLinkError at that point.
		System.loadLibrary("cocosdenshion");
		System.loadLibrary("lua");
		System.loadLibrary("game");
		System.loadLibrary("NativeRQD");
	}
	
	//安装APK监听器
	InstallAPKListener mInstallListener=null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        String packageName = getApplication().getPackageName();
        super.setPackageName(packageName);
        // For example, package "a.b" gives the storage name "a.b_sgjlsdcard".
        String storageName = packageName + "_sgjlsdcard";
        setStorageName(storageName);
        
        Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			appStartSource = bundle.getInt("app_start_source");
		}
        
        mGLView = new LuaGLSurfaceView(this);
        setContentView(mGLView);
       
        
        Cocos2dxEditText  et= new  Cocos2dxEditText(this);
        ((Cocos2dxGLSurfaceView)mGLView).setTextField(et);
        
        // The layout replaces the view set above, and mGLView is reassigned to the layout's
        // surface view. The onPause, onResume and onDestroy calls therefore act on the view that
        // is shown.
        setContentView(R.layout.test_demo);
        mGLView = findViewById(R.id.test_demo_gl_surfaceview);
  
        ((Cocos2dxGLSurfaceView)mGLView).setTextField(findViewById(R.id.textField));

        startService();
        
        // Any exception from SDK setup is printed and swallowed, so creation still goes on.
        try {
        	PlatformFactory.getPlatform().initSDK(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

        Log.d("fulltimeninja","onCreate");
        
        // 初始化安装APK接口
        mInstallListener=new InstallAPKListener();
        mInstallListener.mContext=this;
        // The handler keeps this activity as the Context it passes to installAPK.
        Dispatcher.addEventListenr(DispatcherConfig.installAPK, mInstallListener);

        PlayVideo.shareInstance(); 
        PlayVideo.SetActivity(this);
    }

	protected void onStart() {
		Log.d("fulltimeninja","onStart");
		super.onStart();
	}
	protected void onStop() {
		Log.d("fulltimeninja","onStop");
		super.onStop();
		
		PlatformFactory.getPlatform().onStop();
	}
	protected void onKill() {
		Log.d("fulltimeninja","onKill");
	}
    @Override
    protected void onPause() {
        super.onPause();
        // A GLSurfaceView has to be paused and resumed along with its activity so that its render
        // thread stops while the activity is hidden.
        mGLView.onPause();
        
        PlatformFactory.getPlatform().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
        
        PlatformFactory.getPlatform().onResume();
    }

    @Override
	public void destroy() {
		
	}
    
	protected void onDestroy() {
		
		((Cocos2dxGLSurfaceView)mGLView).onDestroy();
		
		Log.d("fulltimeninja","onDestroy");
		
		super.onDestroy();
		
		stopService();
		
    	PlatformFactory.getPlatform().onDestroy();
	}

	protected void onNewIntent(Intent intent) {
		Log.d("fulltimeninja","MainActivity onNewIntent");
		super.onNewIntent(intent);
		
    	PlatformFactory.getPlatform().onNewIntent(intent);
	}

	/**
	 * Results go only to the platform object.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	PlatformFactory.getPlatform().onActivityResult(requestCode, resultCode, data);
	}
    
    public void startService(){
    }
    
    public void stopService(){
    }
    
    private void initMTAConfig(boolean isDebugMode) {
        // init mta config
    	Log.d("fulltimeninja","isDebugMode:" + isDebugMode);
    	// Method tracing, to a trace named "MTA", and the toast both happen only in debug mode.
    	if(isDebugMode){
    		Debug.startMethodTracing("MTA");
    		showToast("mta Debug mode",this);
    	}
    }
	
	/**
	 * 显示消息框
	 * ShenMoJiYuan.showToast(text,ShenMoJiYuan.this);
	 * */
    public static void showToast(final String toast, final Context context)
    {
         // A Toast needs a Looper thread, so each call posts it to the main thread's Looper.
         new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                      Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
                }
          });
    }
    
    public static boolean payAlipay(String orderInfo){
    	
    	// Returns false for any orderInfo.
    	return false;
    }
    
    public static boolean isExistAlipay(){
    
    	return false;
    }

    private class InstallAPKListener implements DispatcherHandler.IScriptEventListener
    {
    	public Context mContext = null;
    	
		@Override
		public void onMessage(String func_name, JSONObject json) 
		{
			try 
			{
				// A message with no "path" string makes getString throw JSONException. The
				// exception is printed and no install takes place.
				String apkPath = json.getString("path");
				CommonHelpers.installAPK(mContext, apkPath);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}			
		}    	
    }
}
