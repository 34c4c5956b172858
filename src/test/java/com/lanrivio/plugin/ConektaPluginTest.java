/*
 * Calls the plugin's generaToken action on the plugin instance that a real launch of the app
 * registered, with the stub Token standing in for the payment service. A Recorder callback keeps
 * every PluginResult in the order it was sent. Each call is expected to give an immediate kept
 * NO_RESULT first. Running the main looper then delivers the stub's posted reply as a second
 * result: OK with a token, or ERROR with an error object.
 */
package com.lanrivio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrivio.slap.MainActivityTest;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConektaPluginTest {

    /** Records what the plugin sends back to the page. */
    static class Recorder extends CallbackContext {
        /**
         * Index 0 holds the immediate answer and index 1 the later token reply.
         */
        final List<PluginResult> results = new ArrayList<>();

        Recorder() {
            // There is no web view; sendPluginResult below is overridden, so results go to the
            // list instead of a page.
            super("ConektaPlugin1", null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }
    }

    private ConektaPlugin plugin;
    private final Recorder callback = new Recorder();
    /**
     * Two years past the current year keeps the expiry in the future on any run date, since the
     * stub rejects a card whose year*12+month is before today's.
     */
    private final String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 2);

    @Before
    public void startApp() throws Exception {
        // The plugin is taken from the launched app's plugin manager, so it has been initialized
        // as it would be in the app.
        plugin = (ConektaPlugin) ((CordovaWebViewEngine.EngineView) MainActivityTest.launch())
                .getCordovaWebView().getPluginManager().getPlugin("ConektaPlugin");
    }

    private JSONObject generaToken(String number) throws Exception {
        // Six string arguments. The five-argument case below expects a JSONException, so the
        // action reads all six.
        JSONArray args = new JSONArray(new String[] {"Ana Lopez", number, "123", "12", year, "key_test"});
        assertTrue(plugin.execute("generaToken", args, callback));
        // The immediate NO_RESULT with keepCallback set leaves the page's callback open for the
        // reply that comes later.
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), callback.results.get(0).getStatus());
        assertTrue(callback.results.get(0).getKeepCallback());
        // Runs the Runnable that the stub Token.create posted to the main looper, which sends the
        // second result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, callback.results.size());
        return new JSONObject(callback.results.get(1).getStrMessage());
    }

    @Test
    public void goodCardGivesToken() throws Exception {
        JSONObject token = generaToken("4242424242424242");

        assertEquals(PluginResult.Status.OK.ordinal(), callback.results.get(1).getStatus());
        assertEquals("token", token.getString("object"));
        assertTrue(token.getString("id").startsWith("tok_"));
    }

    @Test
    public void cardFailingLuhnGivesErrorJson() throws Exception {
        // Luhn doubles every second digit from the right: for ...4242 the eight 4s become 8s,
        // giving 8*8+8*2=80, a multiple of 10. Ending in 1 instead gives 79, so the number is
        // rejected under param card[number].
        JSONObject error = generaToken("4242424242424241");

        assertEquals(PluginResult.Status.ERROR.ordinal(), callback.results.get(1).getStatus());
        assertEquals("error", error.getString("object"));
        assertEquals("card[number]", error.getString("param"));
    }

    @Test
    public void otherActionOrMissingArgumentSendsNothing() throws Exception {
        // An unknown action is expected to return false and send no result.
        assertFalse(plugin.execute("pagar", new JSONArray(), callback));
        try {
            // With only five arguments the JSONException is expected before anything is sent, so
            // the callback list stays empty.
            plugin.execute("generaToken", new JSONArray(new String[] {"Ana", "4242424242424242", "123", "12", year}),
                    callback);
            fail("five arguments must throw");
        } catch (JSONException expected) {
        }
        assertTrue(callback.results.isEmpty());
    }
}
