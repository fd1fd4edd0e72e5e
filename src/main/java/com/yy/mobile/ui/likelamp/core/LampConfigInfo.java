package com.yy.mobile.ui.likelamp.core;

/**
 * One lamp of the server's lamp config: its id and image, its type (pay, free_me, free_other), the default/hot
 * flags ("1" = set) and the report id; selected and isEditable are the renew page's marks.
 */
public class LampConfigInfo {
    public String id;
    public String type;
    public String imgurl;
    public String isDefault;
    public String isHot;
    public String reportId;
    public boolean selected;
    public boolean isEditable;

    public enum LampType {
        PAY("pay");

        private final String type;

        LampType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
