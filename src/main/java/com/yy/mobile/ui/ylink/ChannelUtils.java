/*
 * Turns a numeric channel join error code into a localized message from the app's string
 * resources, through a single static method that holds no state.
 */
package com.yy.mobile.ui.ylink;

import android.content.Context;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.util.log.Logger2;

public class ChannelUtils {

    /**
     * Tag used only for the debug line in parseJoinError.
     */
    private static String logTag = "ChannelUtils";

    /**
     * Maps each listed code to one string resource and every other code to str_other_error.
     * Example: 12 gives str_channel_not_exist, and 999 gives str_other_error.
     */
    public static String parseJoinError(Context context, int error){
        // The debug line is written only when the log level is not above debug.
        if(!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(logTag, "parseJoinError code = " + error);
        }
        String result;
        // Judging by the resource names, the codes fall into groups: 0 to 22 for join results,
        // 1000 to 1004 for network, database, timeout, server and unknown errors, 2000 to 2002 for
        // authentication, 3000 and 4000 to 4002 for channel and user lookups, plus 403 and 404.
        switch (error) {
            case 0:
                result = context.getString(R.string.str_user_kick_off);
                break;
            case 1:
                result = context.getString(R.string.str_user_ban_id);
                break;

            case 2:
                result = context.getString(R.string.str_user_ban_ip);
                break;

            // Shares the str_user_ban_ip message with code 2.
            case 3:
                result = context.getString(R.string.str_user_ban_ip);
                break;

            // Code 4 maps to str_user_login_success, so a caller passing it gets that text rather
            // than an error message.
            case 4:
                result = context.getString(R.string.str_user_login_success);
                break;

            case 5:
                result = context.getString(R.string.str_forbid_other_join_channel);
                break;
            case 6:
                result = context.getString(R.string.str_user_need_passwd);
                break;
            case 7:
                result = context.getString(R.string.str_user_mutijoin);
                break;
            case 8:
                result = context.getString(R.string.str_user_mutijoin_err_mode);
                break;
            case 9:
                result = context.getString(R.string.str_user_mutijoin_timeout);
                break;
            case 10:
                result = context.getString(R.string.str_channel_full_title);
                break;
            case 11:
                result = context.getString(R.string.str_channel_congest);
                break;
            case 12:
                result = context.getString(R.string.str_channel_not_exist);
                break;
            case 13:
                result = context.getString(R.string.str_channel_frozen);
                break;
            case 14:
                result = context.getString(R.string.str_channel_locked);
                break;
            case 15:
                result = context.getString(R.string.str_channel_asid_recyled);
                break;
            case 16:
                result = context.getString(R.string.str_user_login_topsid_limit);
                break;

            // Reuses the str_channel_full_title message of code 10.
            case 17:
                result = context.getString(R.string.str_channel_full_title);
                break;
            case 18:
                result = context.getString(R.string.str_channel_subsid_limit);
                break;

            case 19:
                result = context.getString(R.string.str_guset_access_limit);
                break;

            case 20:
                result = context.getString(R.string.str_channel_vip_limit);
                break;

            case 21:
                result = context.getString(R.string.str_channel_charge_limit);
                break;

            case 22:
                result = context.getString(R.string.str_channel_app_limit);
                break;
            case 1000:
                result = context.getString(R.string.str_network_error);
                break;

            case 1001:
                result = context.getString(R.string.str_db_error);
                break;

            case 1002:
                result = context.getString(R.string.str_timeout_error);
                break;

            case 1003:
                result = context.getString(R.string.str_server_error);
                break;
            case 1004:
                result = context.getString(R.string.str_unknown_error);
                break;
            case 2000:
                result = context.getString(R.string.str_auth_user_not_exist_error);
                break;

            case 2001:
                result = context.getString(R.string.str_auth_password_error);
                break;

            case 2002:
                result = context.getString(R.string.str_auth_user_banned_error);
                break;
            case 3000:
                result = context.getString(R.string.str_no_channel_error);
                break;
            case 4000:
                result = context.getString(R.string.str_channel_password_error);
                break;

            case 4001:
                result = context.getString(R.string.str_user_banned_error);
                break;
            case 4002:
                result = context.getString(R.string.str_user_not_exist_error);
                break;

            // 403 and 404 come after the larger codes; case order has no effect on which branch
            // matches.
            case 403:
                result = context.getString(R.string.str_join_channel_error_forbid_guest);
                break;

            // 找不到子频道
            case 404:
                result = context.getString(R.string.str_join_subchannel_nochanenl_error);
                break;


            // Any unlisted code, including negative values, falls back to this generic message.
            default:
                result = context.getString(R.string.str_other_error);
                break;
        }

        // Exactly one branch assigns result, so the returned string always comes from a resource.
        return result;
    }
}
