/*
 * Drives the game-picker list on the mobile-live preview. The list shows the game ids offered by
 * LiveGameCore, filtered to the three entries known here with their drawables, and a show event is
 * reported for each one listed. A tap reports a click event and sends logged-out users to the
 * login route. For a logged-in user it selects the game in the mobile-live core, makes sure the
 * game's plugin is loaded through PluginLoader2, and then has the root ChannelSectionTemplate
 * refresh its body tagged with a preview source. init must run after construction before the view
 * has items or a click listener.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.presenter;

import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.duowan.mobile.entlive.R;
import com.yy.live.plugin2.PluginLoader2;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.liveapi.game.GameCategoryCore;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.ChannelSectionTemplate;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.ui.MobileLivePreviewForGame;
import com.yy.mobile.ui.utils.ToastUtils;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.previewgame.LiveGameCore;
import com.garvato.core.previewgame.PreviewGameEntrance;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.liveapi.plugincenter.event.LoadPluginListener;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileLivePreviewGamePresenter implements MobileLivePreviewForGame.GameItemClickListener {
    public static final String TAG = "MobileLivePreviewGamePresenter";

    /**
     * A fixed table keyed by game id. Only ids found here appear in the list, and their order
     * comes from the core's id list.
     */
    private Map<String, PreviewGameEntrance> entrances;

    private LiveGameCore liveGameCore;

    private MobileLivePreviewForGame game;

    private PluginLoader2 pluginLoader;

    /**
     * Throws NullPointerException when no LiveGameCore is registered. The plugin loader is bound
     * to the view's activity.
     */
    public MobileLivePreviewGamePresenter(MobileLivePreviewForGame game) {
        this.game = game;
        this.entrances = new HashMap<>();
        entrances.put("crane", new PreviewGameEntrance("crane", R.drawable.live_preview_game_zhuawa));
        entrances.put("ball", new PreviewGameEntrance("ball", R.drawable.live_preview_game_baseketball));
        entrances.put("pk", new PreviewGameEntrance("pk", R.drawable.live_preview_game_fight));
        this.liveGameCore = ICoreManagerBase.getCore(LiveGameCore.class);
        this.pluginLoader = new PluginLoader2(this.game.getActivity());
        if (liveGameCore == null) {
            throw new NullPointerException("检查EntLiveCoreManager");
        }
    }

    public void init() {
        Logger2.info(TAG, "init");
        game.setItems(generateData());
        game.setItemClickListener(this);
    }

    /**
     * Only logs. The click listener set in init stays on the view.
     */
    public void uninit() {
        Logger2.info(TAG, "uninit");
    }


    public void onQuitClick() {
        Logger2.info(TAG, "onQuitClick()");
        // The activity is finished first. The stats event and the game selection reset still run
        // afterwards in this call.
        game.getActivity().finish();
        CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(),"51301", "0003");
        // Clears the selected game in GameCategoryCore.
        ICoreManagerBase.getCore(GameCategoryCore.class).setSelectedGame(null);
    }


    @Override
    public void onItemClick(View view, int adapterPos, PreviewGameEntrance gameEntrance) {
        Logger2.info(TAG, "onSelect position = " + adapterPos + " entrance = " + gameEntrance);
        // The biz string is used both as the stat key and as the plugin id.
        String gameId = gameEntrance.getBiz();
        reportClick(gameId);
        // A logged-out tap only opens login. No game is selected and no plugin is loaded, so the
        // user has to tap again.
        if (!LoginUtil.isLogined()) {
            ARouter.getInstance().build("/Login/Main").navigation(game.getActivity());
        } else {
            // The selection is made before the plugin load, so it stays in place even if the load
            // fails.
            ICoreManagerBase.getCore(IMobileLiveCore.class).selectGame(gameId);
            // An already loaded plugin skips the asynchronous load and shows the preview at once.
            if (pluginLoader.isPluginLoaded(gameId)) {
                showPreview();
            } else {
                pluginLoader.loadPlugin(gameId).subscribe(new Consumer<LoadPluginListener.Result>() {
                    @Override public void accept(@NonNull LoadPluginListener.Result result) {
                        onLoadResult(result);
                    }

                    public void onLoadResult(@NonNull LoadPluginListener.Result result) {
                        // On success the preview is shown. Only a failed load shows
                        // the retry toast.
                        if (result != LoadPluginListener.Result.SUCCEED) {
                            ToastUtils.showToast(AppConfig.getInstance().getContext(),
                                R.string.mobile_live_retry_quick_play);
                        } else {
                            showPreview();
                        }
                    }
                });
            }
        }
    }

    /**
     * Ids missing from the table are skipped and report nothing. Example: core ids ["pk", "x",
     * "crane"] give [pk, crane], with show events reported for pk and then crane.
     */
    private List<PreviewGameEntrance> generateData() {
        List<String> ids = liveGameCore.getGameIds();
        List<PreviewGameEntrance> result = new ArrayList<>(ids.size());
        for (String id : ids) {
            if (entrances.containsKey(id)) {
                result.add(entrances.get(id));
                reportShow(id);
            }
        }
        Logger2.info(TAG,"generateData : " + result);
        return result;
    }

    /**
     * Does nothing, apart from the log in the lookup, when the template root is absent or is not a
     * ChannelSectionTemplate.
     */
    private void showPreview() {
        ChannelSectionTemplate control = getPreviewControlIfExist();
        if (control != null) {
            control.setSource("MobileLivePreview");
            control.refreshBody();
        }
    }

    private ChannelSectionTemplate getPreviewControlIfExist() {
        if (game.getTemplate() != null && game.getTemplate().getRoot() != null &&
            game.getTemplate().getRoot() instanceof ChannelSectionTemplate) {
            return (ChannelSectionTemplate) game.getTemplate().getRoot();
        }
        Logger2.info(TAG, "getPreviewControlIfExist return null");
        return null;
    }

    /**
     * Each known id reports its own event code under 51319. These codes differ from the ones in
     * reportShow. Unknown ids report nothing.
     */
    private void reportClick(String gameId) {
        switch (gameId) {
            case "crane":
                //抓娃娃
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(),"51319", "0017");
                break;
            case "ball":
                //投篮
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(),"51319", "0015");
                break;
            case "pk":
                //pk打斗
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(),"51319", "0016");
                break;
            default:
                break;
        }
    }

    /**
     * Called once per listed entry each time generateData runs.
     */
    private void reportShow(String gameId) {
        switch (gameId) {
            case "crane":
                //抓娃娃
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(),"51319", "0013");
                break;
            case "ball":
                //投篮
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(),"51319", "0011");
                break;
            case "pk":
                //pk打斗
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(),"51319", "0012");
                break;
            default:
                break;
        }
    }
}
