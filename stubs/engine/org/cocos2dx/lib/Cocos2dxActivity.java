package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the game engine's activity: the engine is not rebuilt. It keeps the package and
 * storage names that the game gives it.
 */
public class Cocos2dxActivity extends Activity {
	private String packageName;
	private String storageName;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setStorageName(String storageName) {
		this.storageName = storageName;
	}

	public void destroy() {
	}
}
