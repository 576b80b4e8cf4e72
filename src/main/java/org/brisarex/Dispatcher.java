/*
 * Routes JSON messages from the Lua script to Java handlers kept in two static maps, which
 * addEventListenr and addInfoCollector fill in advance. A message is first matched by its
 * message_type against the collectors, which return an answer at once. Failing that, its
 * function_type picks a listener, which returns nothing. Java talks back through
 * Cocos2dxLuaJavaBridge to the script's receiveMessageFromJava.
 */
package org.brisarex;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The bridge between the script and Java: the script hands each message to
 * receiveMessageFromScript, and Java answers through sendMessageToScript.
 */
public class Dispatcher {
	private static final String TAG = "Dispatcher";

	// The script's global function that takes Java's messages.
	private static final String SCRIPT_FUNCTION = "receiveMessageFromJava";

	/**
	 * Registering under an existing key replaces the earlier handler.
	 */
	private static Map<String, DispatcherHandler.IScriptEventListener> eventListeners = new HashMap<>();
	private static Map<String, DispatcherHandler.IScriptInfoCollector> infoCollectors = new HashMap<>();

	public static void addEventListenr(String funcName, DispatcherHandler.IScriptEventListener listener) {
		eventListeners.put(funcName, listener);
	}

	public static void addInfoCollector(String messageType, DispatcherHandler.IScriptInfoCollector collector) {
		infoCollectors.put(messageType, collector);
	}

	public static void sendMessageToScript(String json) {
		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(SCRIPT_FUNCTION, json);
	}

	/**
	 * The collector registered for the message's message_type answers it; otherwise the listener
	 * registered for its function_type gets it, and the answer is "". Bad JSON is answered "".
	 */
	public static String receiveMessageFromScript(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// optString yields "" for a missing key, so a message without message_type looks up
			// the "" key, and a collector registered there would answer every such message.
			String messageType = jsonObject.optString(DispatcherConfig.MESSAGE_TYPE_KEY);
			DispatcherHandler.IScriptInfoCollector collector = infoCollectors.get(messageType);
			if (collector != null) {
				// A matching collector ends the routing, so the listener for function_type is not
				// called even if one exists.
				return collector.syncMessage(messageType, jsonObject);
			}
			String funcName = jsonObject.optString(DispatcherConfig.FUNCTION_TYPE_KEY);
			DispatcherHandler.IScriptEventListener listener = eventListeners.get(funcName);
			if (listener != null) {
				listener.onMessage(funcName, jsonObject);
			}
		} catch (JSONException e) {
			Log.e(TAG, "bad message from script: " + json, e);
		}
		// Listeners, unknown types and bad JSON all answer "", so the script cannot tell them
		// apart by the return value.
		return "";
	}
}
