/*
 * Describes one voice-changer choice: a display name, an optional image or local resource id, and
 * the EffectOption whose numeric value goes to the media engine. It travels between components as
 * a Parcelable. Two instances are equal when their effects match, whatever their names or images.
 */
package com.yy.mobile.ui.voicechanger;

import android.os.Parcel;
import android.os.Parcelable;

public class VoiceInfo implements Parcelable {
    public static final Creator<VoiceInfo> CREATOR = new Creator<VoiceInfo>() {
        @Override
        public VoiceInfo createFromParcel(Parcel in) {
            return new VoiceInfo(in);
        }

        @Override
        public VoiceInfo[] newArray(int size) {
            return new VoiceInfo[size];
        }
    };
    /**
     * 变声列表的item的背景，本地保存
     */
    private String img;
    /**
     * 变声列表item的显示文字，本地保存
     */
    private String name;
    /**
     * 变声的音效（Effect）代码，本地保存
     */
    private EffectOption effect;
    /**
     * 显示预览界面用，本地保存
     */
    private int resId;

    public VoiceInfo(String name, EffectOption effect) {
        this.name = name;
        this.effect = effect;
    }

    public VoiceInfo(String name, EffectOption effect, String img) {
        this.name = name;
        this.img = img;
        this.effect = effect;
    }

    public VoiceInfo(String name, EffectOption effect, int resId) {
        this.name = name;
        this.effect = effect;
        this.resId = resId;
    }

    public VoiceInfo(Parcel in) {
        name = in.readString();
        // The value written by writeToParcel is used as an index into values(), which works only
        // while every EffectOption's value equals its ordinal, as VeoNone(0) through VeoCold(10)
        // do. Fields must be read in write order: name, effect, img, resId.
        effect = EffectOption.values()[in.readInt()];
        img = in.readString();
        resId = in.readInt();
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public EffectOption getEffect() {
        return effect;
    }

    public void setEffect(EffectOption effect) {
        this.effect = effect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(effect.getValue());
        dest.writeString(img);
        dest.writeInt(resId);
    }


    @Override
    public boolean equals(Object obj) {
        // Equality looks only at effect, so a selection matches a list entry with the same effect
        // even when names differ; two null effects compare equal.
        boolean ret = false;
        if (obj instanceof VoiceInfo) {
            if (effect == null) {
                ret = (((VoiceInfo) obj).getEffect() == null);
            } else {
                ret = effect.equals(((VoiceInfo) obj).getEffect());
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        return "VoiceInfo{" +
                "name='" + name + '\'' +
                ", effect=" + effect.name() + "(" + effect.getValue() + ")" + '}';
    }

    /**
     * Values run from 0 to 10 in declaration order; any added or reordered constant must keep its
     * value equal to its ordinal, or Parcel round trips pick the wrong effect.
     */
    public enum EffectOption {
        VeoNone(0),
        VeoEthereal(1),
        VeoThriller(2),
        VeoLuBan(3),
        VeoLorie(4),
        VeoUncle(5),
        VeoDieFat(6),
        VeoBadBoy(7),
        VeoWarCraft(8),
        VeoHeavyMetal(9),
        VeoCold(10);

        private int mValue;

        EffectOption(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
