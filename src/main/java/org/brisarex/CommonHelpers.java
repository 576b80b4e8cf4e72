/*
 * A single helper that hands an APK on local storage to the system installer.
 */
package org.brisarex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class CommonHelpers {
	/**
	 * Starts the system installer on the APK file at apkPath.
	 */
	public static void installAPK(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Uses a file: URI built from the path, and the package-archive MIME type makes the
		// installer handle it.
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// Needed because context may not be an activity, and starting an activity from outside one
		// requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
