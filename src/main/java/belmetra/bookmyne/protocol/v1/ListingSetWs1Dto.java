package belmetra.bookmyne.protocol.v1;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Set of listings, held as a JSON array under "listingSet" in list order.
 */
public class ListingSetWs1Dto extends JSONObject 
{
	public ListingSetWs1Dto(List<ListingWs1Dto> aListingSet)
	{
		super(Collections.singletonMap("listingSet", new JSONArray(aListingSet)));
	}
}
