// Stand-in for the host app's JsonUtils helper: the JSON operations of JsonParser.
package com.yy.mobile.util.json;

public class JsonUtils extends JsonParser {
}
