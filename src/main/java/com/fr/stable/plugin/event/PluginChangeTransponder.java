/*
 * Delivers plugin state change events to listeners registered at five levels: all events, one
 * plugin ID, one module tag, one interface tag, or a module and interface pair. On each event it
 * gathers the listeners from every level that matches the event's plugin ID, tags and
 * module-to-interface map. It merges them into one set so that each listener appears once, sorts
 * them by priority, and calls each one in turn. Every public method is synchronized on the single
 * shared instance, so registration, removal and dispatch never interleave, and listeners run while
 * that lock is held.
 */
package com.fr.stable.plugin.event;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PluginChangeTransponder {
    /**
     * The single shared instance is created when the class loads, and the private constructor
     * leaves getInstance as the only way to reach it.
     */
    private static PluginChangeTransponder transponder = new PluginChangeTransponder();
    /**
     * Maps a module tag to an inner map from interface tag to listeners;
     * addModuleInterfaceLevelListener fills it and getInterfaceListeners reads it.
     */
    private Map<String, Map<String, Set<PluginActiveListener>>> moduleInterfaceListenerMap;
    private Map<String, Set<PluginActiveListener>> interfaceListenerMap;
    private Map<String, Set<PluginActiveListener>> moduleListenerMap;
    /**
     * Listeners here receive every event, whatever its module, interface or plugin ID.
     */
    private Set<PluginActiveListener> pluginListenerSet;
    /**
     * Maps a plugin ID to listeners that only events whose getPluginID equals that key will reach.
     */
    private Map<String, Set<PluginActiveListener>> specificPluginListenerMap;

    private PluginChangeTransponder() {
        moduleInterfaceListenerMap = new HashMap<>();
        interfaceListenerMap = new HashMap<>();
        moduleListenerMap = new HashMap<>();
        pluginListenerSet = new HashSet<>();
        specificPluginListenerMap = new HashMap<>();
    }

    public static PluginChangeTransponder getInstance() {
        return transponder;
    }

    /**
     * Only the per-plugin registry is emptied; the other four levels keep their listeners.
     */
    public synchronized void clearSpecificPluginListener() {
        specificPluginListenerMap.clear();
    }

    public synchronized void clear() {
        moduleInterfaceListenerMap.clear();
        interfaceListenerMap.clear();
        moduleListenerMap.clear();
        pluginListenerSet.clear();

        // The nested synchronized call is allowed because Java monitors are reentrant, so this
        // empties the fifth registry under the same lock.
        clearSpecificPluginListener();
    }

    /**
     * Every level is scanned because one listener may be registered under several keys; sets and
     * maps left empty stay in place, and lookups treat them like missing ones.
     */
    public synchronized void removeListener(PluginActiveListener listener) {
        removeFromPluginLevel(listener);
        removeFromSpecificPluginLevel(listener);
        removeFromModuleLevel(listener);
        removeFromInterfaceLevel(listener);
        removeFromModuleInterfaceLevel(listener);

    }

    /**
     * 从特定插件级别的监听器列表中移除指定的监听器
     *
     * @param listener 监听器
     */
    private void removeFromSpecificPluginLevel(PluginActiveListener listener) {
        for (Map.Entry<String, Set<PluginActiveListener>> entry :
                specificPluginListenerMap.entrySet()) {
            entry.getValue().remove(listener);
        }
    }

    /**
     * 从接口级别的监听器列表中移除指定的监听器
     *
     * @param listener 监听器
     */
    private void removeFromInterfaceLevel(PluginActiveListener listener) {
        for (Map.Entry<String, Set<PluginActiveListener>> entry : interfaceListenerMap
                .entrySet()) {
            entry.getValue().remove(listener);
        }
    }

    /**
     * 从模块和接口联合级别的监听器列表中移除指定的监听器
     *
     * @param listener 监听器
     */
    private void removeFromModuleInterfaceLevel(PluginActiveListener listener) {
        for (Map.Entry<String, Map<String, Set<PluginActiveListener>>> entry : moduleInterfaceListenerMap
                .entrySet()) {
            Map<String, Set<PluginActiveListener>> map = entry.getValue();
            for (Map.Entry<String, Set<PluginActiveListener>> moduleEntry : map
                    .entrySet()) {
                moduleEntry.getValue().remove(listener);
            }
        }
    }

    /**
     * 从模块级别的监听器列表中移除指定的监听器
     *
     * @param listener 监听器
     */
    private void removeFromModuleLevel(PluginActiveListener listener) {
        for (Map.Entry<String, Set<PluginActiveListener>> entry : moduleListenerMap
                .entrySet()) {
            entry.getValue().remove(listener);
        }
    }

    /**
     * 从插件级别的监听列表中移除指定的监听器
     *
     * @param listener 监听器
     */
    private void removeFromPluginLevel(PluginActiveListener listener) {
        pluginListenerSet.remove(listener);
    }

    /**
     * 添加插件级别的监听器， 针对每一次的插件活动状态改变都会通知
     *
     * @param listener 插件活动状态监听器
     */
    public synchronized void addListener(PluginActiveListener listener) {
        // A null listener is silently ignored here and in every other add method, so dispatch
        // never meets a null entry.
        if (listener == null) {
            return;
        }
        pluginListenerSet.add(listener);
    }

    /**
     * 添加一个特定插件上的所有插件变化监听,支持一个插件多个监听器实例
     *
     * @param pluginID 插件ID
     * @param listener 插件监听器
     */
    public synchronized void addSpecificListener(String pluginID, PluginActiveListener listener) {
        if (listener == null) {
            return;
        }
        // Get-or-create: the first registration for a plugin ID creates its set, and because it is
        // a HashSet, adding the same listener twice for one ID keeps a single entry.
        Set<PluginActiveListener> listeners = specificPluginListenerMap.get(pluginID);
        if (listeners == null) {
            listeners = new HashSet<PluginActiveListener>();
            specificPluginListenerMap.put(pluginID, listeners);
        }
        listeners.add(listener);
    }

    /**
     * 添加一个接口级别的插件活动状态改变监听器。和过去的监听器相比， 有时候我们需要针对插件接口来关心插件活动状态的改变，而模块标识则不
     * 是我们关注的， 例如新的server端扩展点下的插件， 已经过去过时的报表块， 服务器拦截器等。
     *
     * @param listener     插件活动状态监听器
     * @param interfaceTag 插件接口标识
     */
    public synchronized void addInterfaceLevelListener(PluginActiveListener listener, String interfaceTag) {
        if (listener == null) {
            return;
        }
        // Uses the same get-or-create pattern as the per-plugin registry, keyed by interface tag
        // instead.
        Set<PluginActiveListener> listeners = interfaceListenerMap.get(interfaceTag);
        if (listeners == null) {
            listeners = new HashSet<PluginActiveListener>();
            interfaceListenerMap.put(interfaceTag, listeners);
        }
        listeners.add(listener);
    }

    /**
     * 添加针对某一个模块的状态改变时所调用的监听器。例如过去的报表块、 服务器拦截器， 需要某些插件来监听他们的状态改变的话，就放在
     * 模块级别的监听器上面。
     *
     * @param listener  插件活动状态监听器
     * @param moduleTag 模块标识
     */
    public synchronized void addModuleLevelListener(PluginActiveListener listener, String moduleTag) {
        if (listener == null) {
            return;
        }
        Set<PluginActiveListener> listeners = moduleListenerMap.get(moduleTag);
        if (listeners == null) {
            listeners = new HashSet<PluginActiveListener>();
            moduleListenerMap.put(moduleTag, listeners);
        }
        listeners.add(listener);
    }

    /**
     * 添加一个模块标识和多个接口标识活动状态改变监听器.
     *
     * @param listener      插件活动状态监听器
     * @param moduleTag     模块标识
     * @param interfaceTags 接口标识数组
     */
    public synchronized void addModuleInterfaceLevelListener(PluginActiveListener listener, String moduleTag,
                                                             String[] interfaceTags) {
        if (listener == null) {
            return;
        }
        // Each tag is registered on its own through the single-tag overload, so an empty array
        // registers nothing.
        for (int i = 0; i < interfaceTags.length; i++) {
            addModuleInterfaceLevelListener(listener, moduleTag, interfaceTags[i]);
        }
    }

    /**
     * 添加指定模块标识和接口标识的监听器， 在这些模块和接口的插件活动状态改变时，该接口将接收到状态活动改变的通知， 支持一个监听器实现
     * 多个模块接口活动状态改变的通知.
     *
     * @param listener     插件活动状态监听器
     * @param moduleTag    模块标识
     * @param interfaceTag 接口标识
     */
    public synchronized void addModuleInterfaceLevelListener(PluginActiveListener listener, String moduleTag,
                                                             String interfaceTag) {
        if (listener == null) {
            return;
        }
        // Two-level get-or-create: the module's inner map comes first, then the interface's set
        // inside it. For example, registering L for module m with tags a and b gives m → {a → {L},
        // b → {L}}.
        Map<String, Set<PluginActiveListener>> listenerMap = moduleInterfaceListenerMap.get(moduleTag);
        if (listenerMap == null) {
            listenerMap = new HashMap<String, Set<PluginActiveListener>>();
            moduleInterfaceListenerMap.put(moduleTag, listenerMap);
        }
        Set<PluginActiveListener> listeners = listenerMap.get(interfaceTag);
        if (listeners == null) {
            listeners = new HashSet<PluginActiveListener>();
            listenerMap.put(interfaceTag, listeners);
        }
        listeners.add(listener);
    }

    /**
     * 封装插件状态改变事件
     *
     * @param event 插件状态改变事件
     */
    public synchronized void firePluginActiveChanged(PluginChangeEvent event) {
        // The list is a fresh copy, so a listener that adds or removes registrations during its
        // callback (allowed on the same thread by the reentrant lock) does not change who is
        // notified for this event.
        List<PluginActiveListener> listeners = collectConcernedSortedListeners(event);
        firePluginActiveChanged(listeners, event);
    }

    /**
     * 插件状态改变事件的封装，调用所有关心事件的接口
     *
     * @param listeners 监听器列表
     * @param event     插件状态改变事件
     */
    private void firePluginActiveChanged(List<PluginActiveListener> listeners, PluginChangeEvent event) {
        for (PluginActiveListener listener : listeners) {
            try {
                // Catching Throwable means that a listener failing with an exception or an Error
                // does not stop the remaining listeners, and the failure is dropped without any
                // record.
                listener.pluginActiveStateChanged(event);
            } catch (Throwable t) {
                // 捕获所有的异常
            }
        }
    }

    /**
     * 收集所有关心该事件发生的监听器列表， 并进行优先级的排序
     *
     * @param event 插件变化事件
     * @return 按优先级从高到低排序的监听器列表
     */
    private List<PluginActiveListener> collectConcernedSortedListeners(PluginChangeEvent event) {
        Set<PluginActiveListener> listeners = collectConcernedListeners(event);
        // The merged set is copied into a list because a set cannot be sorted in place.
        List<PluginActiveListener> listenerList = new LinkedList<PluginActiveListener>(listeners);
        Collections.sort(listenerList, new Comparator<PluginActiveListener>() {
            public int compare(PluginActiveListener o1, PluginActiveListener o2) {
                // Lower priority() runs first. For example, priorities 5, 1 and 3 run in the
                // order 1, 3, 5. Ties keep the HashSet iteration order, which is not defined.
                return o1.priority() - o2.priority();
            }
        });
        return listenerList;
    }

    /**
     * 收集所有关心该插件发生改变的事件的监听器
     *
     * @param event 插件状态改变事件
     * @return 关心该事件发生的监听器列表
     */
    private Set<PluginActiveListener> collectConcernedListeners(PluginChangeEvent event) {
        // The freshly built set from the module-interface lookup becomes the accumulator, and each
        // later source's members are copied into it, so a listener registered both at plugin level
        // and for the event's module is notified only once.
        Set<PluginActiveListener> listeners = collectConcernedInterfaceListeners(event.getModuleInterfaceMap());
        listeners.addAll(collectionConcernedModuleListeners(event.getConcernedModuleTags()));
        listeners.addAll(collectionInterfaceListener(event.getConcernedInterfaceTags()));
        // This is a read-only view of the live plugin-level set, and addAll copies the members it
        // holds at this moment.
        listeners.addAll(collectPluginListener());
        listeners.addAll(collectSpecificPluginListener(event.getPluginID()));
        return listeners;
    }

    private Collection<? extends PluginActiveListener> collectSpecificPluginListener(String pluginID) {
        // An event without a plugin ID reaches no listeners registered by plugin ID.
        if (pluginID == null) {
            return new HashSet<PluginActiveListener>();
        }
        // The live registry set is returned as is, and collectConcernedListeners only reads it
        // through addAll.
        Set<PluginActiveListener> specificPluginListeners = specificPluginListenerMap.get(pluginID);
        if (specificPluginListeners == null) {
            specificPluginListeners = new HashSet<PluginActiveListener>();
        }

        return specificPluginListeners;
    }

    /**
     * 收集接口级别的监听器
     */
    private Set<PluginActiveListener> collectionInterfaceListener(Set<String> interfaceTags) {
        Set<PluginActiveListener> listeners = new HashSet<PluginActiveListener>();
        // Tags with no registration are skipped, and a listener registered under several of the
        // event's tags is merged into one entry.
        for (String interfaceTag : interfaceTags) {
            Set<PluginActiveListener> interfaceListeners = interfaceListenerMap.get(interfaceTag);
            if (interfaceListeners != null) {
                listeners.addAll(interfaceListeners);
            }
        }
        return Collections.unmodifiableSet(listeners);
    }

    /**
     * 收集插件级别的监听器
     */
    private Set<PluginActiveListener> collectPluginListener() {
        return Collections.unmodifiableSet(pluginListenerSet);
    }

    /**
     * 获取所有关心该模块的监听器
     *
     * @param affectedModuleTags 收到影响的模块集合
     * @return 关心指定模块集合的监听器列表
     */
    private Set<PluginActiveListener> collectionConcernedModuleListeners(Set<String> affectedModuleTags) {
        Set<PluginActiveListener> listeners = new HashSet<PluginActiveListener>();

        // Module tags with no registered listeners contribute nothing; the result is a new set,
        // separate from the registry.
        for (String moduleTag : affectedModuleTags) {
            Set<PluginActiveListener> moduleListeners = moduleListenerMap.get(moduleTag);
            if (moduleListeners != null) {
                listeners.addAll(moduleListeners);
            }
        }

        return listeners;
    }

    /**
     * @param affectedModuleInterfaceMap 以模块为键，值为受到影响的接口集合的Map
     * @return 监听所有关心受到影响的模块接口
     */
    private Set<PluginActiveListener> collectConcernedInterfaceListeners(Map<String, Set<String>> affectedModuleInterfaceMap) {
        Set<PluginActiveListener> listeners = new HashSet<PluginActiveListener>();
        // Each module and interface pair in the event is looked up in the two-level map. For
        // example, an event {m → {a, c}} against registrations m → {a → {L1}, b → {L2}} collects
        // only L1.
        for (Map.Entry<String, Set<String>> entry : affectedModuleInterfaceMap.entrySet()) {
            String moduleTag = entry.getKey();
            Set<String> interfaces = entry.getValue();
            for (String interfaceTag : interfaces) {
                Set<PluginActiveListener> interfaceListeners = getInterfaceListeners(moduleTag, interfaceTag);
                if (interfaceListeners != null) {
                    listeners.addAll(interfaceListeners);
                }
            }
        }
        return listeners;
    }

    /**
     * 获取所有关心某个模块，某个接口的监听者
     *
     * @param moduleTag    模块标识
     * @param interfaceTag 接口标识
     * @return 所有关心指定模块接口的监听者
     */
    private Set<PluginActiveListener> getInterfaceListeners(String moduleTag, String interfaceTag) {
        // Returns null when the module has no entry or has none for this interface, and the caller
        // skips that case.
        Map<String, Set<PluginActiveListener>> interfaceMap = moduleInterfaceListenerMap.get(moduleTag);
        if (interfaceMap != null) {
            return interfaceMap.get(interfaceTag);
        }
        return null;
    }

}
