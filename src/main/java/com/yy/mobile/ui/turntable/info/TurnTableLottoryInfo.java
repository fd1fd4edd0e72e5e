/*
 * Carries one lottery broadcast's display data, copied from a string map at construction, along
 * with the whole map serialized to JSON. Fields whose keys are absent keep their empty-string
 * defaults.
 */
package com.yy.mobile.ui.turntable.info;

import com.yy.mobile.util.DontProguardClass;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.json.JsonParser;

import java.util.Map;

@DontProguardClass
public class TurnTableLottoryInfo {

	public String treasure_id = "";
    public String gift_id = "";
    public String giftNum = "";
    public String fromName = "";
    public String toName = "";
    public String giftName = "";
    public String zip_file = ""; // 动画文件的名字
    public String zip_code = "";
    public String comboCnt = "";
    public String numPerCombo = "";//每次组合包含的礼物个数
    public String noble = "";//贵族等级
    /**
     * web_path, basePath and data are not filled by the constructor and remain empty until
     * assigned directly.
     */
    public String web_path = "";//smil文件所在web路径
    public String basePath = "";//zip 解压路径
    public String data = ""; // 原始数据
    public String json = "";
    
    public TurnTableLottoryInfo(Map<String,String> map) {
    	// Nothing is copied and json stays empty when StringUtils.isEmpty reports the map as
    	// empty.
    	if(!StringUtils.isEmpty(map)){
    		// Each key is copied only when its value is non-null, so an absent key never replaces
    		// the empty default.
    		if(map.get("treasure_id")!=null)
    			treasure_id = map.get("treasure_id");
    		if(map.get("gift_id")!=null)
    			gift_id = map.get("gift_id");
    		if(map.get("giftNum")!=null)
    			giftNum = map.get("giftNum");
    		if(map.get("fromName")!=null)
    			fromName = map.get("fromName");
    		if(map.get("toName")!=null)
    			toName = map.get("toName");//用户名称
    		if(map.get("giftName")!=null)
    			giftName = map.get("giftName");
    		if(map.get("zip_file")!=null)
    			zip_file = map.get("zip_file");
    		if(map.get("zip_code")!=null)
    			zip_code = map.get("zip_code");
    		if(map.get("comboCnt") != null)
    			comboCnt = map.get("comboCnt");
    		if(map.get("numPerCombo") != null)
    			numPerCombo = map.get("numPerCombo");
    		if(map.get("noble") != null)
    			noble = map.get("noble");
    		
    		// json holds every entry of the map, including keys that were not copied into fields.
    		json = JsonParser.toJson(map);
    	}
    	
    }
    
    @Override
    public String toString() {
        // Omits comboCnt, numPerCombo, noble and json.
        return "treasure_id='" + treasure_id + '\'' + ", gift_id='" + gift_id + '\'' + ", giftNum='" + giftNum + '\'' + ", fromName='" + fromName + '\''
                + ", toName='" + toName + '\'' + ", giftName='" + giftName + '\'' + ", zip_file='" + zip_file + '\'' + ", web_path='" + web_path + '\'' + ", base_path='" + basePath + '\'' + ", zip_code='"
                + zip_code + '\'' + ", data='" + data + '\'' + '}';
    }
}
