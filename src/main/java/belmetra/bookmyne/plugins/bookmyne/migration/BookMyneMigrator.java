/*
 * Exposes database migration steps and the current database version to the web layer. `migrate`
 * reads a target version string from argument 0 and runs the matching `UpgradeService` step.
 * `getVersion` returns whatever the service reports as the database version.
 */
package belmetra.bookmyne.plugins.bookmyne.migration;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

import belmetra.bookmyne.biz.svc.UpgradeService;

public class BookMyneMigrator extends CordovaPlugin {

    @Override
    public boolean execute (String action, JSONArray args, CallbackContext callbackContext) {
        // Recognised targets are the strings "4", "5" and "6". Any other value returns false
        // without calling the callback.
        if ("migrate".equals(action)) {
            try {
                UpgradeService upgradeService = new UpgradeService(this.cordova.getActivity(), this.webView);
                // Argument 0 is compared as a string, so a numeric 4 passed from JavaScript still
                // matches through `getString`.
                if ("4".equals(args.getString(0))) {
                    upgradeService.upgradeTo4();
                    callbackContext.success();
                }
                else if ("5".equals(args.getString(0))) {
                    upgradeService.upgradeTo5();
                    callbackContext.success();
                }
                else if ("6".equals(args.getString(0))) {
                    // Target "6" only updates the recorded version, unlike targets 4 and 5, which
                    // call upgrade methods.
                    upgradeService.updateDBVersionTo6();
                    callbackContext.success();
                }
                else {
                    return false;
                }
            } catch (Exception e) {
                callbackContext.error(1);
            }
            return true;
        } else if ("getVersion".equals(action)) {
            // The version call needs no arguments and cannot reach the catch block above.
            UpgradeService upgradeService = new UpgradeService(this.cordova.getActivity(), this.webView);
            callbackContext.success(upgradeService.getDBVersion());
            return true;
        }
        return false;
    }
}
