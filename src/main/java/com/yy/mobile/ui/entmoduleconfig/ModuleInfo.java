/*
 * Holds one module's name, class string and enabled flag, set through the three-argument
 * constructor or field by field after the empty one; toString prints the flag under the key
 * enable.
 */
package com.yy.mobile.ui.entmoduleconfig;

/**
 * 模块信息
 */
public class ModuleInfo {
 
    public String moduleName;
 
    public String moduleClass;
 
    public boolean moduleEnabled;
 
 
    public ModuleInfo(String moduleName, String moduleClass, boolean moduleEnabled) {
        this.moduleName = moduleName;
        this.moduleClass = moduleClass;
        this.moduleEnabled = moduleEnabled;
    }
 
    public ModuleInfo() {
    }
 
    @Override
    public String toString() {
        return "{" +
                "moduleName='" + moduleName + '\'' +
                ", moduleClass='" + moduleClass + '\'' +
                ", enable=" + moduleEnabled +
                '}';
    }
}
