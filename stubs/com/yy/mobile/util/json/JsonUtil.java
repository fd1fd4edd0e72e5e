// Stand-in for the host app's JsonUtil helper: the JSON operations of JsonParser.
package com.yy.mobile.util.json;

public class JsonUtil extends JsonParser {
}
