// Stand-in for the host app's chat message format: a rich message is "\u2029" and an XML document holding the text,
// the sender's badges as attributes of <extra id="sendrule">, an <img url> and <medal> elements.
package com.yy.mobile.richtext;

import android.text.TextUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class RichMessageFormatter {

    private static final String MARK = "\u2029";

    /** The badges a sent message carries; extras holds further tags by name. */
    public static class MessageParams {
        public final Map<String, String> extras = new LinkedHashMap<>();
        final Map<String, String> values = new LinkedHashMap<>();

        public MessageParams(int nobleLevel, String uid, String trueLoveLevel, String trueloveMedal, int knightLevel,
                             String lampTag, String actMedalId, String actMedalUrl, boolean isCBA) {
            values.put("nobleLevel", String.valueOf(nobleLevel));
            values.put("uid", uid);
            values.put("trueLoveLevel", trueLoveLevel);
            values.put("trueloveMedal", trueloveMedal);
            values.put("knightLevel", String.valueOf(knightLevel));
            values.put("lampTag", lampTag);
            values.put("actMedalId", actMedalId);
            values.put("actMedalUrl", actMedalUrl);
            values.put("isCBA", isCBA ? "1" : "0");
        }
    }

    protected RichMessageFormatter() {
    }

    /** The text with the sender's image url; without a url the text stays plain. */
    public static String format(String text, String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return text;
        }
        return MARK + "<msg><txt>" + escape(text) + "</txt><img url=\"" + escape(imgUrl) + "\"/></msg>";
    }

    public static String format(String text, MessageParams params) {
        StringBuilder extra = new StringBuilder("<extra id=\"sendrule\"");
        Map<String, String> all = new LinkedHashMap<>(params.values);
        all.putAll(params.extras);
        for (Map.Entry<String, String> entry : all.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                extra.append(' ').append(entry.getKey()).append("=\"").append(escape(entry.getValue())).append('"');
            }
        }
        return MARK + "<msg><txt>" + escape(text) + "</txt>" + extra + "/></msg>";
    }

    public static boolean isXmlMessage(String text) {
        return text != null && text.startsWith(MARK) && text.contains("<msg");
    }

    /** The text and tags of a message; a plain message is all text. */
    public static ParsedMessageTags parseTags(String message) {
        ParsedMessageTags tags = new ParsedMessageTags();
        tags.text = message;
        tags.plainText = message;
        if (!isXmlMessage(message)) {
            return tags;
        }
        Document doc = parseDocument(message.replaceFirst(MARK, ""));
        if (doc == null) {
            return tags;
        }
        Element root = doc.getDocumentElement();
        NodeList txt = root.getElementsByTagName("txt");
        tags.text = txt.getLength() > 0 ? txt.item(0).getTextContent() : "";
        tags.plainText = tags.text;
        NodeList images = root.getElementsByTagName("img");
        if (images.getLength() > 0) {
            tags.avatarUrl = ((Element) images.item(0)).getAttribute("url");
        }
        NodeList extras = root.getElementsByTagName("extra");
        for (int i = 0; i < extras.getLength(); i++) {
            Element extra = (Element) extras.item(i);
            if ("sendrule".equals(extra.getAttribute("id"))) {
                readSendRule(extra, tags);
            }
        }
        NodeList medals = root.getElementsByTagName("medal");
        if (medals.getLength() > 0) {
            tags.commonMedals = new ArrayList<>();
            for (int i = 0; i < medals.getLength(); i++) {
                Map<String, String> medal = new HashMap<>();
                NamedNodeMap attributes = medals.item(i).getAttributes();
                for (int j = 0; j < attributes.getLength(); j++) {
                    Node attribute = attributes.item(j);
                    medal.put(attribute.getNodeName(), attribute.getNodeValue());
                }
                tags.commonMedals.add(medal);
            }
        }
        return tags;
    }

    private static void readSendRule(Element extra, ParsedMessageTags tags) {
        tags.nobleLevel = number(extra, "nobleLevel");
        tags.vulgarLevel = number(extra, "vulgarLevel");
        tags.knightLevel = number(extra, "knightLevel");
        tags.trueLoveLevel = number(extra, "trueLoveLevel");
        tags.trueloveMedal = extra.getAttribute("trueloveMedal");
        tags.isCBA = "1".equals(extra.getAttribute("isCBA"));
        tags.lampTag = extra.getAttribute("lampTag");
        tags.actMedalId = extra.getAttribute("actMedalId");
        tags.actMedalUrl = extra.getAttribute("actMedalUrl");
        tags.actMedalData = tags.actMedalUrl;
        tags.comboTaskLevel = number(extra, "comboTaskLevel");
        tags.medalWallKey = number(extra, "UserMedalWallKey");
        tags.userMedalWallKey = tags.medalWallKey;
        tags.songChooseTail = "true".equals(extra.getAttribute("songchooseTail"));
        tags.paoSaoGroupName = extra.getAttribute("paoSaoGroupName");
        tags.paoSaoGroupLevel = number(extra, "paoSaoGroupLevel");
    }

    private static int number(Element element, String name) {
        try {
            return Integer.parseInt(element.getAttribute(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The XML document of a message with its mark removed, or null when it is not XML. */
    protected static Document parseDocument(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // The same operations under the other names the callers use.
    public static String formatMessage(String text, String imgUrl) { return format(text, imgUrl); }
    public static String formatMessage(String text, MessageParams params) { return format(text, params); }
    public static boolean hasTags(String text) { return isXmlMessage(text); }
    public static boolean containsTags(String text) { return isXmlMessage(text); }
    protected static boolean needsXmlParsing(String text) { return isXmlMessage(text); }
    public static ParsedMessageTags parse(String message) { return parseTags(message); }
    protected static ParsedMessageTags parseMessage(String message) { return parseTags(message); }
}
