/*
 * Holds game credentials and the function names that PlatformYYG matches against messages coming
 * from script. It also holds the names for messages sent back to script.
 */
package org.welvavan;

public class Constant {
	// 游戏参数
	public static final String GameId = "YOUR_GAME_ID";
	
	// AppKey/App_Secret属于极为敏感信息，注意妥善保存！
	public static final String App_Secret ="YOUR_APP_SECRET";
	public static final String AppKey = "YOUR_APP_KEY";
	
	/**
	 * Each receive value is compared with the function_type field in PlatformYYG.syncMessage to
	 * choose a handler.
	 */
	static final String receive_func_login = "login";
	static final String receive_func_pay = "pay";
	static final String receive_func_quit = "quit";
	
	static final String receive_login_out = "login_out";
	static final String receive_change_account = "change_account";
	
	static final String receive_pay_video = "pay_video";
	
	static final String receive_init_role = "init_role";
	static final String receive_create_role = "create_role";
	static final String receive_level_change = "lv_change";
	
	
	/**
	 * Same value as the funcType that PlayVideo sends when a video ends.
	 */
	static final String send_script_func_video_finish = "video_finish";
	
	
	
	//需要传给script的调用类型

	static final String send_script_func_login = "login";
	static final String send_script_func_re_login = "re_login";
	static final String send_script_func_toast = "toast";
	static final String send_script_func_change_account = "change_account";

	

}
