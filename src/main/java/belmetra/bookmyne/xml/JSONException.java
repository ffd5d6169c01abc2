package belmetra.bookmyne.xml;

/**
 * Thrown when JSON, XML or cookie text cannot be read or a value is missing. The message says what
 * went wrong.
 */
public class JSONException extends Exception 
{
	public JSONException(String message) 
	{
		super(message);
	}
}
