/*
 * Parses a chat message with the inherited formatter. Only when the current template's business id
 * is "onepiece" does it also scan the XML for xiaoer markers and append an avatar image tag for
 * each one. Outside that template the parsed result is returned unchanged. Inside it, every exit
 * path fills result.text with the raw message when that text is empty, and parse failures are
 * logged rather than thrown.
 */
package com.yy.mobile.ui.publicchat;

import android.text.TextUtils;

import com.yy.mobile.richtext.ParsedMessageTags;
import com.yy.mobile.richtext.RichMessageFormatter;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfigHolder;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * 小秘书过滤器：onepiece 模板下，<extra id="onepiece"> 中带 isxiaoer 属性的 <xiaoer> 消息增加小秘头像
 */
public abstract class OnepieceXmlFilter extends RichMessageFormatter {


    public static ParsedMessageTags filterXiaoerMessage(String msg) {
        boolean isOnepiece = false;
        // A missing template config or business id throws here and is swallowed, which sends the
        // message down the non-onepiece path.
        try {
            if (TemplateConfigHolder.getInstance().getTemplateConfig().businessId.equals("onepiece")) {
                isOnepiece = true;
            }
        } catch (Throwable ignore) {
        }
        ParsedMessageTags result = parseMessage(msg);
        if (isOnepiece) {
            // When no XML parsing is needed, the raw message replaces whatever text parseMessage
            // produced.
            if (!needsXmlParsing(msg)) {
                result.text = msg;
                return result;
            }
            try {
                // 去掉段落分隔符后再解析
                Document doc = parseDocument(msg.replaceFirst("\\u2029", ""));
                if (doc == null) {
                    result.text = msg;
                    return result;
                }
                Element root = doc.getDocumentElement();
                NodeList list = root.getElementsByTagName("xiaoer");
                if (list != null) {
                    int count = list.getLength();
                    for (int i = 0; i < count; i++) {
                        Node node = list.item(i);
                        if (node == null || node.getParentNode() == null) {
                            continue;
                        }
                        
                        // Only xiaoer elements directly under an extra element whose id is
                        // "onepiece" count, and they also need a non-empty isxiaoer attribute.
                        if ("extra".equals(node.getParentNode().getNodeName()) && node.getParentNode().getAttributes().getNamedItem("id") != null && "onepiece".equals(node.getParentNode().getAttributes().getNamedItem("id").getNodeValue())) {
                            Node xiaoerNode = node.getAttributes().getNamedItem("isxiaoer");
                            if (xiaoerNode != null && !StringUtil.isNullOrEmpty(xiaoerNode.getNodeValue())) {
                                if (result.imageTags == null) {
                                    result.imageTags = new ArrayList<Map<String, String>>();
                                }
                                // One map is added per matching element, so two markers give two
                                // identical image tags; each has the fixed key, position 2,
                                // priority 5 and a 50 by 50 size.
                                Map<String, String> imageMap = new HashMap<String, String>();
                                imageMap.put("imgKey", "xiaoer");
                                imageMap.put("pos", "2");
                                imageMap.put("priority", "5");
                                imageMap.put("imgWidth", "50");
                                imageMap.put("imgHeight", "50");
                                result.imageTags.add(imageMap);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                Logger2.error("OnepieceXmlFilter", "parseNobleChannelMessage error! " + e);
                if (TextUtils.isEmpty(result.text)) {
                    result.text = msg;
                }
                return result;
            }
            if (TextUtils.isEmpty(result.text)) {
                result.text = msg;
            }
        }
        return result;
    }
}
