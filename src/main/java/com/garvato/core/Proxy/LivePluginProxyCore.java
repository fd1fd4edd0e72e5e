/*
 * Turns string commands from a plugin into calls on medal, cavalier, noble and group cores.
 * object2String answers query commands with a string, and operatorByCmd fires requests or
 * notifications. Each command is matched by equals against one of the fixed name fields below, and
 * an unmatched name does nothing. In object2String any exception is logged at debug level and
 * turned into an empty string, the same result as an unknown command. operatorByCmd catches
 * nothing, so a wrong argument type reaches the caller, and it returns true whatever the command
 * was.
 */
package com.garvato.core.Proxy;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.cavalier.TaskProtocol;
import com.garvato.core.cavalier.UserMedalInfo;
import com.garvato.core.cavalier.CavalierCore;
import com.garvato.core.cavalier.UserMedalCore;
import com.garvato.core.noble.IEntIdentityClient;
import com.garvato.core.noble.NobleCore3;
import com.garvato.core.noble.bean.NobleTypeBean;
import com.garvato.core.paosao.PaoSaoCore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LivePluginProxyCore extends AbstractBaseCore implements ILivePluginProxy {

    private String medalWallConfigCmd = "cmdGetMedalWallMedalConfig";

    private String userMedalWallInfoCmd = "cmdGetUserMedalWallInfo";

    private String queryMedalWallInfoCmd = "cmdQueryMedalWallInfo";

    private String medalUrlByIdCmd = "cmdGetMedalUrlByMedalId";

    private String queryCuRedDotCmd = "cmdQueryCURedDotState";

    private String cavalierOtherInfoCmd =  "cmdQueryCavalierOtherInfo";

    private String taskRewardListCmd =  "cmdQueryTaskRewardList";

    private String taskDateStrCmd = "cmdTaskDateStr";

    private String paoSaoGroupInfoCmd =  "cmdUserPaoSaoGroupInfo";

    private String queryUserNobleInfoCmd =  "cmdQueryUserNobleInfo";

    private String vulgarTagCmd = "cmdGetVulgarTag";

    private String notifyCrUserNobleTypeInfoCmd = "cmdNotifyCRUserNobleTypeInfo";

    /**
     * The medal commands map a string key to a MEDAL_TYPE and fall back to MOB_MEDAL_WALL when the
     * key matches none of the three. For example, own medal ids 5 and 7 give
     * "[{"5":url5},{"7":url7}]".
     */
    public String object2String(String str, Object... args) {
        try {
            if (str.equals(userMedalWallInfoCmd)) {
                UserMedalInfo info =  ICoreManagerBase.getCore(UserMedalCore.class).
                        getSelfMedalInfo();
                // A null own-medal info skips the branch and ends at the empty-string return.
                if (info != null) {
                    JSONArray array = new JSONArray();
                    // args[0] must be a String; a missing or wrongly typed argument throws, which
                    // the catch below turns into "".
                    String key = (String) args[0];
                    TaskProtocol.MEDAL_TYPE datatype = TaskProtocol.MEDAL_TYPE.MOB_MEDAL_WALL;
                    if(key.equals(TaskProtocol.MEDAL_TYPE.MOB_DATA_PAGE.getKey())){
                        datatype = TaskProtocol.MEDAL_TYPE.MOB_DATA_PAGE;
                    }else if(key.equals(TaskProtocol.MEDAL_TYPE.MOB_MEDAL_WALL.getKey())){
                        datatype = TaskProtocol.MEDAL_TYPE.MOB_MEDAL_WALL;
                    }else if (key.equals(TaskProtocol.MEDAL_TYPE.MOB_PERSONAL_CENTER.getKey())){
                        datatype = TaskProtocol.MEDAL_TYPE.MOB_PERSONAL_CENTER;
                    }
                    // The loop is bounded by info.count, not by the list size, so a count larger
                    // than medalIdList throws and yields "".
                    for (int i = 0; i < info.count; i++) {
                        int medalId = info.medalIdList.get(i).intValue();
                        JSONObject json = new JSONObject();
                        String url = ICoreManagerBase.getCore(UserMedalCore.class).
                                getMedalWallUrl(medalId, datatype);
                        json.put(String.valueOf(medalId), url);
                        array.put(json);
                    }
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(this, "wwd object2String=>" + array.toString());
                    }
                    return array.toString();
                }
            }else if(str.equals(medalUrlByIdCmd)){
                // The cast needs a boxed Integer in args[0]; a Long throws ClassCastException and
                // the method returns "".
                int key = (int)args[0];
                int medalId = key;
                String key_datatype = (String) args[1];
                TaskProtocol.MEDAL_TYPE datatype = TaskProtocol.MEDAL_TYPE.MOB_MEDAL_WALL;
                if(key_datatype.equals(TaskProtocol.MEDAL_TYPE.MOB_DATA_PAGE.getKey())){
                    datatype = TaskProtocol.MEDAL_TYPE.MOB_DATA_PAGE;
                }else if(key_datatype.equals(TaskProtocol.MEDAL_TYPE.MOB_MEDAL_WALL.getKey())){
                    datatype = TaskProtocol.MEDAL_TYPE.MOB_MEDAL_WALL;
                }else if (key_datatype.equals(TaskProtocol.MEDAL_TYPE.MOB_PERSONAL_CENTER.getKey())){
                    datatype = TaskProtocol.MEDAL_TYPE.MOB_PERSONAL_CENTER;
                }
                String url = ICoreManagerBase.getCore(UserMedalCore.class).
                        getMedalWallUrl(medalId, datatype);
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "wwd object2String=>" + url);
                }
                return url;
            }else if(taskDateStrCmd.equals(str)){


                return ICoreManagerBase.getCore(CavalierCore.class).getRewardMessage();
            }else if(vulgarTagCmd.equals(str)){
                // The vulgar tag is returned in its String.valueOf form.
                return String.valueOf(ICoreManagerBase.getCore(NobleCore3.class).getVulgarTag());
            }
        } catch (Exception e) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "wwd LivePluginProxy object2string e=" + e.toString());
            }
        }
        // Reached for an unknown command, for missing own medal info, or after any exception.
        return "";
    }

    public boolean operatorByCmd(String str, Object... args) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "wwd operatorByCmd " + str);
        }
        if (medalWallConfigCmd.equals(str)) {
            // The medal config is always queried with the fixed argument Uint32(1).
            ICoreManagerBase.getCore(UserMedalCore.class).
                    queryMedalConfig(new Uint32(1));
        }  else if (queryMedalWallInfoCmd.equals(str)) {
            Object object_uid = args[0];
            List<Uint32> list = new ArrayList<Uint32>();
            // args[0] must be a boxed Long; an Integer throws ClassCastException out of this
            // method because nothing here catches it.
            list.add(new Uint32(((Long)object_uid).longValue()));
            ICoreManagerBase.getCore(UserMedalCore.class).
                    queryUserMedalInfo(list,TaskProtocol.MEDAL_TYPE.MOB_DATA_ALL);
        }else if(queryCuRedDotCmd.equals(str)){
            ICoreManagerBase.getCore(UserMedalCore.class)
                    .queryMedalWall(LoginUtil.getUid());

        }else if(cavalierOtherInfoCmd.equals(str)){
            Object object_uid = args[0];
            // The Long is wrapped in Uint32 only to be read back with longValue().
            Uint32 uid = new Uint32(((Long)object_uid).longValue());
            ICoreManagerBase.getCore(CavalierCore.class)
                    .queryCavalierOtherInfo(uid.longValue());
        }else if(taskRewardListCmd.equals(str)){
            ICoreManagerBase.getCore(CavalierCore.class)
                    .queryTaskRewardList();

        }else if(paoSaoGroupInfoCmd.equals(str)){

            // PaoSaoCore is the only core checked for null before use; the request always passes
            // 0.
            if(ICoreManagerBase.getCore(PaoSaoCore.class) != null)
                ICoreManagerBase.getCore(PaoSaoCore.class).requestGroupInfo(0);
        }else if(queryUserNobleInfoCmd.equals(str)){
            // The unboxing cast needs a Long argument, the same as the medal wall query above.
            long uid = (long)args[0];
            ICoreManagerBase.getCore(NobleCore3.class).requestNobleType(uid);
        }else if(notifyCrUserNobleTypeInfoCmd.equals(str)){
            // If noble type data is already held, it is broadcast to IEntIdentityClient listeners
            // through "onNNobleInfoNotify". If not, it is requested for the logged-in user. A
            // logged-out user with no data gets neither.
            NobleTypeBean bean = ICoreManagerBase.getCore(NobleCore3.class).getNobleType();
            if(bean != null){
                ICoreManagerBase.notifyClients(IEntIdentityClient.class, "onNNobleInfoNotify",bean.uid,bean.type,bean.level,bean.extendInfo);
            }else if(LoginUtil.isLogined()){
                ICoreManagerBase.getCore(NobleCore3.class).requestNobleType(LoginUtil.getUid());
            }
         }

        // True even when no command matched, so the result carries no information.
        return true;
    }
}
