/*
 * Converts listings and downloads between the app's own objects and the v1 protocol objects, in
 * both directions, by copying each field through getters into the other type's constructor. The
 * to-protocol methods catch the JSONException those constructors can throw and return null
 * instead, so callers and the list builders may receive null entries. The from-protocol methods
 * have no such handling. Argument order in each pair mirrors the other, so a field added to one
 * side must be added at the same position in both constructors.
 */
package belmetra.bookmyne;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import belmetra.bookmyne.dto.Download;
import belmetra.bookmyne.dto.Listing;
import belmetra.bookmyne.protocol.v1.DownloadWs1Dto;
import belmetra.bookmyne.protocol.v1.ListingSetWs1Dto;
import belmetra.bookmyne.protocol.v1.ListingWs1Dto;

public class CoreAssembler {
	/**
	 * Returns null rather than throwing when the protocol constructor fails with a JSONException.
	 */
	public static ListingWs1Dto buildListing(Listing listing) {
		try {
			return new ListingWs1Dto(
					listing.getKey(),
					listing.getInstitution(),
					listing.getCureRegion(),
					listing.getName(),
					listing.getLatitude(),
					listing.getLongitude(),
					listing.getApplicationUrl(),
					listing.getLastAccessed(),
					listing.getLastUpdated(),
					listing.getInstitutionGroupId());
		} catch (JSONException ex) {
			return null;
		}
	}
	
	public static Listing buildListing(ListingWs1Dto listing) {
		return new Listing(
				listing.getKey(),
				listing.getInstitution(),
				listing.getCureRegion(),
				listing.getName(),
				listing.getLatitude(),
				listing.getLongitude(),
				listing.getApplicationUrl(),
				listing.getLastAccessed(),
				listing.getLastUpdated(),
				listing.getInstitutionGroupId());
	}
	
	public static ListingSetWs1Dto buildListingSet(List<Listing> listings) {
		List<ListingWs1Dto> listingDtos = new ArrayList<ListingWs1Dto>();
		// A listing that fails to convert still gets a slot, as a null entry, so the set's size
		// always matches the input list.
		for (int i = 0; i < listings.size(); i++)	
			listingDtos.add(buildListing(listings.get(i)));
		return new ListingSetWs1Dto(listingDtos);
	}
	
	/**
	 * Each download becomes one element of the array in input order, including any null from a
	 * failed conversion.
	 */
	public static JSONArray buildDownloadList(List<Download> downloads) {
		JSONArray array = new JSONArray();
		for(Download download : downloads) {
			array.put(buildDownload(download));
		}
		return array;
	}
	
	public static DownloadWs1Dto buildDownload(Download download) {
		try {
			return new DownloadWs1Dto(
					download.getUid(),
					download.getDownloadUrl(),
					download.getAdded(),
					download.getViewed(),
					download.getFilePath(),
					download.getTitle(),
					download.getFormat(),
					download.getAuthor(),
					download.getIsbn(),
					download.getTitleId(),
					download.getUserId(),
					download.getCoverArtUrl(),
					download.isDownloading(),
					download.getDownloadProgress(),
					download.isDownloadFinished());
		} catch (JSONException ex) {
			return null;
		}
	}
	
	/**
	 * No null handling: a null argument or a missing field surfaces directly from the getter or
	 * constructor.
	 */
	public static Download buildDownload(DownloadWs1Dto download) {
		return new Download(
				download.getUid(),
				download.getDownloadUrl(),
				download.getAdded(),
				download.getViewed(),
				download.getFilePath(),
				download.getTitle(),
				download.getFormat(),
				download.getAuthor(),
				download.getIsbn(),
				download.getTitleId(),
				download.getUserId(),
				download.getCoverArtUrl(),
				download.isDownloading(),
				download.getDownloadProgress(),
				download.isDownloadFinished());
	}
}
