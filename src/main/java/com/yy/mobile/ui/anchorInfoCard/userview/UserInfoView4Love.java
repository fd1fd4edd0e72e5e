/*
 * Builds a user info card that adds an age label styled by gender, a province and city label, and
 * a guild line read from the extension map. Each user info update refreshes age and address after
 * the base handling. bindUser first asks UserInfoApi2 to update extras for the user. Extension
 * data delivered through onQueryUserDataRsp is stored by setExtendData, which redraws the guild
 * line. The live room id line is always hidden in this layout.
 */
package com.yy.mobile.ui.anchorInfoCard.userview;

import android.content.Context;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.liveapi.user.IQueryUserDataClient;
import com.yy.mobile.liveapi.user.UserInfoApi2;
import com.yy.mobile.ui.utils.AgeUtils;
import com.yy.mobile.util.provincecity.ProvinceCityManager;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.user.UserInfo;

import java.util.Map;

/**
 * 用户个人信息展示.
 *
 */

public class UserInfoView4Love extends AbsUserInfoView{

    private TextView ageText;
    private TextView addressText;
    /**
     * The key under which getGuildInfo reads the guild name from the extension map.
     */
    private final static String GUILD_KEY = "key_guild";

    public UserInfoView4Love(Context context) {
        super(context);

        ageText = (TextView) getRootView().findViewById(R.id.tv_user_age);
        addressText = (TextView) getRootView().findViewById(R.id.tv_user_address);
    }

    @Override
    public void onUserInfoUpdated(UserInfo userInfo) {
        super.onUserInfoUpdated(userInfo);
        updateGenderAndAge();
        updateAddress();
    }

    /**
     * Female and male each set a matching icon and background; any other gender keeps the current
     * ones. The age string from AgeUtils is shown in every case once userInfo is set.
     */
    private void updateGenderAndAge() {
        if (userInfo != null) {
            switch (userInfo.gender) {
                case Female: {
                    ageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gender_logo_female, 0, 0, 0);
                    ageText.setBackgroundResource(R.drawable.bg_user_female);
                    break;
                }
                case Male: {
                    ageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gender_logo_male, 0, 0, 0);
                    ageText.setBackgroundResource(R.drawable.bg_user_gentlemen);
                    break;
                }
                default: {
                    break;
                }
            }
            String age = AgeUtils.calculateAge(userInfo.birthday);
            ageText.setText(age);
            ageText.setVisibility(VISIBLE);
        }
    }

    @Override
    public void bindUser(long userId, String from) {
        UserInfoApi2 userInfoApi2 = ICoreManagerBase.getCore(UserInfoApi2.class);

        // Extras are requested before the base binding; this step is skipped when the core is
        // unavailable.
        if(userInfoApi2 != null){
            userInfoApi2.updateExtras(userId ,null);
        }

        super.bindUser(userId, from);
    }

    private void updateAddress() {
        if (userInfo != null) {
            // When no name is found, the label is left untouched rather than hidden, so it keeps
            // its current visibility and text.
            String name = ProvinceCityManager.getInstance(getContext()).getProvinceCityName(userInfo.province, userInfo.city);
            if (!com.yy.mobile.util.StringUtils.isEmpty(name)) {
                addressText.setText(name);
                addressText.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.layout_user_info_4_love;
    }

    /**
     * The guild line shows the guild key's value from extendData and is hidden when that value is
     * missing or empty. The room id line is never shown in this layout.
     */
    @Override
    public void updateExtraInfo() {
        if (guildText != null) {
            String guildInfo = getGuildInfo();
            if (!com.yy.mobile.util.StringUtils.isEmpty(guildInfo)) {
                guildText.setText("公会：" + getGuildInfo());
                guildText.setVisibility(VISIBLE);
            } else {
                guildText.setVisibility(GONE);
            }
        }

        if (liveRoomIdText != null) {
            liveRoomIdText.setVisibility(GONE);
        }
    }

    private String getGuildInfo() {
        String guildInfo = null;

        // Returns null for a null or empty map, and also when the key is missing.
        if (!com.yy.mobile.util.StringUtils.isMapEmpty(extendData)) {
            guildInfo = extendData.get(GUILD_KEY);
        }

        return guildInfo;
    }

    @Override
    public void setExtendData(Map<String, String> extendData) {
        super.setExtendData(extendData);
        updateExtraInfo();
    }

    @CoreEvent(coreClientClass = IQueryUserDataClient.class)
    public void onQueryUserDataRsp(long uid, Map<String, String> extendData){
        // Data is accepted only for the bound user, and only when that user is the channel's
        // current top mic holder; all other responses are dropped.
        if(uid == userId && ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentTopMicId() == uid){
            setExtendData(extendData);
        }
    }

}
