/*
 * Takes platform messages from script and routes them by function name. initSDK stores the
 * activity and registers this object with Dispatcher as the collector for the platform message
 * type. syncMessage then picks a handler from each message's function_type. A pay request becomes
 * an Intent that starts TwoActivity on the main thread. The role handlers only read and log
 * fields, and the lifecycle and account hooks have empty bodies.
 */
package org.welvavan;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.SoltaLor.TwoActivity;

import org.brisarex.Dispatcher;
import org.brisarex.DispatcherConfig;
import org.brisarex.DispatcherHandler;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformYYG implements DispatcherHandler.IScriptInfoCollector, PlatformInterface {
	protected Activity m_context;
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

		}
	};

	public void doFunction(String resultJson) {
		Log.i("doFunction:::", resultJson);
		
	}

	/**
	 * This must run before any payment, because payment uses m_context to start the activity.
	 */
	public void initSDK(Activity context) {
		m_context = context;
		
		Dispatcher.addInfoCollector(DispatcherConfig.MESSAGE_TYPE, this);

	}

	public void initLister() {

	}

	public void onStart() {
		
	}

	public void onResume() {
		
	}

	public void onStop() {
		
	}

	public void onDestroy() {
		
	}

	public void onNewIntent(Intent intent) {
		
	}

	public void onBackPressed() {
		
	}

	public void onPause() {

	}
	
	/**
	 * Always returns 1, whatever the arguments.
	 */
	public int onActivityResult(int requestCode, int resultCode, Intent data){
		return 1;
		
	}
	public void login(){
		
	}
	
	public void loginout(){
		
	}
	
	
	
	private void pay(JSONObject resultJson) throws JSONException{
	

		payment(resultJson);
	}
	

	
	public void payment(final JSONObject js){
		
		// Posting to the main looper lets payment be called from any thread; the JSON is read only
		// when the Runnable runs.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		final Runnable myRunnable = new Runnable() {
		  @Override
		  public void run() {
		    
		  	try {
			    String money = js.getString("money");
			    String serverId = js.getString("serverId");
			    String account = js.getString("account");
			    // These reads are kept only for their check. A missing key throws JSONException,
			    // which is caught below, so TwoActivity starts only if all eight fields exist.
			    js.getString("roleName");
			    js.getString("productId");
			    js.getString("itemName");
			    js.getString("itemIndex");
			    js.getString("extData");  
			    
			    // For serverId "s1", account "u100" and money "6", the remark becomes
			    // "s1|u100|6|NAME".
			    String remark = serverId+"|"+account+"|"+money+"|"+"NAME";
			    Intent intent = new Intent();
				intent.putExtra("username", account);  
				intent.putExtra("fee", money);
				intent.putExtra("serverId", serverId);
				intent.putExtra("remark", remark);
				intent.setClass(m_context, TwoActivity.class);  
				m_context.startActivity(intent);  
		    
			}catch(Exception e){             
				e.printStackTrace();   
			}
		  	
		  }
		};
		mainHandler.post(myRunnable); 
		
	}
	
	
	
	
	public void createRole(JSONObject resultJson){
		
		try{
			System.out.println("createRole");
			// Only roleName is read, so the one effect beyond the log line is a printed stack
			// trace when the key is missing.
			resultJson.getString("roleName");
			
		}catch(Exception e){             
			e.printStackTrace();   
		}     
		
	}
	
	public void initRole(JSONObject resultJson){
		
		try{
			String serverId  = resultJson.getString("serverId");
			System.out.println("initRole:" + serverId );
			System.out.println("after enterGameServer:");
		}catch(Exception e){             
			e.printStackTrace();   
		}  
	
	}

	
	public void lvChange(JSONObject resultJson){
		
		try{
			
			String roleNameFull  = resultJson.getString("roleName");
			// getInt accepts a number or a numeric string and throws JSONException otherwise,
			// which ends in the catch below.
			int lv = resultJson.getInt("roleLevel");
			System.out.println("lvChange:" + roleNameFull + " lv:" + lv );
			
			System.out.println("after OnRoleLevelChanged:");
		}catch(Exception e){             
			e.printStackTrace();   
		}  
	
	}
	public void changeAccount(){
		
	}
	
	public void quit(){
	}
	
	
	
	public String syncMessage(String key, JSONObject jsonObject) {

		Log.e("syncMessage", jsonObject.toString());

		try {
			// A message without function_type throws, is printed, and still returns "". A function
			// name with no match falls through with no action.
			String function = jsonObject.getString(DispatcherConfig.FUNCTION_TYPE_KEY);
			
			if (function.equals(Constant.receive_func_login)) {
				login();
			} else if(function.equals(Constant.receive_func_pay)) {
				pay(jsonObject);
			} else if (function.equals(Constant.receive_login_out)) {
				loginout();
			} else if (function.equals(Constant.receive_change_account)) {
				changeAccount();
			} else if (function.equals(Constant.receive_init_role)) {
				initRole(jsonObject);
			} else if (function.equals(Constant.receive_create_role)) {
				createRole(jsonObject);
			} else if (function.equals(Constant.receive_level_change)) {
				lvChange(jsonObject);
			} else if (function.equals(Constant.receive_func_quit)) {
				quit();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Always returns an empty string, whether or not a handler ran.
		return "";
	}
	
	

	
}
