package com.garvato.core.gift;

import java.io.Serializable;

/**
 * Fields every gift config item shares; the items are kept in GiftConfigParser's maps by type.
 */
public class GiftConfigItemBase implements Serializable {

    public Integer type;
    public String name;
    public int grade;
    public String description;
    public String gifPath;
    public String iconPath;

    private final GiftConfigType configType;

    public GiftConfigItemBase(GiftConfigType configType) {
        this.configType = configType;
    }

    public GiftConfigType getType() {
        return configType;
    }
}
