/*
 * Launches whatever activity the manifest names as launcher, through Robolectric's full activity
 * lifecycle, and returns its Cordova WebView. The other tests reuse this to reach the plugin
 * manager. The test checks that the launch page is the bundled index.html and that ConektaPlugin
 * is registered under its name.
 */
package com.lanrivio.slap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.lanrivio.plugin.ConektaPlugin;

import org.apache.cordova.CordovaWebViewEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does; run alone, it is the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the manifest's launcher activity and hands back its Cordova WebView. */
    public static WebView launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The intent is taken from the manifest rather than naming MainActivity, so the test
        // follows whichever activity the manifest marks as launcher.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so onCreate has called loadUrl before the looper
        // is drained.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Drains the main looper so work that the launch posted has run before the view is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("title: " + activity.getTitle());
        return activity.findViewById(100);
    }

    @Test
    public void launcherLoadsTheLaunchPageWithThePluginRegistered() throws Exception {
        WebView webView = launch();
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println("url: " + url);

        // The expected URL is the file under the app's asset www folder that launchUrl points to.
        assertEquals("file:///android_asset/www/index.html", url);
        assertTrue(((CordovaWebViewEngine.EngineView) webView).getCordovaWebView().getPluginManager()
                .getPlugin("ConektaPlugin") instanceof ConektaPlugin);
    }
}
