/*
 * Holds the two callback kinds that Dispatcher routes script messages to.
 */
package org.brisarex;

import org.json.JSONObject;

public class DispatcherHandler {
	/**
	 * Gets the script's events, registered by function_type with Dispatcher.addEventListenr.
	 */
	public interface IScriptEventListener {
		void onMessage(String func_name, JSONObject json);
	}

	/**
	 * Answers the script's messages, registered by message_type with Dispatcher.addInfoCollector.
	 */
	public interface IScriptInfoCollector {
		/**
		 * key is the message_type that matched, and the returned string goes back to the script as
		 * the call's answer.
		 */
		String syncMessage(String key, JSONObject jsonObject);
	}
}
