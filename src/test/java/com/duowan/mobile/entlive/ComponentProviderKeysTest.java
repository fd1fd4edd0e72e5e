package com.duowan.mobile.entlive;

import static org.junit.Assert.assertEquals;

import com.yy.mobile.ui.basicchanneltemplate.template.CraneTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.EntertainmentTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.GeneralTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.MobileLiveTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.OnePieceTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.VoiceRoomTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Providers name a room kind by its template class or by one of the two ChannelKey0N families; each counts for that
 * room, and a room they don't name gets no container and the provider's default layer.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentProviderKeysTest {

    @Test
    public void requestsCountForTheRoomTheirKeyNames() {
        OnlineAudienceProvider byKeys = new OnlineAudienceProvider();
        assertEquals(R.id.basic_live_online_audience_component, byKeys.getResId(GeneralTemplate.class));
        assertEquals(200, byKeys.getLayer(VoiceRoomTemplate.class));

        MicAdminFactory byChannelKeys = new MicAdminFactory();
        assertEquals(R.id.basic_live_host_mic_component, byChannelKeys.getResId(MobileLiveTemplate.class));
        assertEquals(-1, byChannelKeys.getResId(OnePieceTemplate.class));

        LiveProvider byTemplates = new LiveProvider();
        assertEquals(R.id.basic_live_bussiness_component, byTemplates.getResId(EntertainmentTemplate.class));
        assertEquals(-1, byTemplates.getResId(CraneTemplate.class));
        assertEquals(400, byTemplates.getLayer(CraneTemplate.class));
    }
}
