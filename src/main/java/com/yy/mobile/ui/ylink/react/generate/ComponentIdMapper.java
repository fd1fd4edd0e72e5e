/*
 * Translates a component name string into an int id through one switch. Most names resolve to an
 * R.id view id and a few resolve to small literal numbers. One known name yields 0 and every
 * unlisted name yields -1. Several names share a target, so the mapping cannot be reversed.
 */
package com.yy.mobile.ui.ylink.react.generate;

import com.duowan.mobile.entlive.R;

public class ComponentIdMapper {
    /**
     * Switching on a String calls hashCode on it, so a null name throws NullPointerException
     * instead of reaching the default branch. Matching is exact and case-sensitive.
     */
    public static int getIdByName(String compoentName) {
        // The initial 0 survives only for "basic_live_order_mic_component", whose case breaks
        // without assigning. Callers therefore get 0 for that name and -1 for an unknown one.
        int r = 0;
        switch(compoentName) {
            case "basic_live_program_component":
                r = R.id.basic_live_program_component;
                break;
            case "basic_live_function_component":
                r = R.id.basic_live_function_component;
                break;
            case "basic_live_online_audience_component":
                r = R.id.basic_live_online_audience_component;
                break;
            case "basic_live_chat_component":
                r = R.id.basic_live_chat_component;
                break;
            case "basic_live_seft_defind_component":
                r = R.id.basic_live_seft_defind_component;
                break;
            // "basic_live_money_component" and "basic_live_mobilelive_component" (below) both
            // resolve to the same business view id, so either name targets that one container.
            case "basic_live_money_component":
                r = R.id.basic_live_bussiness_component;
                break;
            case "basic_live_free_mic_component":
                r = R.id.basic_live_free_mic_component;
                break;
            case "basic_live_host_mic_component":
                r = R.id.basic_live_host_mic_component;
                break;
            case "basic_live_order_mic_component":
                break;
            case "basic_live_private_chat_component":
                // Literals such as 1, 3, 4 through 10 and 12 are plain ints rather than R.id
                // entries, and they are returned as they are.
                r = 1;
                break;
            case "basic_live_mobilelive_component":
                r = R.id.basic_live_bussiness_component;
                break;
            case "basic_live_chat_emotion_component":
                r = R.id.basic_live_chat_emotion_component;
                break;
            case "basic_live_mobilelive_chat_manager_component":
                r = 3;
                break;
            case "basic_live_like_component":
                r = R.id.basic_live_like_component;
                break;
            // The animation name gets the notice view id, while the "basic_live_notice_component"
            // name itself maps to the literal 4.
            case "basic_live_animation_component":
                r = R.id.basic_live_notice_component;
                break;
            case "basic_live_notice_component":
                r = 4;
                break;
            case "basic_mic_component":
                r = 5;
                break;
            case "basic_online_component":
                r = 6;
                break;
            case "basic_live_descant":
                r = R.id.basic_live_descant;
                break;
            case "basic_live_official_program_component":
                r = R.id.basic_live_official_program_component;
                break;
            case "basic_vs_top":
                r = R.id.basic_vs_top;
                break;
            case "basic_vs_mid":
                r = R.id.basic_vs_mid;
                break;
            case "basic_vs_bottom":
                r = R.id.basic_vs_bottom;
                break;
            case "basic_one_piece_component":
                r = R.id.basic_one_piece;
                break;
            case "basic_ar_popup_component_id":
                r = 7;
                break;
            case "basic_ar_animation_component_id":
                r = R.id.basic_ar_component;
                break;
            case "basic_map_component":
                r = R.id.basic_map_component;
                break;
            case "basic_music_component":
                r = 10;
                break;
            case "basic_music_controller_component":
                r = R.id.basic_music_controller_component;
                break;
            case "basic_music_reverb_component":
                r = 9;
                break;
            case "basic_music_search_component":
                r = 8;
                break;
            case "basic_music_soundeffect_component":
                r = 12;
                break;
            case "basic_payone_component":
                r = R.id.play_together_component;
                break;
            default:
                // -1 marks any name missing from the switch, so a caller can tell it apart from a
                // mapped id and from the 0 case.
                r = -1;
                break;
        }
        return r;
    }
}
