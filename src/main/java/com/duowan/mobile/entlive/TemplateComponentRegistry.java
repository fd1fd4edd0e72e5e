/*
 * Wires component classes to the classes that build them, channel templates to the components they
 * host, and template names to template classes, all in one initComponents call. The three
 * inherited maps receive only Class literals and lists of them, so nothing is instantiated here.
 * The maps chain together: a name leads to a template class, that class leads to an ordered list
 * of component classes, and each class in those lists has an entry naming its provider or factory.
 * For DescantEntranceProvider, InteractiveExpandProvider, LikeLampProvider,
 * LiveChannelDanMuProvider and LiveProvider, the template keys in componentRequests are exactly
 * the templates whose lists here include their component.
 */
package com.duowan.mobile.entlive;

import com.yy.crane.CraneChatEmotionComponent;
import com.yy.crane.CranePlaceHolderComponent;
import com.yy.live.livetemplate.LiveComponent;
import com.yy.live.module.giftdanmu.LiveChannelDanMuComponent;
import com.yy.live.module.miclist.LiveMicOrderComponent;
import com.yy.live.module.miclist.LiveOnlineComponent;
import com.yy.mobile.ui.audience.OnlineAudienceComponent;
import com.yy.mobile.ui.basefunction.BasicLivePushComponent;
import com.yy.mobile.ui.basefunction.LiveNoticeComponent;
import com.yy.mobile.ui.basicchanneltemplate.template.CraneTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.EntertainmentTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.GeneralTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.MobileLiveTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.OnePieceTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.PkTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.SocialTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.TreasureHuntTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.VoiceRoomTemplate;
import com.yy.mobile.ui.basicfunction.DescantEntranceComponent;
import com.yy.mobile.ui.basicfunction.SlideFunctionsComponent;
import com.yy.mobile.ui.basicgunview.BaseChannelDanMuComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveSoundEffectComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.MobileLiveLocalMusicPopupComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.MobileLiveMusicComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.MobileLiveMusicControllerComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.MobileLiveReverbPopupComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.MobileLiveSearchMusicComponent;
import com.yy.mobile.ui.chatemotion.ChatEmotionComponent;
import com.yy.mobile.ui.happybasketball.GuestHappyBasketballComponent;
import com.yy.mobile.ui.happybasketball.HappyBasketballDanMuComponent;
import com.yy.mobile.ui.lianmai.crane.CraneDanMuComponent;
import com.yy.mobile.ui.lianmai.crane.CraneSlideFunctionsComponent;
import com.yy.mobile.ui.lianmai.mobilelive.MultiMicOnlineAudienceComponent;
import com.yy.mobile.ui.lianmai.mobilelive.component.MobileLiveMultiMicProgramInfoFragment;
import com.yy.mobile.ui.likelamp.LikeLampComponent;
import com.yy.mobile.ui.mic.MicAdminComponent;
import com.yy.mobile.ui.mic.MicFreedomComponent;
import com.yy.mobile.ui.mic.MicOnlineViewPagerComponent;
import com.yy.mobile.ui.mic.MicOrderComponent;
import com.yy.mobile.ui.mic.OnlineComponent;
import com.yy.mobile.ui.mobilelive.danmumvp.ReplayDanMuComponent;
import com.yy.mobile.ui.privatechat.PrivateChatComponent;
import com.yy.mobile.ui.profile.InteractiveExpandComponent;
import com.yy.mobile.ui.programinfo.OfficialProgramInfoComponent;
import com.yy.mobile.ui.programinfo.ProgramInfoFragment;
import com.yy.mobile.ui.programinfo.ProgramInfoVoiceRoomFragment;
import com.yy.mobile.ui.ylink.react.generate.ComponentRegistry;
import com.yy.mobilelive.ui.template.MobileLiveChannelDanMuComponent;
import com.yy.mobilelive.ui.template.MobileLiveComponent;
import com.yy.onepiece.OnePieceInteractiveExpandComponent;
import com.yy.onepiece.OnePieceSlideFounctionsComponent;
import com.yy.onepiece.OnepieceOnlineComponent;

