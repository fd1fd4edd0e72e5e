/*
 * A plain mutable holder that pairs a game's biz name with the id of its icon resource.
 */
package com.garvato.core.previewgame;

public class PreviewGameEntrance {
    /**
     * 图标id
     */
    private int resId;
    /**
     * subbiz， 游戏名
     */
    private String biz;

    /**
     * The argument order is biz and then resId, the reverse of the order in which the fields are
     * declared.
     */
    public PreviewGameEntrance(String biz, int resId) {
        this.biz = biz;
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getBiz() {
        return biz;
    }

    public void setBiz(String biz) {
        this.biz = biz;
    }

    @Override
    public String toString() {
        return "PreviewGameEntrance{" +
                "resId=" + resId +
                ", biz='" + biz + '\'' +
                '}';
    }
}
