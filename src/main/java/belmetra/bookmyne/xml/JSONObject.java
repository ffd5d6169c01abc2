package belmetra.bookmyne.xml;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An ordered set of name/value pairs. Values are Strings, Booleans, Numbers, JSONObjects or Lists
 * for arrays; a null value is not kept.
 */
public class JSONObject 
{
	private Map<String, Object> map = new LinkedHashMap<String, Object>();

	/**
	* Construct an empty JSONObject.
	*/
	public JSONObject() 
	{
	}

	/**
	* Construct a JSONObject from JSON text.
	* @param source A string beginning with '{' and ending with '}'.
	* @throws JSONException if the text is not a JSON object.
	*/
	public JSONObject(String source) throws JSONException 
	{
		JSONTokener x = new JSONTokener(source);
		read(x);
		if (x.nextClean() != 0) 
		{
			throw x.syntaxError("Unexpected text after the object");
		}
	}

	JSONObject(JSONTokener x) throws JSONException 
	{
		read(x);
	}

	private void read(JSONTokener x) throws JSONException 
	{
		if (x.nextClean() != '{') 
		{
			throw x.syntaxError("A JSONObject text must begin with '{'");
		}
		if (x.nextClean() == '}') 
		{
			return;
		}
		x.back();
		for (;;) 
		{
			char c = x.nextClean();
			if (c != '"' && c != '\'') 
			{
				throw x.syntaxError("Expected a quoted key");
			}
			String key = x.nextString(c);
			x.next(':');
			put(key, x.nextValue());
			c = x.nextClean();
			if (c == '}') 
			{
				return;
			}
			if (c != ',') 
			{
				throw x.syntaxError("Expected a ',' or '}'");
			}
		}
	}

	/**
	* Put a key/value pair in the JSONObject. A null value removes the key.
	* @return this.
	*/
	public JSONObject put(String key, Object value) 
	{
		if (value == null) 
		{
			map.remove(key);
		} 
		else 
		{
			map.put(key, value);
		}
		return this;
	}

	/**
	* @return The value of the key, or null if there is none.
	*/
	Object opt(String key) 
	{
		return map.get(key);
	}

	/**
	* @return An iterator of the keys, in the order they were first put.
	*/
	public Iterator<String> keys() 
	{
		return map.keySet().iterator();
	}

	/**
	* @return true if there is no value for the key.
	*/
	public boolean isNull(String key) 
	{
		return opt(key) == null;
	}

	/**
	* Get the string associated with a key. A value that is not a string is given as JSON text.
	* @throws JSONException if there is no value for the key.
	*/
	public String getString(String key) throws JSONException 
	{
		Object value = opt(key);
		if (value == null) 
		{
			throw new JSONException("JSONObject[" + quote(key) + "] not found.");
		}
		return value instanceof String ? (String) value : valueToString(value);
	}

	/**
	* Make JSON text of this JSONObject, which JSONObject(String) reads back.
	*/
	@Override
	public String toString() 
	{
		StringBuffer sb = new StringBuffer("{");
		for (Map.Entry<String, Object> entry : map.entrySet()) 
		{
			if (sb.length() > 1) 
			{
				sb.append(',');
			}
			sb.append(quote(entry.getKey())).append(':').append(valueToString(entry.getValue()));
		}
		return sb.append('}').toString();
	}

	private static String valueToString(Object value) 
	{
		if (value == null) 
		{
			return "null";
		}
		if (value instanceof String) 
		{
			return quote((String) value);
		}
		if (value instanceof List) 
		{
			StringBuffer sb = new StringBuffer("[");
			for (Object item : (List<?>) value) 
			{
				if (sb.length() > 1) 
				{
					sb.append(',');
				}
				sb.append(valueToString(item));
			}
			return sb.append(']').toString();
		}
		return value.toString();
	}

	/**
	* Put a string between double quotes, escaping quotes, backslashes and control characters.
	*/
	private static String quote(String string) 
	{
		StringBuffer sb = new StringBuffer("\"");
		for (int i = 0; i < string.length(); i++) 
		{
			char c = string.charAt(i);
			switch (c) 
			{
				case '"': case '\\': sb.append('\\').append(c); break;
				case '\b': sb.append("\\b"); break;
				case '\t': sb.append("\\t"); break;
				case '\n': sb.append("\\n"); break;
				case '\f': sb.append("\\f"); break;
				case '\r': sb.append("\\r"); break;
				default:
					if (c < ' ') 
					{
						sb.append(String.format("\\u%04x", (int) c));
					} 
					else 
					{
						sb.append(c);
					}
			}
		}
		return sb.append('"').toString();
	}
}
