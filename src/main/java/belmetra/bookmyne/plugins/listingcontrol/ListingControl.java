/*
 * Lets the web layer save, delete, list and reopen saved listings through `ListingService`. Each
 * `execute` call creates a new service and stores the callback in a field that the helper methods
 * reply through, so the helpers must run inside that call. Payloads are read from argument index
 * 1. Some paths reply only when `changeURL` returns false, and delete never replies.
 */
package belmetra.bookmyne.plugins.listingcontrol;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import belmetra.bookmyne.CoreAssembler;
import belmetra.bookmyne.biz.svc.ListingService;
import belmetra.bookmyne.dto.Listing;
import belmetra.bookmyne.protocol.v1.ListingSetWs1Dto;
import belmetra.bookmyne.protocol.v1.ListingWs1Dto;

public class ListingControl extends CordovaPlugin {

    private static final String INVALID_ACTION = "INVALID_ACTION";

    private static final String DELETE = "deleteListing";
    private static final String SAVE = "saveListing";
    private static final String GET_LISTING_SET = "getListingSet";
    private static final String LOAD_LAST_ACCESSED = "loadLastAccessed";

    private ListingService listingService;
    /**
     * Overwritten on every `execute` call, and used by the helpers in place of a parameter.
     */
    private CallbackContext cbContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        listingService = new ListingService(this.cordova.getActivity(), this.webView);
        cbContext = callbackContext;

        if(action.equals(SAVE)){
            // `optJSONObject` yields null rather than throwing when index 1 is absent or not an
            // object.
            saveListing(args.optJSONObject(1));
        } else if(action.equals(DELETE)){
            deleteListing(args.optJSONObject(1));
        } else if(action.equals(GET_LISTING_SET)){
            // The assembled listing set is passed directly as the success value.
            callbackContext.success(getListings());
        } else if(action.equals(LOAD_LAST_ACCESSED)){
            getLastAccessedListing();
        } else {
            // Unknown actions get an explicit `INVALID_ACTION` error in addition to returning
            // false.
            callbackContext.error(INVALID_ACTION);
            return false;
        }
        return true;
    }

    private void getLastAccessedListing() {
        Listing lastAccessedListing = listingService.getLastUsedListing();
        // `changeURL` runs first, even when the listing is null. The callback is sent only when it
        // returns false and a listing exists, so otherwise no reply is sent.
        if(!listingService.changeURL(lastAccessedListing) && lastAccessedListing != null){
            cbContext.success(CoreAssembler.buildListing(lastAccessedListing));
        }
    }

    private void saveListing(JSONObject jsonSaveListing) {
        try {
            ListingWs1Dto listingWs1Dto = new ListingWs1Dto(jsonSaveListing);
            Listing saveListing = CoreAssembler.buildListing(listingWs1Dto);
            Listing savedListing = listingService.saveListing(saveListing);
            // `changeURL` receives the listing built from the request, while the reply carries the
            // service's saved result. Nothing is sent when `changeURL` returns true.
            if(!listingService.changeURL(saveListing)){
                cbContext.success(CoreAssembler.buildListing(savedListing));
            }
        } catch (JSONException e){
            // Only JSON parsing failures are caught here and turned into a fixed error message.
            cbContext.error("JSON FORMAT ERROR");
        }
    }

    private void deleteListing(JSONObject jsonDeleteListing){
       final String KEY = "key";
       // Only the "key" field is read. A missing or non-numeric key becomes 0 through `optLong`,
       // and no callback is sent after deletion.
       Listing deleteListing = new Listing(jsonDeleteListing.optLong(KEY));
       listingService.deleteListing(deleteListing);
    }

    private ListingSetWs1Dto getListings(){
        List<Listing> listings = listingService.getSavedListings();
        return CoreAssembler.buildListingSet(listings);
    }
}
