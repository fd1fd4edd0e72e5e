package com.garvato.core.signin.info;

/**
 * Today's sign-in state and the texts of the sign-in button, parsed from its info JSON.
 */
public class SignDetailsTodayRespInfo {
    public int is_sign;
    public String server_time;
    public String prompt;
    private String desc;
    private String btn_content;

    public String getDesc() {
        return desc;
    }

    public String getBtn_content() {
        return btn_content;
    }
}
