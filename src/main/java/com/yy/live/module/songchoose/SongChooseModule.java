/*
 * Loads the song-request panel into the host's first container using a SongChooseViewController
 * built with 1, compared with 2 in MultiMicSongChooseModule. The controller is created on attach,
 * receives orientation changes, and is destroyed with the module.
 */
package com.yy.live.module.songchoose;

import android.view.ViewGroup;

import com.yy.live.basic.ELBasicModule;
import com.yy.live.basic.BasicModuleHost;
import com.yy.mobile.ui.songchoose.SongChooseViewController;

/**
 * <p>
 * 主播点歌窗口视图加载模块
 */
public class SongChooseModule extends ELBasicModule {

    private SongChooseViewController songChooseController;

    @Override
    public void attachHost(BasicModuleHost host, String moduleName) {
        super.attachHost(host, moduleName);
        ViewGroup songViewRoot = host.getContainer(0); // 上层提供点歌板根内容容器
        // Guards against a repeated attachHost creating a second controller over the same
        // container.
        if (songChooseController == null) {
            songChooseController = new SongChooseViewController(1);
            // The inherited activity field is set on the controller before attachView binds it to
            // the host context and container 0.
            songChooseController.setActivity(activity);
            songChooseController.attachView(host.getHostContext(), songViewRoot);
        }
    }

    @Override
    public void onVisibilityChanged(boolean isLandscape) {
        if (songChooseController != null) {
            songChooseController.onVisibilityChanged(isLandscape);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Guarded so that destroying a module whose attachHost never ran does not fail.
        if (songChooseController != null) {
            songChooseController.destroy();
        }
    }
}
