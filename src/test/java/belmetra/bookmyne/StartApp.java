package belmetra.bookmyne;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.WebView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import belmetra.bookmyne.Activities.MainActivity;
import libraryapp.LibraryAppServer;

/**
 * Starts the app in Robolectric as Android does, then hands it the calls of the file named by the
 * system property "calls" as the web app sends them through cordova.exec, one a line:
 * feature name, action and a JSON array of arguments. It prints each reply and every URL the web
 * view is asked to load. Not a test; run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        LibraryAppServer.start();
        // The user taps Allow on both storage permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        WebView webView = (WebView) appView.getView();
        String url = pageLoaded(webView, null);

        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] call = line.trim().split("\\s+", 3);
            if (call.length < 2) {
                continue;
            }
            System.out.println("> " + line.trim());
            final BlockingQueue<PluginResult> replies = new LinkedBlockingQueue<PluginResult>();
            CallbackContext callback = new CallbackContext("StartApp", appView) {
                @Override
                public void sendPluginResult(PluginResult result) {
                    replies.add(result);
                }
            };
            // As PluginManager.exec does: an unknown feature or an action the plugin does not
            // handle is answered for it.
            CordovaPlugin plugin = appView.getPluginManager().getPlugin(call[0]);
            if (plugin == null) {
                replies.add(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            } else if (!plugin.execute(call[1], call.length > 2 ? call[2] : "[]", callback) && replies.isEmpty()) {
                replies.add(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
            // Replies sent from Cordova's thread pool come later.
            PluginResult reply = replies.poll(5, TimeUnit.SECONDS);
            System.out.println(reply == null ? "  no reply"
                    : "  " + PluginResult.Status.values()[reply.getStatus()] + " " + reply.getMessage());
            url = pageLoaded(webView, url);
        }
    }

    /** Prints the URL the web view was asked to load if it changed, and lets the page finish. */
    private String pageLoaded(WebView webView, String previousUrl) {
        String url = shadowOf(webView).getLastLoadedUrl();
        if (url != null && !url.equals(previousUrl)) {
            System.out.println("Web view loads " + url);
            shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        }
        return url;
    }
}
