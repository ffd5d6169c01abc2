/*
 * Holds one download record that is also a JSON object. Each constructor assigns the private
 * fields, then setJsonObjectValues copies them into the inherited map under keys that match the
 * field names, so the instance can be serialized as is or read through the typed getters. The
 * fields and the map are filled together only at construction, so a later put on this object
 * changes the JSON but not what the getters return.
 */
package belmetra.bookmyne.protocol.v1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds all the download properties for a download item in your downloads.
 */
public class DownloadWs1Dto extends JSONObject
{
	
	private String uid;
	private String downloadUrl;
	private String added;
	private String viewed;
	private String filePath;
	private String title;
	private String format;
	private String author;
	private String isbn;
	private String titleId;
	private String userId;
	private String coverArtUrl;
	private boolean downloading;
	private String downloadProgress;
	private boolean downloadFinished;
	
	
	
	/**
	 * Takes every value as given, with no checks. A null String argument gives a record whose JSON
	 * lacks that key, because org.json's put with a null value removes the key.
	 */
	public DownloadWs1Dto(String aUid,
						  String aDownloadUrl,
						  String aAdded,
						  String aViewed,
						  String aFilePath,
						  String aTitle,
						  String aFormat,
						  String aAuthor,
						  String aIsbn,
						  String aTitleId,
						  String aUserId,
						  String aCoverArtUrl,
						  boolean aDownloading,
						  String aDownloadProgress,
						  boolean aDownloadFinished) throws JSONException
	{
		uid = aUid;
		downloadUrl = aDownloadUrl;
		added = aAdded;
		viewed = aViewed;
		filePath = aFilePath;
		title = aTitle;
		format = aFormat;
		author = aAuthor;
		isbn = aIsbn;
		titleId = aTitleId;
		userId = aUserId;
		coverArtUrl = aCoverArtUrl;
		downloading = aDownloading;
		downloadProgress = aDownloadProgress;
		downloadFinished = aDownloadFinished;
		setJsonObjectValues();
	}


	/**
	 * Parses a record in the form setJsonObjectValues writes. A missing key read with getString or
	 * getBoolean throws JSONException. isbn, userId and coverArtUrl use optString instead, so they
	 * get an empty string rather than failing.
	 */
	public DownloadWs1Dto(JSONObject jsonObject) throws JSONException 
	{
		uid = jsonObject.getString("uid");
		downloadUrl = jsonObject.getString("downloadUrl");
		added = jsonObject.getString("added");
		viewed = jsonObject.getString("viewed");
		filePath = jsonObject.getString("filePath");
		title = jsonObject.getString("title");
		format = jsonObject.getString("format");
		author = jsonObject.getString("author");
		isbn = jsonObject.optString("isbn");
		titleId = jsonObject.getString("titleId");
		userId = jsonObject.optString("userId");
		coverArtUrl = jsonObject.optString("coverArtUrl");
		downloading = jsonObject.getBoolean("downloading");
		downloadProgress = jsonObject.getString("downloadProgress");
		downloadFinished = jsonObject.getBoolean("downloadFinished");
		// Must run after all fields are assigned, because it copies the fields and not the source
		// object.
		setJsonObjectValues();
	}
	
	
	
	/**
	 * These keys match the ones the JSONObject constructor reads, so a serialized instance can be
	 * passed back to that constructor and rebuilt with equal values.
	 */
	private void setJsonObjectValues() throws JSONException 
	{
		put("uid", uid);
		put("downloadUrl", downloadUrl);
		put("added", added);
		put("viewed", viewed);
		put("filePath", filePath);
		put("title", title);
		put("format", format);
		put("author", author);
		put("isbn", isbn);
		put("titleId", titleId);
		put("userId", userId);
		put("coverArtUrl", coverArtUrl);
		put("downloading", downloading);
		put("downloadProgress", downloadProgress);
		put("downloadFinished", downloadFinished);
	}
	
	
	public String getUid() 
	{
		return uid;
	}

	public String getDownloadUrl() 
	{
		return downloadUrl;
	}
	
	public String getAdded() 
	{
		return added;
	}
	
	public String getViewed() 
	{
		return viewed;
	}
	
	public String getFilePath() 
	{
		return filePath;
	}
	
	public String getTitle() 
	{
		return title;
	}
	
	public String getFormat() 
	{
		return format;
	}
	
	public String getAuthor() 
	{
		return author;
	}
	
	public String getIsbn() 
	{
		return isbn;
	}
	
	public String getTitleId() 
	{
		return titleId;
	}
	
	public String getUserId() 
	{
		return userId;
	}
	
	public String getCoverArtUrl() 
	{
		return coverArtUrl;
	}
	
	public boolean isDownloading() 
	{
		return downloading;
	}
	
	public String getDownloadProgress() 
	{
		return downloadProgress;
	}
	
	public boolean isDownloadFinished() 
	{
		return downloadFinished;
	}
}
