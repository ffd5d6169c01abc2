package belmetra.bookmyne.plugins.webserivceproxy;

import java.io.IOException;
import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import belmetra.bookmyne.RequestTask;
import belmetra.bookmyne.RequestTaskListener;
import belmetra.bookmyne.xml.JSONObject;
import belmetra.bookmyne.xml.XML;

/**
 * This class is used to proxy web service calls, optionally converting the
 * response between XML and JSON.
 * 
 */
public class WebServiceProxy extends CordovaPlugin implements RequestTaskListener
{
	
    public WebServiceProxy() 
    {
    	// empty constructor
    }

    /**
     * Only the "proxyUrl" action is handled; any other action returns false so Cordova treats it
     * as unknown. The three arguments are the URL, the type the server sends, and the type the
     * caller wants back.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) 
    {
    	// Check the action and call the correct method.  
    	if (action.equals("proxyUrl"))
        {    		
    		// A missing or non-string argument throws here, before anything is queued, so the
    		// caller gets "Bad parameter" and no request is sent.
    		try 
            {
    			// Make sure the parameter values passed in are strings
				final String url = args.getString(0);
				final String expectedResponseType = args.getString(1);
				final String requestedOutputType = args.getString(2);
				
				// Proxy the request on a background thread
				cordova.getThreadPool().execute(new Runnable()
				{
					// The result reaches the caller only through callbackContext, because execute
					// has already returned true by the time this runs. A failed request, or a
					// response that can't be converted, reports error code 1.
					public void run()
					{
						try
						{
							// Make this async as we do not want to block the calling thread 
							// Send the request to the server
					        String responseString = new RequestTask().execute(url,new HashMap<String, String>());
					        
					        // If the expected response data type is different than the requested output
					        // then we need to convert the data to the requested type
					        if (expectedResponseType != requestedOutputType)
					        {
					        	// Convert the XML to JSON if needed
					        	if (expectedResponseType.equals("xml") && requestedOutputType.equals("json"))
					        	{
					        		// Only xml to json and json to xml are converted; any other
					        		// pair of types returns the response as received.
					        		responseString = XMLToJSON(responseString);
					        	}
					        	else if (expectedResponseType.equals("json") && requestedOutputType.equals("xml"))
					        	{
					        		responseString = JSONToXML(responseString);
					        	}
					        }
					        
							// Return the data
							if (responseString == null)
							{
								callbackContext.error(1);
							}
							else
							{
								callbackContext.success(responseString);
							}
						}
						catch (IOException ioe)
						{
							// Return an error code
							callbackContext.error(1);
						}
					}
				});
            } 
			catch (JSONException e) 
	    	{
				// Return an error to say any parameters were invalid
				callbackContext.error("Bad parameter");
			}
            
            // Return true as we handled the request
            return true;
        }
    	
        return false;
    }
    
	/**
	 * Converts the xml to JSON and returns the JSON object as a string 
	 * @param xml The xml 
	 * @return The JSON string or null if we have problems
	 */
	public String XMLToJSON(String xml)
	{
		String jsonString = null;
		
		try 
		{
			// A parse failure is printed and swallowed, so the caller receives null instead of an
			// exception.
			jsonString = XML.toJSONObject(xml).toString();
		} 
		catch (belmetra.bookmyne.xml.JSONException e) 
		{
			e.printStackTrace();
		}
		
		return jsonString;
	}
	
	/**
	 * Converts the JSON to xml and returns the xml as a string 
	 * @param jsonString The JSON string 
	 * @return The xml string or null if we have problems
	 */
	public String JSONToXML(String jsonString)
	{
		String xml = null;
		
		try 
		{
			xml = XML.toString(new JSONObject(jsonString));
		} 
		catch (belmetra.bookmyne.xml.JSONException e) 
		{
			e.printStackTrace();
		}
		
		return xml;
	}

	/**
	 * Does nothing, because the proxy takes the response straight from the value returned by
	 * RequestTask.execute.
	 */
	@Override
	public void onTaskCompleted(String aResponse) {
	}
}
