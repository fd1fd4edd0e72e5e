/*
 * Builds the slide function menu as its parent does but without the LISTENSHOW entry, and returns
 * true from every onBackPressed call.
 */
package com.yy.mobile.ui.lianmai.crane;

import com.yy.mobile.ui.basicfunction.ActionInfo;
import com.yy.mobile.ui.basicfunction.SlideFunctionsComponent;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.util.StringUtils;

import java.util.List;

/**
 * <p> crane 的 slide functions 组件，去掉 listen show 功能 </p>
 *
 */
public class CraneSlideFunctionsComponent extends SlideFunctionsComponent {

    @Override
    public List<ActionInfo> buildBasicFunctionDataList(List<IBasicFunctionCore.FunctionMenuOption> functionOptionList, int screenMode) {
        // The removal changes the caller's list in place before the parent builds its action list;
        // a list that StringUtils.isEmpty reports as empty is passed on unchanged.
        if (!StringUtils.isEmpty(functionOptionList)) {
            // crane 主播去除 listen show 功能
            functionOptionList.remove(IBasicFunctionCore.FunctionMenuOption.LISTENSHOW);
        }
        return super.buildBasicFunctionDataList(functionOptionList, screenMode);
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
