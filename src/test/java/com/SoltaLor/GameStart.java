/*
 * Runs the game under Robolectric as a driver rather than a checking test. It starts the main
 * activity and feeds the script's messages to Dispatcher one per line. After each message it
 * drains the main looper, the activities started and the messages sent back to the script. Every
 * step is printed; nothing is asserted, so the test fails only if something throws.
 */
package com.SoltaLor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.quaronia.gyapp.R;

import org.brisarex.Dispatcher;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The game's start: builds ShenMoJiYuan as Android would, then hands each JSON line of the file
 * named by -Dscript to the Dispatcher as the script does, and prints what comes of it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void run() throws Exception {
        ActivityController<ShenMoJiYuan> controller = Robolectric.buildActivity(ShenMoJiYuan.class).setup();
        ShenMoJiYuan activity = controller.get();
        // The file path comes from the script system property; without it, Paths.get receives null
        // and throws.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("script> " + line);
            System.out.println("  answer: \"" + Dispatcher.receiveMessageFromScript(line) + "\"");
            // Runs the work that the message posted to the main thread, so the activities it
            // starts and the replies it sends show up below.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            // getNextStartedActivity removes each intent it returns, so the loop empties the queue
            // and the next line starts fresh.
            while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
                System.out.println("  started: " + started + " data=" + started.getData() + " extras=" + started.getExtras());
                // Only a started TwoActivity is built, so its web view's last loaded URL can be
                // shown; other intents are just printed.
                if (started.getComponent() != null && started.getComponent().getClassName().equals(TwoActivity.class.getName())) {
                    TwoActivity pay = Robolectric.buildActivity(TwoActivity.class, started).setup().get();
                    WebView webView = pay.findViewById(R.id.webview);
                    System.out.println("  pay page loads: " + shadowOf(webView).getLastLoadedUrl());
                }
            }
            for (String message : Cocos2dxLuaJavaBridge.takeMessages()) {
                System.out.println("  to script: " + message);
            }
        }
        // Runs the remaining lifecycle steps, so the activity's pause, stop and destroy code is
        // exercised too.
        controller.pause().stop().destroy();
        System.out.println("game ended");
    }
}
