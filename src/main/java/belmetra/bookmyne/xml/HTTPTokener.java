package belmetra.bookmyne.xml;

/**
 * The HTTPTokener extends the JSONTokener to provide additional methods
 * for the parsing of HTTP headers.
 */
public class HTTPTokener extends JSONTokener 
{

	/**
	* Construct an HTTPTokener from a string.
	* @param string A source string.
	*/
		public HTTPTokener(String string) 
		{
			super(string);
		}

	/**
	* Get the next token or string. This is used in parsing HTTP headers.
	* @throws JSONException
	* @return A String.
	*/
	public String nextToken() throws JSONException 
	{
    		// Skips leading whitespace. It then returns either a quoted string without its quotes,
    		// ended by the same quote character, or a bare run up to whitespace or a 0 char. For
    		// example, "a b" c yields a b.
    		char c;
    		char q;
    		StringBuffer sb = new StringBuffer();
    		do 
    		{
        		c = next();
    		} 
    		while (Character.isWhitespace(c));
    		if (c == '"' || c == '\'') 
    		{
        		q = c;
        		for (;;) 
        		{
            			c = next();
            			// Any control character inside quotes, including 0, means the closing
            			// quote never came.
            			if (c < ' ') 
            			{
                			throw syntaxError("Unterminated string.");
            			}
            			if (c == q) 
            			{
                			return sb.toString();
            			}
            			sb.append(c);
        		}
    		}
    		for (;;) 
    		{
        		if (c == 0 || Character.isWhitespace(c)) 
        		{
            			return sb.toString();
        		}
        		sb.append(c);
        		c = next();
    		}
	}

}
