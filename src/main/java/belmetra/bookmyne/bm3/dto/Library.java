/*
 * Holds three strings set in the constructor. Although it extends JSONObject, the values live only
 * in these fields and are never put into the inherited JSON key map.
 */
package belmetra.bookmyne.bm3.dto;

import org.json.JSONObject;

public class Library extends JSONObject {

    private String id;
    private String symphonyWsUrl;
    private String policyName;

    public Library(String id, String symphonyWsUrl, String policyName) {
        this.id = id;
        this.symphonyWsUrl = symphonyWsUrl;
        this.policyName = policyName;
    }

    public String getId() {
        return id;
    }

    public String getSymphonyWsUrl() {
        return symphonyWsUrl;
    }

    public String getPolicyName() {
        return policyName;
    }
}
