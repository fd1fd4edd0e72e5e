package com.hpplay.util;

import com.hpplay.link.LinkManager;

import java.io.DataOutputStream;

final class RootCheckThread extends Thread {
    @Override
    public void run() {
        DataOutputStream dis = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("su");
            dis = new DataOutputStream(p.getOutputStream());
            AirPlayManager.execCommand(dis, "chmod 777 " + LinkManager.getInstance().getContext().getFilesDir().getAbsolutePath() + "/hpplayar");
            AirPlayManager.execCommand(dis, "chmod 777 " + LinkManager.getInstance().getContext().getFilesDir().getAbsolutePath() + "/busybox");
            AirPlayManager.execCommand(dis, LinkManager.getInstance().getContext().getFilesDir().getAbsolutePath() + "/hpplayar");
            AirPlayManager.execCommand(dis, "exit");//退出
            dis.flush();
            p.waitFor();
        } catch (Exception e) {
            Logger2.log("Util", "ROOT REE" + e.getMessage());
            return;
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }
                p.destroy();
            } catch (Exception e) {
            }
        }
        Logger2.log("Util", "Root SUC ");
    }
}
