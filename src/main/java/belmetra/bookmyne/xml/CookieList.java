package belmetra.bookmyne.xml;

import java.util.Iterator;

/**
 * Convert a web browser cookie list string to a JSONObject and back.
 */
public class CookieList {

     /**
     * Convert a cookie list into a JSONObject. A cookie list is a sequence
     * of name/value pairs. The names are separated from the values by '='.
     * The pairs are separated by ';'. The characters %, +, =, and ; in the
     * names and values are replaced by "%hh".
     * @param string A cookie list string
     * @return A JSONObject
     * @throws JSONException
     */
    public static JSONObject toJSONObject(String string) throws JSONException 
    {
        JSONObject    jo = new JSONObject();
        JSONTokener   x = new JSONTokener(string);
        // Each pass reads one name=value pair. The final next() consumes the ';' separator, so
        // "a=1;b=2" yields the keys a and b with values 1 and 2.
        while (x.more()) 
        {
            String name = Cookie.unescape(x.nextTo('='));
            x.next('=');
            jo.put(name, Cookie.unescape(x.nextTo(';')));
            x.next();
        }
        return jo;
    }


    /**
     * Convert a JSONObject into a cookie list. A cookie list is a sequence
     * of name/value pairs. The names are separated from the values by '='.
     * The pairs are separated by ';'. The characters %, +, =, and ; in the
     * names and values are replaced by "%hh".
     * @param jo A JSONObject
     * @return A cookie list string
     * @throws JSONException
     */
    public static String toString(JSONObject jo) throws JSONException 
    {
        // b records whether a pair has already been written, so ';' goes only between pairs and
        // never leads. Keys with null values are skipped entirely, and the output follows the
        // order of jo.keys().
        boolean         b = false;
        Iterator        keys = jo.keys();
        String          s;
        StringBuffer    sb = new StringBuffer();
        while (keys.hasNext()) 
        {
            s = keys.next().toString();
            if (!jo.isNull(s)) 
            {
                if (b) 
                {
                    sb.append(';');
                }
                sb.append(Cookie.escape(s));
                sb.append("=");
                sb.append(Cookie.escape(jo.getString(s)));
                b = true;
            }
        }
        return sb.toString();
    }
}
