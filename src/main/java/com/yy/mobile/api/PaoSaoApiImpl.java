/*
 * Links the PaoSao API to the PaoSao core and a gather dialog. It shows the dialog, builds a
 * parameter map from the current group info, and on clear asks the core to request group info for
 * id 0.
 */
package com.yy.mobile.api;

import android.support.v4.app.FragmentManager;

import com.yy.live.module.paosao.GatherDialogFragment;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.paosao.PaoSaoApi;
import com.garvato.core.paosao.PaoSaoCore;
import com.garvato.core.paosao.UserTuanInfo;

import java.util.HashMap;
import java.util.Map;

public class PaoSaoApiImpl extends PaoSaoApi {

    public void showGatherDialog(FragmentManager fm, long tId, long topCid, long subCid, String tag, Map<String, String> params) {
        GatherDialogFragment.newInstance(tId, topCid, subCid).show(fm, tag);
    }

    public Map<String, Object> getRnParams() {
        UserTuanInfo info = ICoreManagerBase.getCore(PaoSaoCore.class).getGroupInfo();
        // With no group info the map comes back empty. With group info, the team fields are added
        // first and the core's own params are merged last, so a key they share takes the core's
        // value.
        Map<String, Object> params = new HashMap<>();
        if (info != null) {
            params.put("t_id", info.teamId);
            params.put("g_id", info.groupId);
            params.put("is_teammate", info.isTeammate);
            params.put("t_max_num", info.maxNum);
            if (ICoreManagerBase.getCore(PaoSaoCore.class) != null) {
                params.put("rn_switch", ICoreManagerBase.getCore(PaoSaoCore.class).isRnSwitchOn());
                params.putAll(ICoreManagerBase.getCore(PaoSaoCore.class).getPaoSaoParams());
            }
        }
        return params;
    }

    public void clearPaoSao() {
        CoreFactory.getCore(PaoSaoCore.class).requestGroupInfo(0L);
    }
}
