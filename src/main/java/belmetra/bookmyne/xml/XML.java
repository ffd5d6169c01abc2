package belmetra.bookmyne.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Converts an XML document to a JSONObject and back. Each element becomes a property named after
 * its tag: an element holding only text becomes that text, one with attributes or children an
 * object, with its text under "content", and an element repeated under one parent an array.
 */
public class XML 
{

	/**
	* Convert an XML document into a JSONObject. Values stay strings. Comments, "&lt;?...?&gt;"
	* and "&lt;!DOCTYPE...&gt;" are skipped, and CDATA sections are text.
	* @param string The XML text.
	* @return A JSONObject.
	* @throws JSONException if the XML is malformed.
	*/
	public static JSONObject toJSONObject(String string) throws JSONException 
	{
		JSONObject jo = new JSONObject();
		parse(new JSONTokener(string), jo, null);
		return jo;
	}

	/**
	* Read the content of an element into context, up to the closing tag of tagName, or up to the
	* end of the text when tagName is null.
	*/
	private static void parse(JSONTokener x, JSONObject context, String tagName) throws JSONException 
	{
		StringBuffer text = new StringBuffer();
		for (;;) 
		{
			char c = x.next();
			if (c == 0) 
			{
				if (tagName != null) 
				{
					throw x.syntaxError("Unclosed tag <" + tagName + ">");
				}
				addText(context, text);
				return;
			}
			if (c != '<') 
			{
				text.append(c == '&' ? entity(x) : c);
				continue;
			}
			c = x.next();
			if (c == '/') 
			{
				String name = readTo(x, ">").trim();
				if (!name.equals(tagName)) 
				{
					throw x.syntaxError("Mismatched close tag </" + name + ">");
				}
				addText(context, text);
				return;
			}
			if (c == '?') 
			{
				readTo(x, "?>");
			} 
			else if (c == '!') 
			{
				c = x.next();
				if (c == '-') 
				{
					x.next('-');
					readTo(x, "-->");
				} 
				else if (c == '[') 
				{
					for (char d : "CDATA[".toCharArray()) 
					{
						x.next(d);
					}
					text.append(readTo(x, "]]>"));
				} 
				else 
				{
					skipDeclaration(x);
				}
			} 
			else 
			{
				x.back();
				addText(context, text);
				parseElement(x, context);
			}
		}
	}

	/**
	* Read an element whose '<' has been consumed, with its attributes and content, and add it to
	* context under its tag name.
	*/
	private static void parseElement(JSONTokener x, JSONObject context) throws JSONException 
	{
		String name = readName(x);
		JSONObject element = new JSONObject();
		for (;;) 
		{
			char c = x.nextClean();
			if (c == '/') 
			{
				x.next('>');
				break;
			}
			if (c == '>') 
			{
				parse(x, element, name);
				break;
			}
			x.back();
			String attribute = readName(x);
			if (x.nextClean() != '=') 
			{
				throw x.syntaxError("Missing '=' after attribute " + attribute);
			}
			char quote = x.nextClean();
			if (quote != '"' && quote != '\'') 
			{
				throw x.syntaxError("Missing quote before the value of attribute " + attribute);
			}
			StringBuffer value = new StringBuffer();
			for (c = x.next(); c != quote; c = x.next()) 
			{
				if (c == 0 || c == '<') 
				{
					throw x.syntaxError("Unterminated value of attribute " + attribute);
				}
				value.append(c == '&' ? entity(x) : c);
			}
			element.put(attribute, value.toString());
		}
		Iterator<String> keys = element.keys();
		if (!keys.hasNext()) 
		{
			accumulate(context, name, "");
		} 
		else if ("content".equals(keys.next()) && !keys.hasNext() && element.opt("content") instanceof String) 
		{
			accumulate(context, name, element.opt("content"));
		} 
		else 
		{
			accumulate(context, name, element);
		}
	}

	/**
	* Read a tag or attribute name, up to white space, '/', '>' or '='.
	*/
	private static String readName(JSONTokener x) throws JSONException 
	{
		StringBuffer sb = new StringBuffer();
		for (char c = x.next(); c > ' ' && "/>=<".indexOf(c) < 0; c = x.next()) 
		{
			sb.append(c);
		}
		x.back();
		if (sb.length() == 0) 
		{
			throw x.syntaxError("Misshaped tag");
		}
		return sb.toString();
	}

