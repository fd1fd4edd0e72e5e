/*
 * Holds mutable static endpoint strings for live features, and switchEnv repoints them for the
 * dev, product or test environment. Each use method reassigns all four fields, and the initial
 * values equal those set by useProductUris.
 */
package com.garvato.core.mobilelive;

import com.garvato.core.EnvUriSetting;

public class MobileLiveUrls {
    //背景音乐版权请求
    public static String bgMusicRightsUrl = "http://" + EnvUriSetting.Product.getDataDomain() + "/bgMusic/rights";
    //移动直播游戏配置json
    public static String mobGameLiveConfigUrl = "http://res1.static-cdn.example/config/m/android/mobGameLive.json";

    public static String gameListUrl = "http://" + EnvUriSetting.Product.getDataDomain() + "/mob/game/list?os=android";

    public static String emoticonListUrl = "http://data.api.example/emoticon/list";

    /**
     * Any other environment value, or null, leaves the current URLs unchanged.
     */
    public static void switchEnv(EnvUriSetting euriSetting) {
        if (euriSetting == EnvUriSetting.Dev) {
            useDevUris();
        } else if (euriSetting == EnvUriSetting.Product) {
            useProductUris();
        } else if (euriSetting == EnvUriSetting.Test) {
            useTestUris();
        }
    }

    public static void useDevUris() {
        // In dev only the rights URL moves to the Dev data domain; the other three are the same as
        // in product.
        bgMusicRightsUrl = "http://" + EnvUriSetting.Dev.getDataDomain() + "/bgMusic/rights";
        mobGameLiveConfigUrl = "http://res1.static-cdn.example/config/m/android/mobGameLive.json";
        gameListUrl = "http://" + EnvUriSetting.Product.getDataDomain() + "/mob/game/list?os=android";
        emoticonListUrl = "http://data.api.example/emoticon/list";
    }


    public static void useProductUris() {
        bgMusicRightsUrl = "http://" + EnvUriSetting.Product.getDataDomain() + "/bgMusic/rights";
        mobGameLiveConfigUrl = "http://res1.static-cdn.example/config/m/android/mobGameLive.json";
        gameListUrl = "http://" + EnvUriSetting.Product.getDataDomain() + "/mob/game/list?os=android";
        emoticonListUrl = "http://data.api.example/emoticon/list";
    }

    public static void useTestUris() {
        // In test all four move, two to the Test data domain and two to test hosts.
        bgMusicRightsUrl = "http://" + EnvUriSetting.Test.getDataDomain() + "/bgMusic/rights";
        mobGameLiveConfigUrl = "http://restest.api.example/config/m/android/mobGameLive.json";
        gameListUrl = "http://" + EnvUriSetting.Test.getDataDomain() + "/mob/game/list?os=android";
        emoticonListUrl = "http://datatest.api.example/emoticon/list";
    }
}
