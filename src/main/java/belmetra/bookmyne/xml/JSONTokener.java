package belmetra.bookmyne.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a string one character at a time, for the JSON, XML, cookie and HTTP header parsers of
 * this package.
 */
public class JSONTokener 
{
	private String source;
	private int index;

	/**
	* Construct a JSONTokener from a string.
	* @param string A source string.
	*/
	public JSONTokener(String string) 
	{
		source = string;
		index = 0;
	}

	/**
	* @return true if characters are left to read.
	*/
	public boolean more() 
	{
		return index < source.length();
	}

	/**
	* Get the next character. Past the end it returns 0, and back() then returns to the end.
	* @return The next character, or 0.
	*/
	public char next() 
	{
		char c = more() ? source.charAt(index) : 0;
		index++;
		return c;
	}

	/**
	* Step back one character, so that the next call of next() reads it again.
	*/
	void back() 
	{
		index--;
	}

	/**
	* Consume the next character and check that it is the given one.
	* @param c The character expected.
	* @return The character.
	* @throws JSONException if it is another character.
	*/
	public char next(char c) throws JSONException 
	{
		char n = next();
		if (n != c) 
		{
			throw syntaxError("Expected '" + c + "' and instead saw '" + n + "'");
		}
		return n;
	}

	/**
	* Get the text up to the delimiter or the end of the line, whichever comes first. The
	* delimiter is not consumed.
	* @param delimiter A delimiter character.
	* @return The text, trimmed.
	*/
	public String nextTo(char delimiter) 
	{
		StringBuffer sb = new StringBuffer();
		for (;;) 
		{
			char c = next();
			if (c == delimiter || c == 0 || c == '\n' || c == '\r') 
			{
				back();
				return sb.toString().trim();
			}
			sb.append(c);
		}
	}

	/**
	* Get the next character that is not white space, or 0 at the end.
	*/
	char nextClean() 
	{
		char c;
		do 
		{
			c = next();
		} 
		while (c != 0 && c <= ' ');
		return c;
	}

	/**
	* Read a quoted string whose opening quote has been consumed, resolving backslash escapes.
	* @param quote The closing quote character.
	*/
	String nextString(char quote) throws JSONException 
	{
		StringBuffer sb = new StringBuffer();
		for (;;) 
		{
			char c = next();
			if (c == 0 || c == '\n' || c == '\r') 
			{
				throw syntaxError("Unterminated string");
			}
			if (c == quote) 
			{
				return sb.toString();
			}
			if (c == '\\') 
			{
				c = next();
				switch (c) 
				{
					case 'b': sb.append('\b'); break;
					case 't': sb.append('\t'); break;
					case 'n': sb.append('\n'); break;
					case 'f': sb.append('\f'); break;
					case 'r': sb.append('\r'); break;
					case 'u':
						try 
						{
							sb.append((char) Integer.parseInt(source.substring(index, index + 4), 16));
							index += 4;
						} 
						catch (RuntimeException e) 
						{
							throw syntaxError("Illegal escape");
						}
						break;
					case '"': case '\'': case '\\': case '/': sb.append(c); break;
					default: throw syntaxError("Illegal escape");
				}
			} 
			else 
			{
				sb.append(c);
			}
		}
	}

	/**
	* Read the next JSON value: a JSONObject, a List for an array, a String, a Boolean, a Long or
	* Double, or null for a JSON null.
	*/
	Object nextValue() throws JSONException 
	{
		char c = nextClean();
		if (c == '"' || c == '\'') 
		{
			return nextString(c);
		}
		if (c == '{') 
		{
			back();
			return new JSONObject(this);
		}
		if (c == '[') 
		{
			List<Object> list = new ArrayList<Object>();
			if (nextClean() == ']') 
			{
				return list;
			}
			back();
			for (;;) 
			{
				list.add(nextValue());
				c = nextClean();
				if (c == ']') 
				{
					return list;
				}
				if (c != ',') 
				{
					throw syntaxError("Expected a ',' or ']'");
				}
			}
		}
		StringBuffer sb = new StringBuffer();
		while (c > ' ' && ",:]}[{\"'".indexOf(c) < 0) 
		{
			sb.append(c);
			c = next();
		}
		back();
		String s = sb.toString();
		if (s.equals("true") || s.equals("false")) 
		{
			return Boolean.valueOf(s);
		}
		if (s.equals("null")) 
		{
			return null;
		}
		if (s.matches("-?(0|[1-9][0-9]*)")) 
		{
			try 
			{
				return Long.valueOf(s);
			} 
			catch (NumberFormatException e) 
			{
				return Double.valueOf(s);
			}
		}
		if (s.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")) 
		{
			return Double.valueOf(s);
		}
		throw syntaxError(s.isEmpty() ? "Missing value" : "Unexpected value '" + s + "'");
	}

	/**
	* Make a JSONException to signal a syntax error.
	* @param message The error message.
	* @return A JSONException naming the position of the error.
	*/
	public JSONException syntaxError(String message) 
	{
		return new JSONException(message + " at character " + index);
	}
}
