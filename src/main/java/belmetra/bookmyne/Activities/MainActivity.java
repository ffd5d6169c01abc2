/*
 * Starts the Cordova host for the library web app. Automatic database upgrades run first, then the
 * splash screen is shown. The web app loads straight away only if both storage permissions are
 * already held; otherwise it waits for the permission result. startApp picks the URL of the last
 * used listing (or ListingService's default), records it as the current URL, clears navigation
 * history and loads it with the home fragment appended. onReceivedError tears down the web view
 * and shows an error dialog instead.
 */
package belmetra.bookmyne.Activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebView;

import belmetra.bookmyne.R;
import belmetra.bookmyne.biz.svc.ListingService;
import belmetra.bookmyne.biz.svc.UpgradeService;
import belmetra.bookmyne.plugins.clearnavigationhistory.ClearNavigationHistoryPlugin;

public class MainActivity extends CordovaActivity
{
    private static final String URL_ENDING                      = "/app.html#home";
    private static final int    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 0;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate and init, so cache deletion and schema changes finish before
        // any web view exists, which is also why no web view is passed.
        new UpgradeService(this, null).performAutomaticUpdates();

        super.onCreate(savedInstanceState);

        init();

        // Needs appView, so it must come after init.
        showSplashScreen();

        preferences.set("errorUrl", "file:///android_asset/www/error.html");

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }

        final String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
        // Both read and write must already be granted to start at once; otherwise startApp is
        // deferred to onRequestPermissionsResult.
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startApp();
        } else {
            ActivityCompat.requestPermissions(this, permissions, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }
    }

    private void startApp() {
        // Prepare listing service
        ListingService listingSvc = new ListingService(this, appView);

        // With no last accessed listing, or no listing table yet, this yields the default URL.
        String url = listingSvc.getListingURL(listingSvc.getLastUsedListing());
        // Recording the URL lets later ListingService.changeURL calls skip reloading the same
        // address.
        listingSvc.setCurrentURL(url);
        appView.getPluginManager().postMessage(ClearNavigationHistoryPlugin.CLEAR_HISTORY, null);
        new ConfigXmlParser().parse(this);

        // Load start url.
        loadUrl(url + URL_ENDING);
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl)
    {
        // Display cached error page
        ((SystemWebView) appView.getView()).destroy();
        // Passing true makes closing the dialog finish the activity.
        displayError (getString(R.string.error), getString(R.string.app_load_error), getString(R.string.close), true);
    }

    private void showSplashScreen() {
        appView.getPreferences().set("SplashDrawableId", R.drawable.splash);
        appView.getPluginManager().postMessage("splashscreen", "show");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // Only the first result is checked, which is the write permission given the order
                // of the array requested in onCreate; an empty result or a denial leaves the app
                // unloaded.
                if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted, start the app
                    startApp();
                }
                return;
            }
        }
    }
}
