/*
 * Defers clearing the WebView's back history until a page has finished loading, driven entirely by
 * plugin messages.
 */
package belmetra.bookmyne.plugins.clearnavigationhistory;

import org.apache.cordova.CordovaPlugin;

public class ClearNavigationHistoryPlugin extends CordovaPlugin {

    public static final String CLEAR_HISTORY = "CLEAR_HISTORY";

    /**
     * Static, so the request is shared by all instances. A `CLEAR_HISTORY` message sets it, and
     * the next `onPageFinished` consumes it, so history is cleared once per request.
     */
    private static boolean shouldClearHistory = false;

    @Override
    public Object onMessage(String id, Object data) {
        if ("onPageFinished".equals(id)) {
            if(shouldClearHistory) {
                // History is cleared only after a page finishes loading, so the newly loaded page
                // remains as the current entry.
                webView.clearHistory();
                shouldClearHistory = false;
            }
        } else if (CLEAR_HISTORY.equals(id)) {
            shouldClearHistory = true;
        }

        return null;
    }
}
