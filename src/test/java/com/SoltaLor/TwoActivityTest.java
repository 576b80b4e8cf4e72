/*
 * Starts TwoActivity with the four order extras that the game's pay message produces. It then
 * checks that the activity's WebView loads the local pay page, carrying each extra as a query
 * parameter of the same name.
 */
package com.SoltaLor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.quaronia.gyapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TwoActivityTest {
    @Test
    public void loadsThePayPageWithTheOrder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwoActivity.class)
                .putExtra("username", "abc").putExtra("fee", "6")
                .putExtra("serverId", "3").putExtra("remark", "3|abc|6|NAME");
        TwoActivity activity = Robolectric.buildActivity(TwoActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        Uri loaded = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        // Clearing the query checks the page apart from its parameters. The parameters are then
        // read one by one, so their order doesn't matter and the pipes in the remark come back
        // decoded.
        assertEquals("http://127.0.0.1:8080/pay", loaded.buildUpon().clearQuery().build().toString());
        assertEquals("abc", loaded.getQueryParameter("username"));
        assertEquals("6", loaded.getQueryParameter("fee"));
        assertEquals("3", loaded.getQueryParameter("serverId"));
        assertEquals("3|abc|6|NAME", loaded.getQueryParameter("remark"));
    }
}
