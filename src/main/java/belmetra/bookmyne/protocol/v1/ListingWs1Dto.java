/*
 * Holds one listing record that is also a JSON object, built either from values or from parsed
 * JSON. In both cases the fields are set first and then copied into the inherited map by
 * setJsonObjectValues, and the getters read only the fields, never the map.
 */
package belmetra.bookmyne.protocol.v1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listing entity object.
 */
public class ListingWs1Dto extends JSONObject 
{
	private long key;
	private String institution;
	private String cureRegion;
	private String name;
	private double latitude;
	private double longitude;
	private String applicationUrl;
	private long lastAccessed;
	private long lastUpdated;
	private String institutionGroupId;
	
	
	public ListingWs1Dto(long aKey, 
						 String anInstitution, 
						 String aCureRegion, 
						 String aName, 
						 double aLatitude, 
						 double aLongitude, 
						 String anApplicationUrl,
						 long aLastAccessed,
						 long aLastUpdated,
						 String anInstitutionGroupId) throws JSONException
	{
		key = aKey;
		institution = anInstitution;
		cureRegion = aCureRegion;
		name = aName;
		latitude = aLatitude;
		longitude = aLongitude;
		applicationUrl = anApplicationUrl;
		lastAccessed = aLastAccessed;
		lastUpdated = aLastUpdated;
		institutionGroupId = anInstitutionGroupId;
		setJsonObjectValues();
	}
	
	
	/**
	 * Requires key, institution, cureRegion, name, latitude, longitude and applicationUrl, and
	 * throws JSONException if any of them is missing or can't be converted. The remaining three
	 * values are optional.
	 */
	public ListingWs1Dto(JSONObject jsonObject) throws JSONException 
	{
		key = jsonObject.getLong("key");
		institution = jsonObject.getString("institution");
		cureRegion = jsonObject.getString("cureRegion");
		name = jsonObject.getString("name");
		latitude = jsonObject.getDouble("latitude");
		longitude = jsonObject.getDouble("longitude");
		applicationUrl = jsonObject.getString("applicationUrl");
		// Absent timestamps become 0, so a source with no lastAccessed key makes getLastAccessed()
		// return 0 rather than raising an error.
		lastAccessed = jsonObject.optLong("lastAccessed", 0);
		lastUpdated = jsonObject.optLong("lastUpdated",0);
		// isNull is true both for a missing key and for an explicit JSON null, so in either case
		// institutionGroupId stays null.
		if (!jsonObject.isNull("institutionGroupId"))
		{
			institutionGroupId = jsonObject.optString("institutionGroupId");
		}
		setJsonObjectValues();
	}
	
	
	private void setJsonObjectValues() throws JSONException
	{
		put("key", key);
		put("institution", institution);
		put("cureRegion", cureRegion);
		put("name", name);
		put("latitude", latitude);
		put("longitude", longitude);
		put("applicationUrl", applicationUrl);
		put("lastAccessed", lastAccessed);
		put("lastUpdated", lastUpdated);
		// A null institutionGroupId removes the key instead of storing a null, so the output omits
		// it. Reading that output back takes the isNull branch and keeps the value null.
		put("institutionGroupId", institutionGroupId);
	}
	
	
	public long getKey()
	{
		return key;
	}
	
	
	public String getInstitution()
	{
		return institution;
	}
	
	
	public String getCureRegion()
	{
		return cureRegion;
	}
	
	
	public String getName()
	{
		return name;
	}
	
	
	public double getLatitude()
	{
		return latitude;
	}
	
	
	public double getLongitude()
	{
		return longitude;
	}
	
	
	public String getApplicationUrl()
	{
		return applicationUrl;
	}
	
	
	public long getLastAccessed()
	{
		return lastAccessed;
	}
	
	
	public long getLastUpdated()
	{
		return lastUpdated;
	}


	public String getInstitutionGroupId() 
	{
		return institutionGroupId;
	}

}
