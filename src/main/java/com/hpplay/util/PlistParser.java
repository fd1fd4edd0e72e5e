package com.hpplay.util;

import android.util.Base64;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the body of a receiver's event: the key and value elements of an XML plist dict, given
 * without the enclosing dict tags. Values become String, Long, Double, Boolean, byte[], Map and
 * List.
 */
public class PlistParser {

    /**
     * Returns the entries as a Map. The caller marks a media-completion event with the flag; the
     * entries already say so, so it does not change the result.
     */
    public static Object parse(InputStream body, boolean completion) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new SequenceInputStream(new SequenceInputStream(
                    new ByteArrayInputStream("<dict>".getBytes()), body),
                    new ByteArrayInputStream("</dict>".getBytes())), "UTF-8");
            parser.nextTag();
            return readValue(parser);
        } catch (XmlPullParserException | IOException e) {
            Logger2.warn("PlistParser", e.toString());
            return null;
        }
    }

    // The parser stands on the value's start tag; it is left on the value's end tag.
    private static Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
        String tag = parser.getName();
        if ("dict".equals(tag)) {
            Map<String, Object> map = new HashMap<String, Object>();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                String key = parser.nextText();
                parser.nextTag();
                map.put(key, readValue(parser));
            }
            return map;
        }
        if ("array".equals(tag)) {
            List<Object> list = new ArrayList<Object>();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                list.add(readValue(parser));
            }
            return list;
        }
        if ("true".equals(tag) || "false".equals(tag)) {
            parser.nextTag();
            return Boolean.valueOf(tag);
        }
        String text = parser.nextText().trim();
        if ("integer".equals(tag)) {
            return Long.valueOf(text);
        }
        if ("real".equals(tag)) {
            return Double.valueOf(text);
        }
        if ("data".equals(tag)) {
            return Base64.decode(text, Base64.DEFAULT);
        }
        return text;
    }
}
