// Stand-in for the host's anchor tag service: keeps the tags users give each anchor and answers from them.
package com.garvato.core.anchortag;

import com.garvato.core.AbstractBaseCore;
import com.yy.mobile.bizmodel.login.LoginUtil;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnchorTagCore extends AbstractBaseCore implements IAnchorTagCore {
    /** anchor -> (user -> the tags that user gave). */
    private final Map<Long, Map<Long, List<String>>> given = new HashMap<Long, Map<Long, List<String>>>();
    private List<String> anchorTags = new ArrayList<String>();

    @Override
    public void requestAnchorLabels(long anchorUid) {
        notifyClients(IAnchorTagClient.class, "onAnchorLabelResponse", 0, anchorUid, new JSONArray(tagsOf(anchorUid)));
    }

    @Override
    public void requestAnchorTags(long anchorUid) {
        AnchorTagInfo info = new AnchorTagInfo();
        info.tags = tagsOf(anchorUid);
        Map<Long, List<String>> byUser = given.get(anchorUid);
        if (byUser != null && byUser.containsKey(LoginUtil.getUid())) {
            info.myTags = new ArrayList<String>(byUser.get(LoginUtil.getUid()));
        }
        anchorTags = info.tags;
        notifyClients(IAnchorTagClient.class, "onAnchorLiveLabelResponse", anchorUid, info);
        notifyClients(IAnchorTagClient.class, "onAnchorTag", 0, info);
    }

    @Override
    public void requestAnchorTagInput(long anchorUid, boolean isAnchor, List<String> tags) {
        Map<Long, List<String>> byUser = given.get(anchorUid);
        if (byUser == null) {
            byUser = new LinkedHashMap<Long, List<String>>();
            given.put(anchorUid, byUser);
        }
        byUser.put(LoginUtil.getUid(), new ArrayList<String>(tags));
        notifyClients(IAnchorTagClient.class, "onAnchorTagInput", 0);
    }

    @Override
    public List<String> getAnchorTags() {
        return anchorTags;
    }

    @Override
    public List<String> getNextTags() {
        return new ArrayList<String>();
    }

    private List<String> tagsOf(long anchorUid) {
        Set<String> tags = new LinkedHashSet<String>();
        Map<Long, List<String>> byUser = given.get(anchorUid);
        if (byUser != null) {
            for (List<String> list : byUser.values()) {
                tags.addAll(list);
            }
        }
        return new ArrayList<String>(tags);
    }
}
