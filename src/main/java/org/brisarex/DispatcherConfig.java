/*
 * String keys and values for the JSON messages that PlayVideo and PlatformYYG pass through
 * Dispatcher.
 */
package org.brisarex;

public class DispatcherConfig {
	//消息类型
	public final static String MESSAGE_TYPE = "platform";
	
	//functionType,用来区分各种消息
	public final static String FUNCTION_TYPE_KEY = "function_type";
	
	public final static String MESSAGE_TYPE_KEY = "message_type";
	public final static String installAPK = "installAPK";
	public final static String Application_appStartSource = "appStartSource";
}
