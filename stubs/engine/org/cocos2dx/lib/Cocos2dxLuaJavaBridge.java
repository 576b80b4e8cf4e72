package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game engine's script side: the script engine is not rebuilt. It keeps each
 * message that Java hands to the script, for the start and the tests to read.
 */
public class Cocos2dxLuaJavaBridge {
	private static final List<String> messages = new ArrayList<>();

	/**
	 * Ignores functionName and returns 0, where the engine calls that Lua global.
	 */
	public static int callLuaGlobalFunctionWithString(String functionName, String value) {
		synchronized (messages) {
			messages.add(value);
		}
		return 0;
	}

	public static List<String> takeMessages() {
		synchronized (messages) {
			List<String> taken = new ArrayList<>(messages);
			messages.clear();
			return taken;
		}
	}
}
