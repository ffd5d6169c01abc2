package belmetra.bookmyne;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebViewClient;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONException;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import belmetra.bookmyne.Activities.MainActivity;
import libraryapp.LibraryAppServer;

/**
 * Starts MainActivity as Android does and hands calls to its plugins as Cordova's bridge does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    protected static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    protected MainActivity activity;
    protected CordovaWebView appView;
    protected SystemWebView webView;
    protected final BlockingQueue<PluginResult> replies = new LinkedBlockingQueue<PluginResult>();

    @BeforeClass
    public static void startLibraryAppServer() throws Exception {
        LibraryAppServer.start();
    }

    protected MainActivity start(Intent intent, String... grantedPermissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(grantedPermissions);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        appView = ReflectionHelpers.getField(activity, "appView");
        webView = (SystemWebView) appView.getView();
        return activity;
    }

    protected MainActivity start() {
        return start(null, READ, WRITE);
    }

    protected String loadedUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The web view reports the page loaded; this also stops Cordova's load timeout. */
    protected void pageFinished() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, loadedUrl(), null);
        client.onPageFinished(webView, loadedUrl());
    }

    /** The splash dialog is a static of its plugin: a later start shows it only once it is gone. */
    @After
    public void finishLoading() {
        if (webView != null && loadedUrl() != null) {
            pageFinished();
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    /** Calls the plugin registered under the feature name, with the arguments as JSON text. */
    protected boolean exec(String service, String action, String args) throws JSONException {
        replies.clear();
        CallbackContext callback = new CallbackContext("test", appView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                replies.add(result);
            }
        };
        return appView.getPluginManager().getPlugin(service).execute(action, args, callback);
    }

    /** The next reply, waiting for one sent from Cordova's thread pool. */
    protected PluginResult reply() throws InterruptedException {
        return replies.poll(10, TimeUnit.SECONDS);
    }
}
