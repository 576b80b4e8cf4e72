/*
 * Plays a video over the game activity through PlayVideo and checks both ways the overlay ends.
 * playVideo's views appear only after the main looper is idled: a VideoView and a skip button in
 * the window's decor view. Pressing skip or reaching the video's end removes both and sends the
 * script one video_finish message through Cocos2dxLuaJavaBridge. That queue is drained before
 * play, so only this message is counted.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.SoltaLor.ShenMoJiYuan;
import com.quaronia.gyapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {
    /**
     * Compared as a whole string, so the key order and spacing must match exactly.
     */
    private static final String FINISHED = "{\"message_type\":\"appGameMsg\",\"funcType\":\"video_finish\",\"error_code\":0}";

    private ShenMoJiYuan activity;
    private ViewGroup decor;

    @Before
    public void play() {
        activity = Robolectric.buildActivity(ShenMoJiYuan.class).setup().get();
        decor = (ViewGroup) activity.getWindow().getDecorView();
        Cocos2dxLuaJavaBridge.takeMessages();
        PlayVideo.playVideo("intro.mp4");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks only at the decor view's direct children, so a VideoView nested deeper reads as null.
     */
    private VideoView videoView() {
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof VideoView) {
                return (VideoView) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void skipRemovesTheOverlayAndTellsTheScript() {
        assertNotNull(videoView());
        View skip = decor.findViewById(R.id.skipbutton);
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        // The skip button's left margin is five sixths of the display width in integer division; a
        // 480-wide display gives 400.
        assertEquals(width * 5 / 6, ((LinearLayout.LayoutParams) skip.getLayoutParams()).leftMargin);

        skip.performClick();

        assertNull(videoView());
        assertNull(decor.findViewById(R.id.skipbutton));
        assertTrue(PlayVideo.isVideoFinished());
        assertEquals(Collections.singletonList(FINISHED), Cocos2dxLuaJavaBridge.takeMessages());
    }

    @Test
    public void theVideosEndRemovesTheOverlayAndTellsTheScript() {
        videoView().onCompletion(null);

        assertNull(videoView());
        assertNull(decor.findViewById(R.id.skipbutton));
        assertEquals(Collections.singletonList(FINISHED), Cocos2dxLuaJavaBridge.takeMessages());
    }
}
