/*
 * Checks how Dispatcher routes a script message. A collector registered for the message_type
 * answers it, and the reply is the collector's return value, with listeners skipped. Otherwise the
 * listener for function_type gets the parsed JSON and the reply is empty.
 */
package org.brisarex;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DispatcherTest {
    @Test
    public void theCollectorForTheMessageTypeAnswersElseTheListenerForTheFunctionGetsIt() {
        List<String> heard = new ArrayList<>();
        Dispatcher.addInfoCollector("collected", (key, json) -> key + ":" + json.optString("function_type"));
        Dispatcher.addEventListenr("heard", (func, json) -> heard.add(func + ":" + json.optString("path")));

        // The collector joins its key and the function_type, giving collected:heard, and the heard
        // listener is not called.
        assertEquals("collected:heard",
                Dispatcher.receiveMessageFromScript("{\"message_type\":\"collected\",\"function_type\":\"heard\"}"));
        assertTrue(heard.isEmpty());
        assertEquals("", Dispatcher.receiveMessageFromScript("{\"function_type\":\"heard\",\"path\":\"p\"}"));
        assertEquals("[heard:p]", heard.toString());
        // An unknown function and text that isn't JSON both get an empty reply and reach no
        // listener.
        assertEquals("", Dispatcher.receiveMessageFromScript("{\"function_type\":\"unknown\"}"));
        assertEquals("", Dispatcher.receiveMessageFromScript("not json"));
        assertEquals("[heard:p]", heard.toString());
    }
}
