/*
 * Describes one plugin activation or deactivation: the plugin id, the active flag, and a map from
 * each module tag to the interface tags it touches. The constructor replaces a null map with an
 * empty one and derives two summary sets from it once: the modules that have at least one
 * interface, and the union of all interface tags. The map is stored as passed and the sets are
 * never recomputed, so later changes to the map are not reflected in them.
 */
package com.fr.stable.plugin.event;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * <pre>
 * 插件变动时变动事件的父类, 安装和卸载事件都用的这个 <br/>
 * 就是一般的安装卸载, 激活, 失活等行为
 *
 * </pre>
 */
public class PluginChangeEvent {
    /**
     * 发生变动的plugin.xml的id标签对应的唯一值<br/>
     * 查询的倾向都是直接用字符串比较, 所以用字符串表示
     */
    private String pluginID;

    /**
     * 这次事件是 激活为true 还是 失活 为false
     */
    private boolean active;
    /**
     * 各个module上的interface的map
     * map中的value可能为空
     */
    private Map<String, Set<String>> moduleInterfaceMap;

    /**
     * 变动涉及到的moduleTag的集合
     * id字符串, 例如: extra-core  extra-platform
     */
    private Set<String> concernedModuleTags;

    /**
     * 变动涉及到的interface的集合
     * interface标签key值对应的唯一值
     */
    private Set<String> concernedInterfaceTags;

    /**
     * 对应的moduleTags下是否包括指定的interfaceTag
     *
     * @param moduleTag    模块标签
     * @param interfaceTag 父类标签
     * @return 是否有
     */
    public boolean containsInterface(String moduleTag, String interfaceTag) {
        // Short-circuits on an unknown module. Example: map {extra-core: {A}} gives true for
        // (extra-core, A) and false for (extra-report, A).
        return moduleInterfaceMap.containsKey(moduleTag) && moduleInterfaceMap.get(moduleTag).contains(interfaceTag);
    }

    public PluginChangeEvent(String pluginID, boolean isActive, Map<String, Set<String>> moduleInterfaceMap) {
        this.pluginID = pluginID;
        this.active = isActive;
        initModuleInterfaceMap(moduleInterfaceMap);
    }

    public String getPluginID() {
        return pluginID;
    }

    /**
     * 设置当前event对应的插件id
     *
     * @param pluginID id
     * @return self
     */
    public PluginChangeEvent setPluginID(String pluginID) {
        //空值也成立了
    	if (pluginID == null) {
    		// Null becomes the empty string, so getPluginID does not return null after this setter
    		// runs.
    		this.pluginID = "";
    	} else {
    		this.pluginID = pluginID;
    	}
        return this;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * 设置当前event的active状态, 是否是激活
     *
     * @param active 激活?
     * @return self
     */
    public PluginChangeEvent setActive(boolean active) {
        this.active = active;
        return this;
    }

    public Map<String, Set<String>> getModuleInterfaceMap() {
        return moduleInterfaceMap;
    }

    /**
     * 计算出所有的module, interface在concernedModuleTags和concernedInterfaceTags中
     *
     * @param moduleInterfaceMap map
     * @return self
     */
    private PluginChangeEvent initModuleInterfaceMap(Map<String, Set<String>> moduleInterfaceMap) {
        this.moduleInterfaceMap = moduleInterfaceMap;
        if (this.moduleInterfaceMap == null) {
            this.moduleInterfaceMap = new HashMap<String, Set<String>>();
        }
        initConcernedModules();
        initConcernedInterfaces();
        return this;
    }

    public Set<String> getConcernedModuleTags() {
        return concernedModuleTags;
    }

    public Set<String> getConcernedInterfaceTags() {
        return concernedInterfaceTags;
    }

    /**
     * 收集interface集合非空的module标签
     */
    private synchronized void initConcernedModules() {
        // The guard makes the derivation run only once; initModuleInterfaceMap is its only caller.
        if (concernedModuleTags != null) {
            return;
        }
        concernedModuleTags = new HashSet<String>();
        for (Map.Entry<String, Set<String>> entry : moduleInterfaceMap.entrySet()) {
            // Modules mapped to an empty interface set are excluded, e.g. {m1: {A}, m2: {}} gives
            // {m1}.
            if (entry.getValue().size() == 0) {
                continue;
            }
            concernedModuleTags.add(entry.getKey());
        }
    }

    /**
     * 汇总所有module下的interface标签
     */
    private synchronized void initConcernedInterfaces() {
        if (concernedInterfaceTags != null) {
            return;
        }
        concernedInterfaceTags = new HashSet<String>();
        for (Map.Entry<String, Set<String>> entry : moduleInterfaceMap.entrySet()) {
            // Union over all modules, so a tag shared by two modules appears once.
            concernedInterfaceTags.addAll(entry.getValue());
        }
    }
}
