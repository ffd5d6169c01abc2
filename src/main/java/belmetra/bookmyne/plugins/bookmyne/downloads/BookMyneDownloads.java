/*
 * Bridges the web layer's download requests to `DownloadService`, choosing the operation from the
 * action name. `execute` builds a fresh service on each call and dispatches to one handler. Each
 * handler except the read converts the JSON at argument index 1 to a `DownloadWs1Dto` and then to
 * a `Download` through `CoreAssembler`. It passes that to the service and reports the result back
 * through the callback.
 */
package belmetra.bookmyne.plugins.bookmyne.downloads;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import belmetra.bookmyne.CoreAssembler;
import belmetra.bookmyne.biz.svc.DownloadService;
import belmetra.bookmyne.dto.Download;
import belmetra.bookmyne.protocol.v1.DownloadWs1Dto;

public class BookMyneDownloads extends CordovaPlugin{
    DownloadService downloadService;
    /**
     * Action names must match these constants exactly, since dispatch uses `valueOf` on the raw
     * action string.
     */
    private enum ActionEnum {
        GET("GET"),PUT("PUT"),POST("POST"),DELETE("DELETE");

        private String name;

        ActionEnum(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        // A new service is created per call, bound to the current Cordova interface, so no service
        // state carries over between calls.
        downloadService = new DownloadService(cordova);
        try {
            // Mapping: GET lists, PUT creates, POST updates and DELETE removes. The payload is
            // always read from index 1, and index 0 is not read here.
            switch (ActionEnum.valueOf(action)) {
                case GET:
                    getDownloads(callbackContext);
                    break;
                case PUT:
                    createDownload(args.getJSONObject(1), callbackContext);
                    break;
                case POST:
                    updateDownload(args.getJSONObject(1), callbackContext);
                    break;
                case DELETE:
                    removeDownload(args.getJSONObject(1), callbackContext);
                    break;
                default:
                    return false;
            }
        } catch (JSONException e) {
            callbackContext.error("JSONException" + e);
        }
        return true;
    }
    private void getDownloads(CallbackContext callbackContext) throws JSONException {
        // The service's list is converted to its wire form before being sent back as the success
        // value.
        callbackContext.success(CoreAssembler.buildDownloadList(downloadService.getDownloads()));
    }
    private void createDownload(JSONObject jsonDownload, CallbackContext callbackContext) throws JSONException {
        DownloadWs1Dto downloadWs1Dto = new DownloadWs1Dto(jsonDownload);
        Download download = CoreAssembler.buildDownload(downloadWs1Dto);
        // The saved `Download` returned by the service, not the input, is converted back and
        // returned, so fields set during saving reach the caller.
        callbackContext.success(CoreAssembler.buildDownload(downloadService.saveDownload(download)));
    }
    private void updateDownload(JSONObject jsonDownload, CallbackContext callbackContext) throws JSONException {
        DownloadWs1Dto downloadWs1Dto = new DownloadWs1Dto(jsonDownload);
        Download download = CoreAssembler.buildDownload(downloadWs1Dto);
        callbackContext.success(CoreAssembler.buildDownload(downloadService.updateDownload(download)));
    }
    private void removeDownload(JSONObject jsonDownload, CallbackContext callbackContext) throws JSONException {
        DownloadWs1Dto downloadWs1Dto = new DownloadWs1Dto(jsonDownload);
        Download download = CoreAssembler.buildDownload(downloadWs1Dto);
        downloadService.removeDownload(download);
        // Removal reports success with no payload.
        callbackContext.success();
    }
}