	/**
	* Read the text up to the given end, which is consumed and not returned.
	*/
	private static String readTo(JSONTokener x, String end) throws JSONException 
	{
		StringBuffer sb = new StringBuffer();
		while (sb.length() < end.length() || !sb.substring(sb.length() - end.length()).equals(end)) 
		{
			char c = x.next();
			if (c == 0) 
			{
				throw x.syntaxError("Missing '" + end + "'");
			}
			sb.append(c);
		}
		return sb.substring(0, sb.length() - end.length());
	}

	/**
	* Skip a declaration such as "<!DOCTYPE ...>", with the declarations nested in it.
	*/
	private static void skipDeclaration(JSONTokener x) throws JSONException 
	{
		for (int depth = 1; depth > 0; ) 
		{
			char c = x.next();
			if (c == 0) 
			{
				throw x.syntaxError("Unclosed declaration");
			}
			depth += c == '<' ? 1 : c == '>' ? -1 : 0;
		}
	}

	/**
	* Resolve an entity whose '&' has been consumed.
	*/
	private static char entity(JSONTokener x) throws JSONException 
	{
		String name = readTo(x, ";");
		switch (name) 
		{
			case "amp": return '&';
			case "lt": return '<';
			case "gt": return '>';
			case "quot": return '"';
			case "apos": return '\'';
		}
		try 
		{
			if (name.startsWith("#x")) 
			{
				return (char) Integer.parseInt(name.substring(2), 16);
			}
			if (name.startsWith("#")) 
			{
				return (char) Integer.parseInt(name.substring(1));
			}
		} 
		catch (NumberFormatException e) 
		{
		}
		throw x.syntaxError("Unknown entity &" + name + ";");
	}

	private static void addText(JSONObject context, StringBuffer text) 
	{
		String trimmed = text.toString().trim();
		text.setLength(0);
		if (trimmed.length() > 0) 
		{
			accumulate(context, "content", trimmed);
		}
	}

	/**
	* Put a value under a key, turning the value into an array when the key already has one.
	*/
	@SuppressWarnings("unchecked")
	private static void accumulate(JSONObject context, String key, Object value) 
	{
		Object old = context.opt(key);
		if (old == null) 
		{
			context.put(key, value);
		} 
		else if (old instanceof List) 
		{
			((List<Object>) old).add(value);
		} 
		else 
		{
			List<Object> list = new ArrayList<Object>();
			list.add(old);
			list.add(value);
			context.put(key, list);
		}
	}

	/**
	* Convert a JSONObject into XML text: each property an element, an array a repeated element,
	* and "content" plain text.
	* @param jo A JSONObject.
	* @return The XML text.
	*/
	public static String toString(JSONObject jo) 
	{
		StringBuffer sb = new StringBuffer();
		Iterator<String> keys = jo.keys();
		while (keys.hasNext()) 
		{
			String key = keys.next();
			Object value = jo.opt(key);
			if ("content".equals(key)) 
			{
				for (Object item : value instanceof List ? (List<?>) value : Collections.singletonList(value)) 
				{
					sb.append(escape(String.valueOf(item)));
				}
			} 
			else 
			{
				append(sb, key, value);
			}
		}
		return sb.toString();
	}

	private static void append(StringBuffer sb, String tagName, Object value) 
	{
		if (value instanceof List) 
		{
			for (Object item : (List<?>) value) 
			{
				append(sb, tagName, item);
			}
			return;
		}
		sb.append('<').append(tagName).append('>');
		if (value instanceof JSONObject) 
		{
			sb.append(toString((JSONObject) value));
		} 
		else if (value != null) 
		{
			sb.append(escape(value.toString()));
		}
		sb.append("</").append(tagName).append('>');
	}

	/**
	* Replace the characters & < > " and ' with their entities.
	*/
	private static String escape(String string) 
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < string.length(); i++) 
		{
			char c = string.charAt(i);
			switch (c) 
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
