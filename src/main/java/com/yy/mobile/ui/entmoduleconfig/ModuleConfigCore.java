/*
 * Keeps modules in memory: addModule appends in call order, keeping duplicates and nulls, and
 * getModules returns that same live list rather than a copy.
 */
package com.yy.mobile.ui.entmoduleconfig;

import com.garvato.core.AbstractBaseCore;

import java.util.ArrayList;

/**
 * 模块配置core实现
 */
public class ModuleConfigCore extends AbstractBaseCore implements IModuleConfigCore {
 
    ArrayList<ModuleInfo> modules = new ArrayList<ModuleInfo>();
 
    @Override
    public ArrayList<ModuleInfo> getModules() {
        return modules;
    }
 
    @Override
    public void addModule(ModuleInfo moduleInfo) {
        modules.add(moduleInfo);
    }
}
