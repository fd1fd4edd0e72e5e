package com.yy.mobile.ui.basicfunction;

import com.yy.mobile.ui.basicfunction.data.ActionCallBack;

/**
 * An entry of the room's slide menu that a module adds through IBasicFunctionCore.addActionInfo. The
 * core keeps one entry per position and business type, and one per tag.
 */
public class ActionInfo {
    /** Place of the entry in the menu. */
    public int actionPos;
    /** The business the entry belongs to. */
    public int showBusinessType;
    /** Names the entry for removal (IBasicFunctionCore.removeActionInfo). */
    public String actionTag;
    /** 1 shows the entry, 0 hides it. */
    public int ischanged = 1;
    /** Name of a built-in function (see IBasicFunctionCore.FunctionMenuOption). */
    public String actionName;
    public String title;
    public int iconResId;
    /** Gives the entry's own view; without it the entry shows its icon and title. */
    public ActionCallBack callBack;
    public ActionClickListener clickListener;

    public interface ActionClickListener {
        void onClick();
    }
}
