package com.duowan.mobile.entlive;

import android.app.Activity;

import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.yy.live.entcore.ELCoreAdapter;
import com.yy.live.entcore.ELCoreService;

/**
 * Loads the plug-in's cores: registers each core interface with the class that implements it, for
 * ICoreManagerBase.getCore and CoreFactory.getCore, and creates the cores that nobody looks up but that listen
 * to events, so that they subscribe.
 */
public class EntCoreLoader {
    private static final EntCoreLoader INSTANCE = new EntCoreLoader();

    private Activity activity;

    public static EntCoreLoader getInstance() {
        return INSTANCE;
    }

    public static void load() {
        // interface -> implementation
        CoreFactory.registerCoreClass(com.garvato.core.weekcard.IWeekCardCore.class, com.garvato.core.weekcard.WeekCardCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.jsonp.IEntJSONPCore.class, com.garvato.core.jsonp.EntJSONPCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.broadcast.BroadcastCoreApi.class, com.garvato.core.broadcast.BroadcastCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.werewolf.IWereWolfCore.class, com.garvato.core.werewolf.WereWolfCore.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.gift.hotball.core.IHotBallCore.class, com.yy.mobile.ui.gift.hotball.core.HotBallCoreImpl.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.channelofficialInfo.uicore.IChannelInfoOfficialCore.class, com.yy.mobile.ui.channelofficialInfo.uicore.ChannelInfoOfficialCore.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.entmoduleconfig.IModuleConfigCore.class, com.yy.mobile.ui.entmoduleconfig.ModuleConfigCore.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.likelamp.core.LikeLampCore.class, com.yy.mobile.ui.likelamp.core.LikeLampCoreImpl.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.firstrecharge.core.FirstRechargeApi.class, com.yy.mobile.ui.firstrecharge.core.FirstRechargeCore.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.commontip.core.ICommonTipCore.class, com.yy.mobile.ui.commontip.core.CommonTipCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.wspx.IFreeDataServiceCore.class, com.garvato.core.wspx.FreeDataServiceCore.class);

        CoreFactory.registerCoreClass(com.garvato.core.config.IConfigCore.class, com.garvato.core.config.ConfigCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.pluginsconfig.PluginConfigCore.class, com.garvato.core.pluginsconfig.PluginConfigCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.redpacket.RedPacketCore.class, com.garvato.core.redpacket.RedPacketCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.paosao.PaoSaoCore.class, com.garvato.core.paosao.PaoSaoCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.paosao.IWishsTask.class, com.garvato.core.paosao.WishsTaskCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.truelove.ITrueLoveCore.class, com.garvato.core.truelove.TrueLoveImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.paosao.gather.IGatherTask.class, com.garvato.core.paosao.gather.GatherTaskCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.talentscout.TalentScoutCore.class, com.garvato.core.talentscout.TalentScoutCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.signin.ISignInCore.class, com.garvato.core.signin.SignInCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.artist.IArtistCore.class, com.garvato.core.artist.ArtistCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.channel.revenue.IBaseChannelRevenueCore.class, com.garvato.core.channel.revenue.ChannelRevenueCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.noble.NobleCore3.class, com.garvato.core.noble.NobleCore4.class);
        CoreFactory.registerCoreClass(com.garvato.core.noble.NobleCore2.class, com.garvato.core.noble.NobleCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.cavalier.UserMedalCore.class, com.garvato.core.cavalier.MedalTaskCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.turnchair.ITurnChairCore.class, com.garvato.core.turnchair.TurnChairCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.channel.revenue.ChannelRevenueCore2.class, com.garvato.core.channel.revenue.ChannelRevenueCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.plugincenter.PluginCenterCore.class, com.garvato.core.plugincenter.PluginCenterCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.plugincenter.hiido.PlugHiidoCore.class, com.garvato.core.plugincenter.hiido.PlugHiidoCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.business.BusinessCore2.class, com.garvato.core.business.BusinessCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.phone.PhoneTypeCore.class, com.garvato.core.phone.PhoneTypeCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.sensitivewords.ISensitiveWordsCore.class, com.garvato.core.sensitivewords.SensitiveWordsCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.auth.IAuthCore.class, com.garvato.core.auth.AuthCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.user.IUserCore.class, com.garvato.core.user.UserCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.user.IUserInfoCore.class, com.garvato.core.user.UserCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.statistic.IHiidoStatisticCore.class, com.garvato.core.statistic.HiidoStatisticCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.statistic.StatisticCore.class, com.garvato.core.statistic.HiidoStatisticCore.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.touch.uicore.ITouchCore.class, com.yy.mobile.ui.touch.uicore.TouchCore.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.chatemotion.uicore.IBaseChatEmotionCore.class, com.yy.mobile.ui.chatemotion.uicore.ChatEmotionCoreImpl.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.gift.core.IGiftUICore.class, com.yy.mobile.ui.gift.core.GiftUICoreImpl.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.profile.uicore.IProfileBasicCore.class, com.yy.mobile.ui.profile.uicore.ProfileBasicCoreImpl.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.programinfo.uicore.AuthVManager.class, com.yy.mobile.ui.programinfo.uicore.ProgramInfoCore.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.anchorInfoCard.uicore.IAnchorInfoCardCore.class, com.yy.mobile.ui.anchorInfoCard.uicore.AnchorInfoCardCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.mic.uicore.IMicUiCore.class, com.yy.mobile.ui.mic.uicore.VirtualAudienceCore.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.utils.rest.base.INavRestCore.class, com.yy.mobile.ui.utils.rest.base.NavRestCoreImpl.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.basicchanneltemplate.IBasicComponentInitializerCore.class, com.yy.mobile.ui.basicchanneltemplate.BasicComponentInitializerCore.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.audience.uicore.MicAudienceUiCore.class, com.yy.mobile.ui.audience.uicore.MicAudienceUiCoreImpl.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.sharebroadcast.ShareBroadcastCore.class, com.yy.mobile.ui.sharebroadcast.ShareBroadcastCoreImpl.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.voicechanger.IVoiceChangerCore.class, com.yy.mobile.ui.voicechanger.VoiceChangerCoreImpl.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.tempbroadcast.core.IBroadcastCore.class, com.yy.mobile.ui.tempbroadcast.core.BroadcastCore.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.weekstar.core.IWeekStarCore.class, com.yy.mobile.ui.weekstar.core.WeekStarCore.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.nobleSeat.core.NobleSeatCore.class, com.yy.mobile.ui.nobleSeat.core.NobleSeatCoreImpl.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.chatemotion.uicore.LiveFilterCore.class, com.yy.mobile.ui.chatemotion.uicore.LiveFilterCoreImpl.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore.class, com.yy.mobile.ui.basicfunction.uicore.BasicFunctionCoreImpl.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.privatechat.uicore.PrivateChatCore.class, com.yy.mobile.ui.privatechat.uicore.PrivateChatCoreImpl.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.subscribebroadcast.ISubscribeBroadcastCore.class, com.yy.mobile.ui.subscribebroadcast.SubscribeBroadcastCoreImpl.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.publicchat.core.TinyVideoEnterCore.class, com.yy.mobile.ui.publicchat.core.TinyVideoEnterCoreImpl.class);
        CoreFactory.registerCoreClass(com.yy.mobile.liveapi.pk.PkStateCore.class, com.yy.live.module.pk.PkCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.livepush.ILivePushCore.class, com.garvato.core.livepush.LivePushCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.songchoose.ISongChooseCore.class, com.garvato.core.songchoose.SongChooseCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.anchortag.IAnchorTagCore.class, com.garvato.core.anchortag.AnchorTagCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.blackList.IImBlackListCore.class, com.garvato.core.blackList.ImBlackListCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.report.IReportCore.class, com.garvato.core.report.ReportCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.share.IShareInfoCore.class, com.garvato.core.share.ShareCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.share.IShareTextConfigurationCore.class, com.garvato.core.share.ShareCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.advertisement.IAdvertisementCore.class, com.garvato.core.advertisement.AdvertisementCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.basicgunview.IDanmuConfigCore.class, com.garvato.core.basicgunview.DanmuConfigCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.adposmintor.IAdPosMonitorCore.class, com.garvato.core.adposmintor.AdPosMonitorCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.media.IMediaCore.class, com.garvato.core.media.MediaCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.media.ILiveMediaCallbackCore.class, com.garvato.core.media.VideoStatReporter.class);
        CoreFactory.registerCoreClass(com.garvato.core.media.IMediaVideoCropCore.class, com.garvato.core.media.VideoCropCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.media.IMicSpeakerCore.class, com.garvato.core.media.MicSpeakerCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.lianmai.ILianMaiCore.class, com.garvato.core.lianmai.LianMaiCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.lianmai.LianMaiCoreExt.class, com.garvato.core.lianmai.LianMaiCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.transchannellianmai.TransChannelLianMaiCore.class, com.garvato.core.transchannellianmai.TransChannelLianMaiCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.transchannellianmai.ITransChannelLianMaiCore.class, com.garvato.core.transchannellianmai.TransChannelLianMaiCoreImpl.class);
        CoreFactory.registerCoreClass(com.yy.mobile.liveapi.stats.StatsApi.class, com.garvato.core.doubledevice.MobileLiveDoubleDeviceCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.previewgame.LiveGameCore.class, com.garvato.core.previewgame.PreviewGameCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.mobilelive.IAudienceSimulation.class, com.garvato.core.mobilelive.AudienceSimulationCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.channel.micinfo.IChannelMicCore.class, com.garvato.core.channel.micinfo.ChannelMicCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.channel.miccard.ChannelMicCardCore.class, com.garvato.core.channel.miccard.MicCardCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.channel.audience.IAudienceCore.class, com.garvato.core.channel.audience.AudienceCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.channel.heart.IChannelHeartCore.class, com.garvato.core.channel.heart.ChannelHeartCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.channel.heart.ChannelHeartCore2.class, com.garvato.core.channel.heart.ChannelHeartCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.channel.IChannelChatConfigCore.class, com.garvato.core.channel.ChannelChatConfigCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.mic.IMicCore.class, com.garvato.core.mic.MicCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.anchorlunmaiauth.AnchorLunMaiAuthCore2.class, com.garvato.core.anchorlunmaiauth.AnchorLunMaiAuthCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.anchorlunmaiauth.IAnchorLunMaiAuthCore.class, com.garvato.core.anchorlunmaiauth.AnchorLunMaiAuthCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.authv.IAuthVCore.class, com.garvato.core.authv.AuthVCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.authv.AuthVCore.class, com.garvato.core.authv.AuthVCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.dispensechannel.DispenseChannelCore.class, com.garvato.core.dispensechannel.DispenseChannelCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.foundation.ILocationCore.class, com.garvato.core.foundation.LocationCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.im.IImCore.class, com.garvato.core.im.ImCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.im.ImCore.class, com.garvato.core.im.ImCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.live.LiveCore.ILiveCore.class, com.garvato.core.live.LiveCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.mobilelive.ILiveMusicDbCore.class, com.garvato.core.livemusic.LiveMusicDbCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.mobilelive.IMobileLiveSoundEffectCore.class, com.garvato.core.mobilelive.MobileLiveSoundEffectCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.pcu.VideoStatisticsCore.class, com.garvato.core.pcu.VideoStatisticsCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.profile.IProfileCore.class, com.garvato.core.profile.ProfileCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.slipchannel.ISlipChannelCore.class, com.garvato.core.slipchannel.SlipChannelCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.subscribe.ISubscribeCore.class, com.garvato.core.subscribe.SubscribeCore.class);
        CoreFactory.registerCoreClass(com.yy.live.module.noble.core.INobleMallCore.class, com.yy.live.module.noble.core.NobleMallWarnCore.class);
        CoreFactory.registerCoreClass(com.yy.live.module.vote.core.IVoteService.class, com.yy.live.module.vote.core.VoteService.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.actmedal.core.ActMedalCore.class, com.yy.mobile.ui.actmedal.core.ActMedalCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.mobilelive.IMobileLiveAudioControl.class, com.yy.mobile.ui.mobilelive.danmumvp.MobileLiveReplayDanmuCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.mobilelive.MobileLiveStickerCore.class, com.garvato.core.mobilelive.MobileLiveStickerCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.mobilelive.IMobileLiveStickerCore.class, com.garvato.core.sticker.MobileLiveStickerCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.mobilelive.BeautyFilterCore.class, com.garvato.core.mobilelive.MobileLiveFilterCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.mobilelive.IMobileLiveInvitePushCore.class, com.garvato.core.mobilelive.MobileLiveInvitePushCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.mobilelive.IMobileLiveOnlineUserCore.class, com.garvato.core.mobilelive.MobileLiveOnlineUserCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.mobilelive.IMobileLiveRequestVirtualUserInfoCore.class, com.garvato.core.mobilelive.MobileLiveVirtualUserInfoCore.class);
        CoreFactory.registerCoreClass(com.yy.mobile.liveapi.game.GameCategoryCore.class, com.garvato.core.yyconnector.ScreenCapManager.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.publicchat.core.EnterChannelCore.class, com.yy.mobile.ui.publicchat.core.TinyVideoEnterCoreImpl.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore.class, com.yy.mobile.ui.meidabasicvideoview.uicore.MediaVideoBasicCoreImp.class);
        CoreFactory.registerCoreClass(com.garvato.core.mobilelive.IMobileLiveReplayCore.class, com.garvato.core.mobilelive.MobileLiveReplayCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.channelofficialInfo.IChannelOfficialInfoCore.class, com.garvato.core.channelofficialInfo.ChannelOfficialInfoCoreImp.class);
        CoreFactory.registerCoreClass(com.garvato.core.mobilelive.IMobileLiveCore.class, com.garvato.core.mobilelive.MobileLiveCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.mobilelive.ILivePluginCore.class, com.yy.live.plugin.LivePluginCore.class);
        CoreFactory.registerCoreClass(com.yy.mobile.liveapi.panel.LiveSidebarApi.class, com.yy.mobile.ui.chatemotion.uicore.ChatEmotionCoreImpl2.class);
        CoreFactory.registerCoreClass(com.garvato.core.basechannel.IChannelLinkCore.class, com.garvato.core.channellink.ChannelLinkCoreImp.class);
        CoreFactory.registerCoreClass(com.garvato.core.basechannel.ChannelLinkCore.class, com.garvato.core.channellink.ChannelLinkCoreImp.class);
        CoreFactory.registerCoreClass(com.garvato.core.mobilelive.MobileLiveCore.class, com.garvato.core.mobilelive.MobileLiveCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.mobilelive.MobileLiveStartCore.class, com.garvato.core.mobilelive.MobileLiveCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.mobilelive.MobileLiveCoverCore.class, com.garvato.core.mobilelive.MobileLiveCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.mobilelive.MobileLiveMusicCore.class, com.garvato.core.mobilelive.MobileLiveMusicCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.mobilelive.IMobileLiveMusicCore.class, com.garvato.core.mobilelive.MobileLiveMusicCoreImpl.class);
        CoreFactory.registerCoreClass(com.yy.mobile.liveapi.common.ChannelTemplateApi.class, com.yy.mobile.ui.ylink.ChannelTemplateApiImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.gift.GiftCore.class, com.garvato.core.gift.GiftCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.gift.GiftStickerListener.class, com.garvato.core.gift.ArGiftCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.flower.IFlowerCore.class, com.garvato.core.flower.FlowerCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.channel.richesttop.IChannelRichestTopCore.class, com.garvato.core.channel.richesttop.ChannelRichestTopCoreImpl.class);
        CoreFactory.registerCoreClass(com.yy.mobile.liveapi.pk.PkArGiftApi.class, com.garvato.core.crosspk.PkSceneGiftCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.danmu.ChannelDanMuManager.class, com.garvato.core.commonscreen.CommonScreenImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.cavalier.CavalierCore.class, com.garvato.core.cavalier.CavalierTaskCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.pay.IPayCore.class, com.garvato.core.pay.PayCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.pay.ILivePluginPayCore.class, com.garvato.core.pay.LivePluginPayCoreImpl.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.richtop.core.RichTopCore.class, com.yy.mobile.ui.richtop.core.RichTopCoreImpl.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.turntable.core.IChannelTurntableCore.class, com.yy.mobile.ui.turntable.core.ChannelTurntableCoreImpl.class);
        ICoreManagerBase.getCore(com.yy.mobile.ui.sharebroadcast.ShareBroadcastCore.class);
        ICoreManagerBase.getCore(com.yy.mobile.ui.tempbroadcast.core.IBroadcastCore.class);
        ICoreManagerBase.getCore(com.yy.mobile.ui.weekstar.core.IWeekStarCore.class);

        // cores that only listen
        ICoreManagerBase.getCore(com.garvato.core.weekcard.IWeekCardCore.class);
        ICoreManagerBase.getCore(com.garvato.core.jsonp.IEntJSONPCore.class);
        ICoreManagerBase.getCore(com.garvato.core.broadcast.BroadcastCoreApi.class);
        ICoreManagerBase.getCore(com.yy.mobile.ui.commontip.core.ICommonTipCore.class);
        ICoreManagerBase.getCore(com.garvato.core.phone.PhoneTypeCore.class);
        ICoreManagerBase.getCore(com.garvato.core.talentscout.TalentScoutCore.class);
        ICoreManagerBase.getCore(com.garvato.core.mic.IMicCore.class);
        ICoreManagerBase.getCore(com.garvato.core.mobilelive.IMobileLiveOnlineUserCore.class);
        ICoreManagerBase.getCore(com.garvato.core.anchorlunmaiauth.AnchorLunMaiAuthCore2.class);
        ICoreManagerBase.getCore(com.garvato.core.gift.GiftCore.class);
        ICoreManagerBase.getCore(com.garvato.core.noble.NobleCore3.class);
        ICoreManagerBase.getCore(com.yy.mobile.ui.chatemotion.uicore.LiveFilterCore.class);
        ICoreManagerBase.getCore(com.yy.mobile.ui.turntable.core.IChannelTurntableCore.class);
        ICoreManagerBase.getCore(com.garvato.core.lianmai.ILianMaiCore.class);
        ICoreManagerBase.getCore(com.garvato.core.plugincenter.hiido.PlugHiidoCore.class).getConfig();
        com.yy.mobile.ui.lebo.LeboTvManager.getInstance();
        com.yy.mobile.ylink.bridge.CoreApiManager.getInstance().putApi(com.yy.mobile.ui.streamlight.core.EntIdentityIconSetBase.class, new com.yy.mobile.ui.streamlight.core.EntIdentityIconSetBase());
    }

    /**
     * The plug-in's ent core service (ELCoreAdapter, which registers itself as ELCoreService and hands every
     * received protocol to its ELCores); the host asks for it with the action ENT_GET_CORE.
     */
    public static ELCoreService getCore() {
        return ELCoreAdapter.getInstance();
    }

    /** The activity of the room on screen, or null. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
