/*
 * Registry of started modules keyed by the name each was started with, a class name resolved by
 * GeneralUtils.classForName. startModule loads and instantiates the class and notifies the
 * optional listener. It registers the instance and only then calls start. Other code, such as the
 * locale loader, iterates the registry to reach each module. startFinish and stopModules fan out
 * to every registered module, and stopModules then empties the registry so names can be started
 * again.
 */
package com.fr.general;

import com.fr.stable.module.Module;
import com.fr.stable.module.ModuleListener;
import com.fr.stable.web.ModuleStopListener;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleContext {
    /**
     * ConcurrentHashMap iterators are weakly consistent, so iterating while modules register does
     * not throw.
     */
    private static Map<String, Module> startedModules = new ConcurrentHashMap<String, Module>();
    /**
     * Only one listener is kept; registering replaces the previous one.
     */
    private static ModuleListener listener = null;

    public ModuleContext() {

    }

    public static boolean isModuleStarted(String module) {
        return startedModules.containsKey(module);
    }

    /**
     * 启动模块,防止重复启动
     * @param module 描述
     */
    @SuppressWarnings("unchecked")
    public static void startModule(String module) {
        // A name already registered returns at once, so repeated calls do not create a second
        // instance.
        if (isModuleStarted(module)) {
            return;
        }

        try {

            Class clazz = GeneralUtils.classForName(module);
            Module moduleInstance = (Module) clazz.newInstance();
            if (listener != null) {
                listener.onStartBefore(moduleInstance.getClass().getName(), moduleInstance.getRealInternationalName());
            }
            // Registering before start() means code run during start already sees the module as
            // started.
            registerStartedModule(module, moduleInstance);
            moduleInstance.start();
            if (listener != null) {
                listener.onStartAfter(moduleInstance.getRealInternationalName(), moduleInstance.getClass().getName());
            }
            FRLogger.getLogger().info("Module " + module + " is started.");

        } catch (InstantiationException e) {
            FRLogger.getLogger().error("Can't start the module: " + module, e);
        } catch (IllegalAccessException e) {
            FRLogger.getLogger().error("Can't start the module: " + module, e);
        } catch (ClassNotFoundException e) {
            // A missing class is logged at info level; the other three caught failures log an
            // error with the exception, and any other exception propagates.
            FRLogger.getLogger().info("Can't found the module: " + module);
        } catch (ClassCastException e) {
            FRLogger.getLogger().error("Can't start the module: " + module, e);
        }
    }

    public static void addModuleStopListener(ModuleStopListener listener) {
    }

    /** 获取已启动的模块名字. */
    public static Iterator<String> iteratorForStartedModule() {
        return startedModules.keySet().iterator();
    }

    /**
     * 获取已启动的模块.
     */
    public static Module getModule(String moduleName) {
        return startedModules.get(moduleName);
    }

    /**
     * 注册模块启动监听事件.
     */
    public static void registerModuleListener(ModuleListener listener) {
        ModuleContext.listener = listener;
    }

    /**
     * 清除模块启动监听事件.
     */
    public static void clearModuleListener() {
        listener = null;
    }

    /** 注册已经启动的模块. */
    public static void registerStartedModule(String moduleName, Module module) {
        startedModules.put(moduleName, module);
    }

    /**
     * 快速启动完成时调运
     */
    @SuppressWarnings("unchecked")
    public static void startFinish() {
        // Calls startFinish on every registered module, in the map's iteration order.
        for (Map.Entry entry : startedModules.entrySet()) {
            ((Module)entry.getValue()).startFinish();
        }
    }

    /**
     * 关闭所有模块
     */

    @SuppressWarnings("unchecked")
    public static void stopModules() {
        for (Map.Entry entry : startedModules.entrySet()) {
            ((Module)entry.getValue()).stop();
        }
        //销毁完之后clear
        startedModules.clear();
    }
}
