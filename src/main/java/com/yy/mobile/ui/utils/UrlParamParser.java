/*
 * Splits a URL at "?" and returns the part before it as url, reading any w and h query values into
 * width and height. All other parameters are dropped, and text after a second "?" is ignored.
 */
package com.yy.mobile.ui.utils;

import com.yy.mobile.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * @description 解析URL参数w，h的帮助类。
 *
 */
public class UrlParamParser {
    private static String paramPattern = "[^\\s]*=[^\\s]*"; 

public static class ParsedUrl{
    public String url;
    public int width;
    public int height;
    
}

    /**
     * 去除URL参数w、h，并且这两个参数存入返回结果的字段width、height;
     */
    public static ParsedUrl parseUrl(String url) {
        Pattern r = Pattern.compile(paramPattern);
        ParsedUrl result = new ParsedUrl();
        // For "?" alone, split returns an empty array, so url stays null.
        String[] split = url.split("[?]");
        if (split != null && split.length > 0) {
            result.url = split[0];
            
            if(1 < split.length){
            String params = split[1];
            
            String[] paramEntry = params.split("&");
            
            for(String param : paramEntry){
                Matcher m = r.matcher(param);
                // Only entries containing "=" and no whitespace are read. "w=" splits to a single
                // element and is skipped, and a missing w or h leaves 0; "a.jpg?w=100&h=50" gives
                // "a.jpg", 100 and 50.
                if(m.matches()){

                    String[] entry = param.split("=");
                    if(entry.length>1&&entry[0].equals("w")){
                        result.width = StringUtil.safeParseInt(entry[1]);
                        continue;
                    }
                    
                    if(entry.length>1&&entry[0].equals("h")){
                        result.height = StringUtil.safeParseInt(entry[1]);
                        continue;
                    }
                }
            }
            }
            
        
        }
        
        return result;
    }
}
