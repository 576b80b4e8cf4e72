/*
 * Drives the game activity under Robolectric by pushing messages in through
 * Dispatcher.receiveMessageFromScript, as the script would send them. Each message is followed by
 * a run of the main looper so that work the listener posted can finish. The test then reads back
 * the next activity the game started. The pay tests check two things: a complete platform pay
 * message opens TwoActivity with the order's fields, and a message with any field missing starts
 * nothing. installAPK is checked the same way, and the remaining tests cover the layout, the
 * lifecycle and the toast helper.
 */
package com.SoltaLor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.quaronia.gyapp.R;

import org.brisarex.Dispatcher;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShenMoJiYuanTest {
    /**
     * Holds every key the pay path reads, each once, so a broken variant can be made by renaming a
     * single key with String.replace.
     */
    private static final String PAY = "{\"message_type\":\"platform\",\"function_type\":\"pay\",\"money\":\"6\","
            + "\"serverId\":\"3\",\"account\":\"abc\",\"roleName\":\"r\",\"productId\":\"p\",\"itemName\":\"i\","
            + "\"itemIndex\":\"1\",\"extData\":\"x\"}";

    private ActivityController<ShenMoJiYuan> controller;
    private ShenMoJiYuan activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(ShenMoJiYuan.class).setup();
        activity = controller.get();
    }

    /**
     * Every message sent here must get an empty reply. Idling the looper lets posted work start
     * its activity before the queue is read. getNextStartedActivity takes the intent off the queue
     * and gives null when nothing was started.
     */
    private Intent send(String json) {
        assertEquals("", Dispatcher.receiveMessageFromScript(json));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsTheGameLayoutAndRunsTheLifecycle() {
        assertTrue(activity.findViewById(R.id.textField) instanceof Cocos2dxEditText);
        assertTrue(activity.findViewById(R.id.test_demo_gl_surfaceview) instanceof Cocos2dxGLSurfaceView);
        // newIntent, onActivityResult and the lifecycle calls that follow are checked only for not
        // throwing; nothing about them is asserted.
        controller.newIntent(new Intent());
        activity.onActivityResult(1, 0, null);
        controller.pause().resume().pause().stop().destroy();
    }

    @Test
    public void payMessageStartsThePayPageWithTheOrder() {
        Intent intent = send(PAY);
        assertEquals(TwoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("abc", intent.getStringExtra("username"));
        assertEquals("6", intent.getStringExtra("fee"));
        assertEquals("3", intent.getStringExtra("serverId"));
        // The remark joins serverId, account and money with pipes and ends in NAME, which is
        // neither the roleName r nor the itemName i that were sent.
        assertEquals("3|abc|6|NAME", intent.getStringExtra("remark"));
    }

    @Test
    public void payWithAMissingFieldStartsNothing() {
        // Renaming extData to other leaves every other pay field in place, so this one missing key
        // is enough to block the pay page. The init_role message and the bare platform message
        // start nothing either.
        assertNull(send(PAY.replace("\"extData\"", "\"other\"")));
        assertNull(send("{\"message_type\":\"platform\",\"function_type\":\"init_role\",\"serverId\":\"3\"}"));
        assertNull(send("{\"message_type\":\"platform\"}"));
    }

    @Test
    public void installApkStartsTheInstallerOnlyWithAPath() {
        Intent intent = send("{\"function_type\":\"installAPK\",\"path\":\"/sdcard/game.apk\"}");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("file:///sdcard/game.apk"), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertNull(send("{\"function_type\":\"installAPK\"}"));
    }

    @Test
    public void showToastShowsTheText() {
        ShenMoJiYuan.showToast("hello", activity);
        // Idling lets any work that showToast posted to the main thread run before the latest
        // toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
