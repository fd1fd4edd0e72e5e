package com.yy.mobile.ui.turntable;

import com.yy.mobile.ui.turntable.core.IChannelTurntableClient;
import com.yy.mobile.ui.turntable.core.TurnTableManager;
import com.yy.mobile.ui.turntable.core.TurnTableZip;
import com.garvato.core.ICoreManagerBase;

/**
 * Opens the turntable: fetches and unpacks the art package of the entry config (TurnTableZip), keeps its folder
 * as the entry's filePath and tells IChannelTurntableClient.onShowTurnTable(folder).
 */
public class TurnTableOpener {

    public void openTurnTable() {
        TurnTableZip.getInstace().checkTurnTableConfigZip(TurnTableManager.entryInfo.zip_url,
                TurnTableManager.entryInfo.zip_secret, new TurnTableZip.TurnTableResultCallback() {
                    @Override
                    public void onResult(String turnTablePicPath) {
                        TurnTableManager.entryInfo.filePath = turnTablePicPath;
                        TurnTableLoading.hideLoading();
                        ICoreManagerBase.notifyClients(IChannelTurntableClient.class, "onShowTurnTable", turnTablePicPath);
                    }
                });
    }
}
