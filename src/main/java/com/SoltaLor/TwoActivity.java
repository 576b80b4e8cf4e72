/*
 * Builds the pay page's address once in onCreate and loads it into the layout's WebView, with
 * JavaScript turned on before loading; nothing is reloaded later.
 */
package com.SoltaLor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.quaronia.gyapp.R;

/**
 * The pay page: loads the address set as PAY_URL in the manifest's meta-data, with the order's
 * username, fee, serverId and remark as query parameters.
 */
public class TwoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two);

		WebView webView = findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);

		Intent intent = getIntent();
		try {
			// Meta-data is only filled in when GET_META_DATA is passed, so the flag is needed to
			// read PAY_URL.
			String payUrl = getPackageManager()
					.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("PAY_URL");
			// appendQueryParameter encodes each value, so a remark with spaces or & still reaches
			// the page as one parameter.
			String url = Uri.parse(payUrl).buildUpon()
					.appendQueryParameter("username", intent.getStringExtra("username"))
					.appendQueryParameter("fee", intent.getStringExtra("fee"))
					.appendQueryParameter("serverId", intent.getStringExtra("serverId"))
					.appendQueryParameter("remark", intent.getStringExtra("remark"))
					.build().toString();
			webView.loadUrl(url);
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, loadUrl is skipped and the WebView stays empty.
			e.printStackTrace();
		}
	}
}
