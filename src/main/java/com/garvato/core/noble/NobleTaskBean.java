/*
 * Holds noble task progress that the NobleProtocolRegistry task progress messages fill field by
 * field from JSON; those decoders leave upgradeValue and needPlayIconEffect at their defaults.
 */
package com.garvato.core.noble;

public class NobleTaskBean {

    /**
     * isNobleExists is true only when nobleExists equals 1; 0 or any other value gives false.
     */
    public static final int STATE_ON = 1;
    public int upgradeValue;
    public int drawLevel;
    public int startFlag;
    public int treasureValue;
    public int levelMaxTreasure;
    public int levelTreasure;
    /**
     * Defaults to "" rather than null, as does dueTime.
     */
    public String uid = "";
    public int nobleExists;
    public int level;
    public String dueTime = "";
    public boolean needPlayIconEffect = false;

    public boolean isNobleExists() {
        return (nobleExists == STATE_ON);
    }

    @Override
    public String toString() {
        return "NNobleTaskBean{" +
                "drawLevel=" + drawLevel +
                ", uid='" + uid + '\'' +
                ", startFlag=" + startFlag +
                ", nobleExists=" + nobleExists +
                ", level=" + level +
                ", treasureValue=" + treasureValue +
                ", levelMaxTreasure=" + levelMaxTreasure +
                ", levelTreasure=" + levelTreasure +
                ", dueTime='" + dueTime + '\'' +
                ", needPlayIconEffect=" + needPlayIconEffect +
                ", upgradeValue=" + upgradeValue +
                '}';
    }
}
