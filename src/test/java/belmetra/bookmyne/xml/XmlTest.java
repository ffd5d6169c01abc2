package belmetra.bookmyne.xml;

import static org.junit.Assert.*;

import org.junit.Test;

public class XmlTest {

    @Test
    public void xmlBecomesJsonWithAttributesRepeatsTextAndCdata() throws Exception {
        String xml = "<?xml version=\"1.0\"?><!DOCTYPE library [<!ELEMENT library ANY>]><!-- list -->"
                + "<library branch=\"east\">Open<book isbn='1'><title>Emma</title><note><![CDATA[<b>1 & 2</b>]]></note></book>"
                + "<book isbn='2'/><book><title>A &lt;B&gt; &#65;&#x42;</title><empty></empty></book></library>";
        assertEquals("{\"library\":{\"branch\":\"east\",\"content\":\"Open\",\"book\":["
                        + "{\"isbn\":\"1\",\"title\":\"Emma\",\"note\":\"<b>1 & 2</b>\"},{\"isbn\":\"2\"},"
                        + "{\"title\":\"A <B> AB\",\"empty\":\"\"}]}}",
                XML.toJSONObject(xml).toString());
    }

    @Test
    public void jsonBecomesXmlWithRepeatedElementsContentAndEscapes() throws Exception {
        JSONObject jo = new JSONObject("{\"library\":{\"content\":\"Open\",\"book\":[{\"title\":\"Tom's \\\"<Cabin>\\\"\"},"
                + "{\"year\":1851,\"digital\":true}],\"none\":null}}");
        assertEquals("<library>Open<book><title>Tom&apos;s &quot;&lt;Cabin&gt;&quot;</title></book>"
                + "<book><year>1851</year><digital>true</digital></book></library>", XML.toString(jo));
    }

    @Test
    public void jsonTextReadsBackWhatItWrites() throws Exception {
        String json = "{\"a\":\"line\\nbreak \\\\ \\\"q\\\" \\u0001\",\"b\":[1,-2.5,1.0E10,true,false,null,{}],\"c\":{\"d\":[]}}";
        assertEquals(json, new JSONObject(json).toString());
        assertEquals("line\nbreak \\ \"q\" \u0001", new JSONObject(json).getString("a"));
    }

    @Test
    public void malformedTextThrows() {
        String[] xml = {"<a><b></a>", "<a>", "<a x=1/>", "<a x=\"1/>", "<a>&nbsp;</a>", "<a><!-- open", "</a>", "<>"};
        for (String text : xml) {
            try {
                XML.toJSONObject(text);
                fail(text);
            } catch (JSONException expected) {
            }
        }
        String[] json = {"", "[]", "{\"a\":}", "{\"a\" 1}", "{\"a\":1,}", "{\"a\":\"open}", "{\"a\":01}", "{\"a\":tru}", "{a:1}", "{\"a\":1} x"};
        for (String text : json) {
            try {
                new JSONObject(text);
                fail(text);
            } catch (JSONException expected) {
            }
        }
    }

    @Test
    public void cookieListsConvertBothWaysWithEscapes() throws Exception {
        JSONObject jo = CookieList.toJSONObject("session=a%3db%3bc; user=J+Smith%25; empty=");
        assertEquals("{\"session\":\"a=b;c\",\"user\":\"J Smith%\",\"empty\":\"\"}", jo.toString());
        jo.put("tab", "a\tb+c");
        assertEquals("session=a%3db%3bc;user=J Smith%25;empty=;tab=a%09b%2bc", CookieList.toString(jo));
        assertEquals(jo.toString(), CookieList.toJSONObject(CookieList.toString(jo)).toString());
    }

    @Test
    public void httpTokensAreQuotedOrBare() throws Exception {
        HTTPTokener x = new HTTPTokener("  \"a b\" 'c d' text/html ");
        assertEquals("a b", x.nextToken());
        assertEquals("c d", x.nextToken());
        assertEquals("text/html", x.nextToken());
        assertEquals("", x.nextToken());
        try {
            new HTTPTokener("\"open").nextToken();
            fail();
        } catch (JSONException expected) {
        }
    }
}
