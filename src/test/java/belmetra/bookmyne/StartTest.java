/*
 * Starts the main activity through the AppTest harness and checks what each start path does: the
 * URL the web view is asked to load, the splash and error dialogs, permission requests, moving to
 * the background, intents started by the file opener, and history clearing. Some tests first
 * replay the plugin calls the web app would send, then call start() again in the same test to see
 * what the first run saved.
 */
package belmetra.bookmyne;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import belmetra.bookmyne.Activities.MainActivity;

public class StartTest extends AppTest {
    /**
     * The listing that saveListing receives; the next start is expected to load its applicationUrl
     * with "/app.html#home" appended.
     */
    private static final String LISTING = "{\"key\":7,\"institution\":\"Lakeside\",\"cureRegion\":\"US\",\"name\":\"Lakeside Library\","
            + "\"latitude\":41.9,\"longitude\":-87.6,\"applicationUrl\":\"https://library-app.example/lakeside\"}";

    @Test
    public void freshInstallLoadsTheDefaultUrlBehindTheSplash() {
        start();
        // With nothing saved yet, the default mobile page is loaded.
        assertEquals("https://library-app.example/mobile/app.html#home", loadedUrl());
        // The splash dialog is still showing over the loading page.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Bridge access is checked for the page URL without its fragment.
        assertTrue(appView.getPluginManager().shouldAllowBridgeAccess("https://library-app.example/mobile/app.html"));
    }

    @Test
    public void nextStartLoadsTheLastAccessedListing() throws Exception {
        start();
        // Migration runs first and the listing is saved second, with null as saveListing's first
        // argument; neither reply is checked.
        exec("BookMyneMigrator", "migrate", "[\"4\"]");
        exec("ListingControl", "saveListing", "[null," + LISTING + "]");
        pageFinished();
        // A second start in the same test picks up the saved listing, giving its applicationUrl
        // plus "/app.html#home".
        start();
        assertEquals("https://library-app.example/lakeside/app.html#home", loadedUrl());
    }

    @Test
    public void withoutPermissionsTheAppAsksAndLoadsOnlyOnceGranted() {
        MainActivity activity = start(null);
        // The app requests write before read, in that order.
        assertArrayEquals(new String[]{WRITE, READ}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(loadedUrl());
        int denied = PackageManager.PERMISSION_DENIED, granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(0, new String[]{WRITE, READ}, new int[]{denied, denied});
        // A denial loads nothing.
        assertNull(loadedUrl());
        activity.onRequestPermissionsResult(0, new String[]{WRITE, READ}, new int[]{granted, granted});
        // Granting both permissions loads the default page.
        assertEquals("https://library-app.example/mobile/app.html#home", loadedUrl());
    }

    @Test
    public void loadErrorShowsTheErrorDialog() {
        // Code -2 with its description and the failing URL; the web view is destroyed and an alert
        // replaces it.
        start().onReceivedError(-2, "net::ERR_NAME_NOT_RESOLVED", "https://library-app.example/mobile/app.html#home");
        assertTrue(shadowOf(webView).wasDestroyCalled());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle());
        assertEquals("The library app could not be loaded. Check your connection and try again.", shadowOf(dialog).getMessage());
        assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    @Test
    public void startInBackgroundMovesTheTaskBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("cdvStartInBackground", true);
        // With the cdvStartInBackground extra and both permissions granted, the task is moved
        // back.
        assertTrue(shadowOf(start(intent, READ, WRITE)).isTaskMovedToBack());
    }

    @Test
    public void fileOpenerViewsWithTheTypeOfTheExtensionOrNamesTheExtensionNoAppOpens() throws Exception {
        ComponentName reader = new ComponentName("org.example.reader", "org.example.reader.PdfActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("application/pdf");
        // A reader activity with a VIEW filter for application/pdf is registered so that a PDF
        // intent can be resolved.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(reader);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(reader, filter);
        start();

        assertTrue(exec("FileOpener", "openFile", "[\"file:///sdcard/Books/report.pdf\"]"));
        // The reply echoes the argument array, with slashes escaped as \/ in the JSON text.
        assertEquals("[\"file:\\/\\/\\/sdcard\\/Books\\/report.pdf\"]", reply().getMessage());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The MIME type comes from the .pdf extension.
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.parse("file:///sdcard/Books/report.pdf"), view.getData());

        exec("FileOpener", "openFile", "[\"file:///sdcard/Books/moby.epub\"]");
        PluginResult error = reply();
        assertEquals(PluginResult.Status.ERROR.ordinal(), error.getStatus());
        // No activity handles .epub, so the error names the extension in upper case: "epub" gives
        // "EPUB".
        assertEquals("{\"code\":\"Error.StartIntent\",\"data\":\"EPUB\"}", error.getMessage());
    }

    @Test
    public void historyIsClearedOnceOnThePageFinishedAfterClearHistory() {
        start();
        shadowOf(webView).pushEntryToHistory("https://library-app.example/mobile/app.html#catalog");
        pageFinished();
        // The first page finished after start clears the pushed entry, leaving 0.
        assertEquals(0, webView.copyBackForwardList().getSize());
        shadowOf(webView).pushEntryToHistory("https://library-app.example/mobile/app.html#catalog");
        pageFinished();
        // A second entry survives the next page finished, leaving 1, so the clearing happens only
        // once.
        assertEquals(1, webView.copyBackForwardList().getSize());
    }
}
