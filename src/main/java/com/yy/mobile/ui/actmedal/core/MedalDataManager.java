package com.yy.mobile.ui.actmedal.core;

import com.garvato.core.cavalier.UserMedalInfo;

import java.util.Map;

/**
 * Hands the medal data of the current anchor to the cores that send it along (the gift core): the activity medal
 * core registers itself as the provider.
 */
public class MedalDataManager {
    private static final MedalDataManager INSTANCE = new MedalDataManager();

    private DataProvider provider;

    public interface DataProvider {
        Map<String, String> getAnchorMedalParams();

        UserMedalInfo getShowedMedal();
    }

    public static MedalDataManager getInstance() {
        return INSTANCE;
    }

    public void register(DataProvider provider) {
        this.provider = provider;
    }

    /** The current anchor's medal ids and urls. */
    public Map<String, String> getMedalParams() {
        return provider == null ? null : provider.getAnchorMedalParams();
    }

    /** The medal the current anchor shows. */
    public UserMedalInfo getAnchorMedalInfo() {
        return provider == null ? null : provider.getShowedMedal();
    }
}
