package belmetra.bookmyne.xml;

/**
 * Escaping of the names and values in a cookie list.
 */
public class Cookie 
{

	/**
	* Replace the characters +, %, =, ; and control characters with "%hh", so that the text can
	* stand as a name or a value in a cookie list.
	* @param string The text to escape.
	* @return The escaped text.
	*/
	public static String escape(String string) 
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < string.length(); i++) 
		{
			char c = string.charAt(i);
			if (c < ' ' || c == '+' || c == '%' || c == '=' || c == ';') 
			{
				sb.append('%');
				sb.append(Character.forDigit((c >>> 4) & 0x0f, 16));
				sb.append(Character.forDigit(c & 0x0f, 16));
			} 
			else 
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	* Convert "%hh" sequences back to their characters and '+' to a space. A '%' that is not
	* followed by two hex digits stays as it is.
	* @param string The escaped text.
	* @return The plain text.
	*/
	public static String unescape(String string) 
	{
		int length = string.length();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) 
		{
			char c = string.charAt(i);
			if (c == '+') 
			{
				c = ' ';
			} 
			else if (c == '%' && i + 2 < length) 
			{
				int high = Character.digit(string.charAt(i + 1), 16);
				int low = Character.digit(string.charAt(i + 2), 16);
				if (high >= 0 && low >= 0) 
				{
					c = (char) (high * 16 + low);
					i += 2;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