import java.util.ArrayList;

/**
 * Fills the three lookup tables inherited from ComponentRegistry. The first maps a component class
 * to the provider or factory class that builds it. The second maps a template class to the
 * component classes it hosts, and the third maps a template name to its template class. All wiring
 * happens in initComponents, and this class holds no state of its own.
 */
public final class TemplateComponentRegistry extends ComponentRegistry {

    /**
     * No key is put twice in any of the three maps, so no line here replaces another. If an added
     * line reused a key, a standard Map would silently keep only the later value.
     */
    @Override
    public final void initComponents() {
        // Each component class that appears in a template list below has an entry in this map. A
        // component added to a list therefore needs a line here as well. Values named Factory and
        // values named Provider are stored the same way, as plain Class objects.
        componentToWrapperClass.put(com.yy.mobile.ui.lianmai.mobilelive.MultiMicOnlineAudienceComponent.class, MultiMicOnlineAudienceProvider.class);
        componentToWrapperClass.put(com.yy.live.module.giftdanmu.LiveChannelDanMuComponent.class, LiveChannelDanMuProvider.class);
        componentToWrapperClass.put(com.yy.mobile.ui.mobilelive.danmumvp.ReplayDanMuComponent.class, ReplayDanMuProvider.class);
        componentToWrapperClass.put(com.yy.mobile.ui.basefunction.LiveNoticeComponent.class, LiveNoticeFactory.class);
        componentToWrapperClass.put(com.yy.mobile.ui.programinfo.ProgramInfoVoiceRoomFragment.class, ProgramInfoVoiceRoomProvider.class);
        componentToWrapperClass.put(com.yy.mobile.ui.programinfo.ProgramInfoFragment.class, ProgramInfoProvider.class);
        componentToWrapperClass.put(com.yy.mobile.ui.basicfunction.SlideFunctionsComponent.class, SlideFunctionsProvider.class);
        componentToWrapperClass.put(com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.MobileLiveSearchMusicComponent.class, MobileLiveSearchMusicProvider.class);
        componentToWrapperClass.put(com.yy.mobile.ui.happybasketball.HappyBasketballDanMuComponent.class, HappyBasketballDanMuProvider.class);
        // LiveComponent maps to LiveProvider, whose createComponent returns a new LiveComponent
        // carrying the given Bundle. DescantEntranceProvider, InteractiveExpandProvider,
        // LikeLampProvider and LiveChannelDanMuProvider follow the same pattern for their own
        // components.
        componentToWrapperClass.put(com.yy.live.livetemplate.LiveComponent.class, LiveProvider.class);
        componentToWrapperClass.put(com.yy.mobile.ui.basicfunction.DescantEntranceComponent.class, DescantEntranceProvider.class);
        componentToWrapperClass.put(com.yy.crane.CranePlaceHolderComponent.class, CranePlaceHolderProvider.class);
        componentToWrapperClass.put(com.yy.mobile.ui.mic.MicOnlineViewPagerComponent.class, MicOnlineViewPagerFactory.class);
        componentToWrapperClass.put(com.yy.mobilelive.ui.template.MobileLiveChannelDanMuComponent.class, MobileLiveChannelDanMuProvider.class);
        componentToWrapperClass.put(com.yy.live.module.miclist.LiveMicOrderComponent.class, LiveMicOrderFactory.class);
        componentToWrapperClass.put(com.yy.mobile.ui.likelamp.LikeLampComponent.class, LikeLampProvider.class);
        componentToWrapperClass.put(com.yy.onepiece.OnePieceSlideFounctionsComponent.class, OnePieceSlideFunctionsProvider.class);
        componentToWrapperClass.put(com.yy.onepiece.OnePieceInteractiveExpandComponent.class, OnePieceInteractiveExpandProvider.class);
        componentToWrapperClass.put(com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.MobileLiveLocalMusicPopupComponent.class, MobileLiveLocalMusicPopupProvider.class);
        componentToWrapperClass.put(com.yy.mobile.ui.mic.MicOrderComponent.class, MicOrderFactory.class);
        componentToWrapperClass.put(com.yy.mobile.ui.mic.OnlineComponent.class, OnlineMicProvider.class);
        componentToWrapperClass.put(com.yy.mobile.ui.audience.OnlineAudienceComponent.class, OnlineAudienceProvider.class);
        componentToWrapperClass.put(com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveSoundEffectComponent.class, MobileLiveSoundEffectProvider.class);
        componentToWrapperClass.put(com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.MobileLiveMusicControllerComponent.class, MobileLiveMusicControllerProvider.class);
        componentToWrapperClass.put(com.yy.mobile.ui.basicgunview.BaseChannelDanMuComponent.class, ChannelDanMuProvider.class);
        componentToWrapperClass.put(com.yy.onepiece.OnepieceOnlineComponent.class, OnepieceOnlineProvider.class);
        componentToWrapperClass.put(com.yy.mobilelive.ui.template.MobileLiveComponent.class, MobileLiveProvider.class);
        componentToWrapperClass.put(com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.MobileLiveMusicComponent.class, MobileLiveMusicProvider.class);
        componentToWrapperClass.put(com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.MobileLiveReverbPopupComponent.class, MobileLiveReverbPopupProvider.class);
        componentToWrapperClass.put(com.yy.mobile.ui.happybasketball.GuestHappyBasketballComponent.class, GuestHappyBasketballProvider.class);
        componentToWrapperClass.put(com.yy.mobile.ui.lianmai.crane.CraneDanMuComponent.class, CraneDanMuProvider.class);
        componentToWrapperClass.put(com.yy.mobile.ui.programinfo.OfficialProgramInfoComponent.class, OfficialProgramProvider.class);
        componentToWrapperClass.put(com.yy.live.module.miclist.LiveOnlineComponent.class, LiveOnlineFactory.class);
        componentToWrapperClass.put(com.yy.mobile.ui.basefunction.BasicLivePushComponent.class, BasicLivePushProvider.class);
        componentToWrapperClass.put(com.yy.mobile.ui.profile.InteractiveExpandComponent.class, InteractiveExpandProvider.class);
        componentToWrapperClass.put(com.yy.crane.CraneChatEmotionComponent.class, CraneChatEmotionProvider.class);
        componentToWrapperClass.put(com.yy.mobile.ui.lianmai.mobilelive.component.MobileLiveMultiMicProgramInfoFragment.class, MobileLiveMultiMicProgramInfoProvider.class);
        componentToWrapperClass.put(com.yy.mobile.ui.mic.MicFreedomComponent.class, MicFreedomFactory.class);
        componentToWrapperClass.put(com.yy.mobile.ui.privatechat.PrivateChatComponent.class, PrivateChatProvider.class);
        componentToWrapperClass.put(com.yy.mobile.ui.chatemotion.ChatEmotionComponent.class, ChatEmotionProvider.class);
        componentToWrapperClass.put(com.yy.mobile.ui.mic.MicAdminComponent.class, MicAdminFactory.class);
        componentToWrapperClass.put(com.yy.mobile.ui.lianmai.crane.CraneSlideFunctionsComponent.class, CraneSlideFunctionsProvider.class);
        // The list is declared as a raw ArrayList so it can hold Class literals of unrelated
        // component types without a common type parameter.
        ArrayList subscriberList;
		// Each template gets a fresh list. If one instance were reused, every template would point
		// at the same list and collect every component added after it.
		subscriberList = new ArrayList<Class>();
        subscriberList.add(CraneSlideFunctionsComponent.class);
        subscriberList.add(CraneChatEmotionComponent.class);
        subscriberList.add(BasicLivePushComponent.class);
        subscriberList.add(PrivateChatComponent.class);
        subscriberList.add(CranePlaceHolderComponent.class);
        // CraneTemplate lists its own slide-functions and chat-emotion variants plus a
        // placeholder. It shares only BasicLivePushComponent and PrivateChatComponent with the
        // other templates.
        businessToComponentClasses.put(CraneTemplate.class, subscriberList);
		subscriberList = new ArrayList<Class>();
        // ArrayList keeps insertion order, so the order of these adds is the order in which each
        // template's list reports its components.
        subscriberList.add(ProgramInfoFragment.class);
        subscriberList.add(OfficialProgramInfoComponent.class);
        subscriberList.add(SlideFunctionsComponent.class);
        subscriberList.add(DescantEntranceComponent.class);
        subscriberList.add(OnlineAudienceComponent.class);
        subscriberList.add(InteractiveExpandComponent.class);
        subscriberList.add(MicFreedomComponent.class);
        subscriberList.add(MicAdminComponent.class);
        subscriberList.add(MicOnlineViewPagerComponent.class);
        subscriberList.add(PrivateChatComponent.class);
        subscriberList.add(ChatEmotionComponent.class);
        subscriberList.add(LiveNoticeComponent.class);
        subscriberList.add(BasicLivePushComponent.class);
        subscriberList.add(MicOrderComponent.class);
        subscriberList.add(OnlineComponent.class);
        subscriberList.add(LikeLampComponent.class);
        subscriberList.add(MobileLiveChannelDanMuComponent.class);
        subscriberList.add(MobileLiveComponent.class);
        // MobileLiveTemplate has MicOrderComponent and OnlineComponent but, unlike
        // GeneralTemplate, no BaseChannelDanMuComponent. It lists MobileLiveChannelDanMuComponent,
        // MobileLiveComponent and LikeLampComponent instead.
        businessToComponentClasses.put(MobileLiveTemplate.class, subscriberList);
		subscriberList = new ArrayList<Class>();
        subscriberList.add(ProgramInfoFragment.class);
        subscriberList.add(OfficialProgramInfoComponent.class);
        subscriberList.add(SlideFunctionsComponent.class);
        subscriberList.add(DescantEntranceComponent.class);
        subscriberList.add(OnlineAudienceComponent.class);
        subscriberList.add(InteractiveExpandComponent.class);
        subscriberList.add(MicFreedomComponent.class);
        subscriberList.add(MicAdminComponent.class);
        subscriberList.add(MicOnlineViewPagerComponent.class);
        subscriberList.add(PrivateChatComponent.class);
        subscriberList.add(ChatEmotionComponent.class);
        subscriberList.add(LiveNoticeComponent.class);
        subscriberList.add(BasicLivePushComponent.class);
        subscriberList.add(LiveMicOrderComponent.class);
        subscriberList.add(LiveOnlineComponent.class);
        subscriberList.add(LikeLampComponent.class);
        subscriberList.add(LiveChannelDanMuComponent.class);
        subscriberList.add(LiveComponent.class);
        subscriberList.add(GuestHappyBasketballComponent.class);
        // EntertainmentTemplate uses LiveMicOrderComponent, LiveOnlineComponent,
        // LiveChannelDanMuComponent and LiveComponent and has no BaseChannelDanMuComponent. It is
        // the only template that lists GuestHappyBasketballComponent.
        businessToComponentClasses.put(EntertainmentTemplate.class, subscriberList);
		subscriberList = new ArrayList<Class>();
        subscriberList.add(ProgramInfoVoiceRoomFragment.class);
        subscriberList.add(SlideFunctionsComponent.class);
        subscriberList.add(OnlineAudienceComponent.class);
        subscriberList.add(InteractiveExpandComponent.class);
        subscriberList.add(MicOnlineViewPagerComponent.class);
        subscriberList.add(BaseChannelDanMuComponent.class);
        subscriberList.add(PrivateChatComponent.class);
        subscriberList.add(ChatEmotionComponent.class);
        subscriberList.add(LiveNoticeComponent.class);
        subscriberList.add(BasicLivePushComponent.class);
        subscriberList.add(LiveMicOrderComponent.class);
        subscriberList.add(LiveOnlineComponent.class);
        subscriberList.add(MobileLiveSearchMusicComponent.class);
        subscriberList.add(MobileLiveReverbPopupComponent.class);
        subscriberList.add(MobileLiveMusicComponent.class);
        subscriberList.add(MobileLiveMusicControllerComponent.class);
        subscriberList.add(MobileLiveSoundEffectComponent.class);
        subscriberList.add(MobileLiveLocalMusicPopupComponent.class);
        // VoiceRoomTemplate uses ProgramInfoVoiceRoomFragment in place of ProgramInfoFragment. It
        // has no OfficialProgramInfoComponent, DescantEntranceComponent, MicFreedomComponent,
        // MicAdminComponent, MicOrderComponent or OnlineComponent. It is the only template with
        // the six MobileLive music and sound-effect components.
        businessToComponentClasses.put(VoiceRoomTemplate.class, subscriberList);
		subscriberList = new ArrayList<Class>();
        subscriberList.add(BasicLivePushComponent.class);
        // PkTemplate hosts a single component, BasicLivePushComponent, which is the one class
        // listed by all nine templates.
        businessToComponentClasses.put(PkTemplate.class, subscriberList);
		subscriberList = new ArrayList<Class>();
        subscriberList.add(ProgramInfoFragment.class);
        subscriberList.add(OfficialProgramInfoComponent.class);
        subscriberList.add(SlideFunctionsComponent.class);
        subscriberList.add(DescantEntranceComponent.class);
        subscriberList.add(OnlineAudienceComponent.class);
        subscriberList.add(InteractiveExpandComponent.class);
        subscriberList.add(MicFreedomComponent.class);
        subscriberList.add(MicAdminComponent.class);
        subscriberList.add(MicOnlineViewPagerComponent.class);
        subscriberList.add(BaseChannelDanMuComponent.class);
        subscriberList.add(PrivateChatComponent.class);
        subscriberList.add(ChatEmotionComponent.class);
        subscriberList.add(LiveNoticeComponent.class);
        subscriberList.add(BasicLivePushComponent.class);
        subscriberList.add(MicOrderComponent.class);
        subscriberList.add(OnlineComponent.class);
        // GeneralTemplate's sixteen entries form the common base. TreasureHuntTemplate repeats
        // them in the same order and appends five more, and SocialTemplate and OnePieceTemplate
        // differ from them in only a few places.
        businessToComponentClasses.put(GeneralTemplate.class, subscriberList);
		subscriberList = new ArrayList<Class>();
        subscriberList.add(ProgramInfoFragment.class);
        subscriberList.add(OfficialProgramInfoComponent.class);
        subscriberList.add(OnePieceSlideFounctionsComponent.class);
        subscriberList.add(DescantEntranceComponent.class);
        subscriberList.add(OnlineAudienceComponent.class);
        subscriberList.add(OnePieceInteractiveExpandComponent.class);
        subscriberList.add(MicFreedomComponent.class);
        subscriberList.add(MicOnlineViewPagerComponent.class);
        subscriberList.add(BaseChannelDanMuComponent.class);
        subscriberList.add(PrivateChatComponent.class);
        subscriberList.add(ChatEmotionComponent.class);
        subscriberList.add(LiveNoticeComponent.class);
        subscriberList.add(BasicLivePushComponent.class);
        subscriberList.add(MicOrderComponent.class);
        subscriberList.add(OnepieceOnlineComponent.class);
        subscriberList.add(LiveComponent.class);
        // OnePieceTemplate follows the general list but uses OnePiece variants for slide
        // functions, interactive expand and online. It omits MicAdminComponent and adds
        // LiveComponent at the end.
        businessToComponentClasses.put(OnePieceTemplate.class, subscriberList);
		subscriberList = new ArrayList<Class>();
        subscriberList.add(ProgramInfoFragment.class);
        subscriberList.add(OfficialProgramInfoComponent.class);
        subscriberList.add(SlideFunctionsComponent.class);
        subscriberList.add(DescantEntranceComponent.class);
        subscriberList.add(OnlineAudienceComponent.class);
        subscriberList.add(InteractiveExpandComponent.class);
        subscriberList.add(MicFreedomComponent.class);
        subscriberList.add(MicAdminComponent.class);
        subscriberList.add(MicOnlineViewPagerComponent.class);
        subscriberList.add(BaseChannelDanMuComponent.class);
        subscriberList.add(PrivateChatComponent.class);
        subscriberList.add(ChatEmotionComponent.class);
        subscriberList.add(LiveNoticeComponent.class);
        subscriberList.add(BasicLivePushComponent.class);
        subscriberList.add(MicOrderComponent.class);
        subscriberList.add(OnlineComponent.class);
        // From here TreasureHuntTemplate adds LiveMicOrderComponent and LiveOnlineComponent next
        // to MicOrderComponent and OnlineComponent, and LiveChannelDanMuComponent next to
        // BaseChannelDanMuComponent, so it carries both kinds of each.
        subscriberList.add(LiveMicOrderComponent.class);
        subscriberList.add(LiveOnlineComponent.class);
        subscriberList.add(LikeLampComponent.class);
        subscriberList.add(LiveChannelDanMuComponent.class);
        subscriberList.add(LiveComponent.class);
        businessToComponentClasses.put(TreasureHuntTemplate.class, subscriberList);
		subscriberList = new ArrayList<Class>();
        subscriberList.add(ProgramInfoFragment.class);
        subscriberList.add(OfficialProgramInfoComponent.class);
        subscriberList.add(SlideFunctionsComponent.class);
        subscriberList.add(DescantEntranceComponent.class);
        subscriberList.add(OnlineAudienceComponent.class);
        subscriberList.add(InteractiveExpandComponent.class);
        subscriberList.add(MicOnlineViewPagerComponent.class);
        subscriberList.add(BaseChannelDanMuComponent.class);
        subscriberList.add(PrivateChatComponent.class);
        subscriberList.add(ChatEmotionComponent.class);
        subscriberList.add(LiveNoticeComponent.class);
        subscriberList.add(BasicLivePushComponent.class);
        subscriberList.add(LiveMicOrderComponent.class);
        subscriberList.add(LiveOnlineComponent.class);
        // SocialTemplate is the general list without MicFreedomComponent, MicAdminComponent,
        // MicOrderComponent and OnlineComponent, with LiveMicOrderComponent and
        // LiveOnlineComponent appended in their place.
        businessToComponentClasses.put(SocialTemplate.class, subscriberList);
		// Names are matched as exact strings, so case counts; all are lower case. Each of the nine
		// templates with a component list above has exactly one name here.
		nameToBusinessClass.put("crane",CraneTemplate.class);
		nameToBusinessClass.put("general",GeneralTemplate.class);
		nameToBusinessClass.put("social",SocialTemplate.class);
		nameToBusinessClass.put("entertainment",EntertainmentTemplate.class);
		nameToBusinessClass.put("treasurehunt",TreasureHuntTemplate.class);
		// A lookup with any other spelling, such as "PK" or "treasure_hunt", matches no key here.
		nameToBusinessClass.put("pk",PkTemplate.class);
		nameToBusinessClass.put("onepiece",OnePieceTemplate.class);
		nameToBusinessClass.put("voiceroom",VoiceRoomTemplate.class);
		// Every name and every template class here is distinct, so the order of these puts does
		// not change what the map holds.
		nameToBusinessClass.put("mobilelive",MobileLiveTemplate.class);
	}
}
