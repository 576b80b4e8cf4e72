/*
 * Hooks a platform implements so the game's activity can start it and pass on lifecycle calls and
 * activity results. Unlike the other hooks, onActivityResult returns an int.
 */
package org.welvavan;

import android.app.Activity;
import android.content.Intent;

/**
 * The platform that the game's activity hands its start and lifecycle to.
 */
public interface PlatformInterface {
	void initSDK(Activity context);

	void onPause();

	void onResume();

	void onStop();

	void onDestroy();

	void onNewIntent(Intent intent);

	int onActivityResult(int requestCode, int resultCode, Intent data);
}
