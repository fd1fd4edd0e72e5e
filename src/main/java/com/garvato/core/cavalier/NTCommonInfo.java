/*
 * Plain data holder for a task-finish notice that TaskProtocol fills from JSON with Gson; extInfo
 * is filled from a second parse of the JSON text in extendsInfo, and webString can keep the raw
 * message.
 */
package com.garvato.core.cavalier;

import com.yy.mobile.util.DontProguardClass;

import java.util.Map;

@DontProguardClass
public class NTCommonInfo {
    public String description = "";
    /**
     * Stays null unless extendsInfo parses into a string map; toString leaves out both this field
     * and webString.
     */
    public Map<String, String> extInfo;
    public String extendsInfo;
    public String mob_icon = "";
    public String name = "";
    public String pc_icon = "";
    public String rank = "";
    public String taskId = "";
    public String total = "";
    public String uid = "";
    public String userName = "";
    public String webString = "";
    public String weight = "";

    @Override
    public String toString() {
        return "NTCommonInfo{description='" + this.description + '\'' + ", uid='" + this.uid + '\'' + ", userName='" + this.userName + '\'' + ", name='" + this.name + '\'' + ", rank='" + this.rank + '\'' + ", total='" + this.total + '\'' + ", mob_icon='" + this.mob_icon + '\'' + ", pc_icon='" + this.pc_icon + '\'' + ", extendsInfo=" + this.extendsInfo + '}';
    }
}
