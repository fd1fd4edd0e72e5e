/*
 * Core contract for reading the module list and adding one module to it.
 */
package com.yy.mobile.ui.entmoduleconfig;

import com.garvato.core.IBaseCore;

import java.util.ArrayList;

/**
 * 模块配置core接口
 */
public interface IModuleConfigCore extends IBaseCore {
 
    ArrayList<ModuleInfo> getModules();
 
    void addModule(ModuleInfo moduleInfo);
}
