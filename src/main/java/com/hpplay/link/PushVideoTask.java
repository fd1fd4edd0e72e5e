/*
 * Decides how to start casting to the activity's current device. With no handler it disconnects.
 * An APK-tagged device gets a remote bound to mirrorListener and then the push resource. Any other
 * device first has each listed app in state -1 installed through CastDeviceHolder. If the last
 * install returns 1, the handler gets message -5 when the link status is 1 or -1, and mirroring
 * starts otherwise; any other result falls back to setPushResource. Any exception disconnects and
 * returns null.
 */
package com.hpplay.link;

import com.hpplay.task.BaseTask;
import com.hpplay.model.AppInfo;
import com.hpplay.util.CastDeviceHolder;
import com.hpplay.util.Logger2;
import com.hpplay.callback.TaskCallback;

import java.util.List;

class PushVideoTask extends BaseTask {

    final HpplayLinkActivity owner;

    PushVideoTask(HpplayLinkActivity owner, TaskCallback callback, int taskType) {
        super(callback, taskType);
        this.owner = owner;
    }

    @Override
    public Object execute() {
        try {
            if (owner.handler == null) {
                LinkManager.getInstance().disconnect();
            } else if (owner.currentDevice.getTag() != null && owner.currentDevice.getTag().contains("APK")) {
                owner.pushManager.setRemote(owner.currentDevice, owner.mirrorListener);
                Logger2.i("HpplayLinkActivity", "1~~~~~~~setLeboRemote~~~~~~" + LinkManager.getInstance().getConnectStatus());
                owner.setPushResource();
            } else {
                Logger2.i("HpplayLinkActivity", "----PUSH_VIDEO_TV--INSTALL_DEVICE--");
                CastDeviceHolder mDeviceHolder = CastDeviceHolder.getInstance();
                mDeviceHolder.init(owner.getApplicationContext(), owner.currentDevice);
                List<AppInfo> appInfos = mDeviceHolder.getAppList(owner.getApplicationContext());
                // Holds only the result of the last install tried in the loop; stays -1 when no
                // app is in state -1 with both url and title set.
                int createResult = -1;
                for (int i = 0; i < appInfos.size(); i++) {
                    AppInfo appInfo = appInfos.get(i);
                    if (appInfo.getState() == -1) {
                        // pendingUrl and pendingTitle are written on the activity even when a null
                        // value then skips the install.
                        owner.pendingUrl = appInfo.getUrl();
                        owner.pendingTitle = appInfo.getTitle();
                        if (!(owner.pendingUrl == null || owner.pendingTitle == null)) {
                            createResult = mDeviceHolder.installApp(owner.pendingTitle, appInfo.getVersionCode());
                        }
                    }
                }
                Logger2.i("HpplayLinkActivity", LinkManager.getInstance().getConnectStatus() + "----PUSH_VIDEO_TV--INSTALL_DEVICE~~~~" + createResult);
                if (createResult == 1) {
                    if (LinkManager.getInstance().getConnectStatus() == 1 || LinkManager.getInstance().getConnectStatus() == -1) {
                        if (owner.handler != null) {
                            owner.handler.sendEmptyMessage(-5);
                        }
                    } else {
                        LinkManager.getInstance().startMirror(owner, owner.pushListener);
                    }
                } else {
                    owner.setPushResource();
                }
            }
        } catch (Exception e) {
            LinkManager.getInstance().disconnect();
            e.printStackTrace();
        }
        return null;
    }
}
