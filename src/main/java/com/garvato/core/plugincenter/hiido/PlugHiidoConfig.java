/*
 * A BaseConfig under key "base" whose data part turns the "plugin_click_key" JSON string into a
 * two-level map, from outer key to a map of plugin id to statistics key. getConfigData and
 * getMaxType hand the config framework the single HiidoData instance and the fixed
 * BssCode.Max.mobyy.
 */
package com.garvato.core.plugincenter.hiido;

import android.util.Log;

import com.garvato.core.config.BaseConfig;
import com.garvato.core.config.BssCode;
import com.garvato.core.config.Config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PlugHiidoConfig  extends BaseConfig {

    public HiidoData getData() {
        return data;
    }

    /**
     * Created with the config, so getData never returns null; parse fills it in place.
     */
    private HiidoData data = new HiidoData();

    public BssCode.Max getBssMax() {
        return BssCode.Max.mobyy;
    }

    @Override
    public String getConfigKey() {
        return "base";
    }

    /**
     * A non-static inner class, so each HiidoData belongs to its enclosing PlugHiidoConfig.
     */
    public class HiidoData implements Config.Data{
        public HashMap<String, HashMap<String, String>> hiidoMap = new HashMap<>();

        /**
         * For example, {"a":{"1":"k"}} adds the entry "a" -> {"1" -> "k"}. Only res is read.
         * hiidoMap is never cleared, so a later parse adds or replaces outer keys and keeps the
         * others.
         */
        public void parse(Map<String,String> res, Map<String,String> cacheHash) {
            String  clickKeys = res.get("plugin_click_key");
            // A missing key leaves hiidoMap unchanged.
            if (null != clickKeys) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(clickKeys);
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String pluginKey = iterator.next();
                        // A value that is not a JSON object throws ClassCastException here and
                        // ends the parse through the catch below; outer keys handled before it
                        // stay in hiidoMap.
                        JSONObject pluginIDJsonObj = (JSONObject)jsonObject.get(pluginKey);
                        if(null != pluginIDJsonObj && pluginIDJsonObj instanceof  JSONObject) {
                            Iterator<String> pluginIterator = pluginIDJsonObj.keys();
                            HashMap<String,String> pluginData = new HashMap<>();
                            while (pluginIterator.hasNext()) {
                                String pluginId = pluginIterator.next();
                                // A non-string inner value, such as a number, also throws and
                                // stops the parse, and the current pluginKey's partial map is not
                                // stored.
                                String hiidoKey = (String) pluginIDJsonObj.get(pluginId);
                                if(null != hiidoKey) {
                                    pluginData.put(pluginId, hiidoKey);
                                }
                            }
                            // A repeated outer key replaces its whole inner map.
                            hiidoMap.put(pluginKey,pluginData);
                        }
                    }
                } catch (Exception e ) {
                    Log.e("PlugHiidoConfig", "Empty Catch on parse", e);
                }
            }
        }

        @Override
        public String toString() {
            return "Data{" +
                    "hiidoMap{" + hiidoMap +
                '}';
        }
    }


    @Override
    public String toString() {
        return "PlugHiidoConfig{" +
                "mData=" + data +
                '}';
    }

    @Override

    public Config.Data getConfigData() {
        return getData();
    }

    @Override
    public BssCode.MaxEnum getMaxType() {
        return getBssMax();
    }


}
