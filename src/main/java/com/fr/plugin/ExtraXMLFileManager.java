package com.fr.plugin;

import com.fr.base.FRContext;
import com.fr.file.XMLFileManager;
import com.fr.general.FRLogger;
import com.fr.plugin.proxy.PluginInstanceProxyFactory;
import com.fr.stable.ExtClasspathLoader;
import com.fr.stable.StringUtils;
import com.fr.stable.collections.map.CloseableContainedMap;
import com.fr.stable.collections.set.CloseableContainedSet;
import com.fr.stable.fun.Authorize;
import com.fr.stable.fun.Level;
import com.fr.stable.fun.mark.API;
import com.fr.stable.fun.mark.Aftermath;
import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.plugin.PluginSimplify;
import com.fr.stable.xml.XMLableReader;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ExtraXMLFileManager extends XMLFileManager
{
    /**
     * The loader of the program and of the plugin folders added to the class path.
     */
    protected static ClassLoader loader = ExtClasspathLoader.getClassLoader();

    /**
     * Tag name to the set of Mutable extensions; several plugins may contribute to one tag.
     */
    private Map<String, Set<Mutable>> mutableMap = new HashMap<String, Set<Mutable>>();
    /**
     * Tag name to a map of plugin ID to Immutable, so each plugin holds at most one object per
     * tag.
     */
    private Map<String, Map<String, Immutable>> immutableMap = new HashMap<String, Map<String, Immutable>>();

    /**
     * 依据tagName得到空间中Mutable实现的数组.
     *
     * @param tagName tagName.
     * @return 数组.
     */
    public <T extends Mutable> Set<T> getArray(String tagName) {
        Set set = this.mutableMap.get(tagName);

        // An unknown tag gets a fresh, modifiable empty set rather than null; a known tag gets a
        // read-only view of the live set.
        if (set == null) {
            return new HashSet();
        }

        return Collections.unmodifiableSet(set);
    }

    public <T extends Mutable> Set<T> getArray(String tagName, Mutable defaultValue) {
        Set set = this.mutableMap.get(tagName);

        // This new set is not stored in mutableMap, so the default is not registered for an
        // unknown tag.
        if (set == null) {
            set = new CloseableContainedSet(HashSet.class);
        }

        // When the stored set for a tag is empty, the default is added into that stored set itself
        // before the read-only view is returned.
        if (set.size() == 0) {
            set.add(defaultValue);
        }

        return Collections.unmodifiableSet(set);
    }

    /**
     * 依据tagName添加一个Mutable实现.
     *
     * @param tagName     tagName.
     * @param mutable     实现.
     * @param pluginSimplify 插件signature.
     */
    public void addMutable(String tagName, Mutable mutable, PluginSimplify pluginSimplify) {
        addMutable(tagName, mutable, mutable.getClass(), pluginSimplify);
    }

    /**
     * 依据tagName添加一个Mutable实现.
     *
     * @param tagName     tagName.
     * @param mutable     实现.
     * @param interClass  接口的class.
     * @param pluginSimplify 插件signature.
     */
    public void addMutable(String tagName, Mutable mutable, Class<?> interClass, PluginSimplify pluginSimplify) {
        // Classes without @API are skipped with no error, so an unannotated extension never
        // registers.
        API api = interClass.getAnnotation(API.class);
        if (api != null) {
            // Throws PluginInvalidLevelException before anything is stored when the plugin needs a
            // newer API level.
            validAPILevel(mutable, api.level(), pluginSimplify.getPluginName());
            Set set = mutableMap.get(tagName);
            if (set == null) {
                set = new CloseableContainedSet(HashSet.class);
                mutableMap.put(tagName, set);
            }
            set.add(mutable);
            // Runs only after the object is in the set, so an Aftermath hook can already see
            // itself registered.
            doAftermath(mutable);
        }
    }

    private void doAftermath(Mutable mutable) {
        if (mutable instanceof Aftermath) {
            ((Aftermath) mutable).process();
        }
    }


    /**
     * 插件获取immutableMap
     * <p/>
     * 返回免疫对象的map,通过map获取tagName中对应不同插件的免疫对象实现.
     *
     * @param tagName tagName
     * @return map
     * <p/>
     */
    public Map<String, Immutable> collectImmutableMap(String tagName) {
        // Returns null, not an empty map, for a tag with no immutables.
        return immutableMap.get(tagName);
    }

    /**
     * 返回单一免疫对象的实现.
     *
     * @param tagName tagName.
     * @return 实现.
     */
    public <T extends Immutable> T getSingle(String tagName) {
        return getSingle(tagName, "");
    }

    /**
     * 返回单一免疫对象的实现,不为空表示返回指定插件里面的免疫对象.
     *
     * @param tagName   tagName.
     * @param pluginID 插件signature.
     * @return 实现.
     */
    public <T extends Immutable> T getSingle(String tagName, String pluginID) {
        Map<String, Immutable> map = immutableMap.get(tagName);

        if (map != null && !map.isEmpty()) {
            // A non-empty pluginID returns that plugin's object, or null when the plugin
            // registered none; it never falls back to the highest layer.
            if (StringUtils.isNotEmpty(pluginID)) {
                return (T) map.get(pluginID);
            }
            return (T) findMaxLayerIndex(map);
        }
        
        return null;
    }

    /**
     * 返回单一免疫对象的实现.
     *
     * @param tagName      tagName.
     * @param defaultClazz 默认值的class.
     * @return 实现.
     */
    public <T extends Immutable> T getSingle(String tagName, Class<? extends T> defaultClazz) {
        return getSingle(tagName, "", defaultClazz);
    }

    /**
     * 返回单一免疫对象的实现,不为空表示返回指定插件里面的免疫对象.
     *
     * @param tagName      tagName.
     * @param pluginID     插件signature.
     * @param defaultClazz 默认值的class.
     * @return 实现.
     */
    public <T extends Immutable> T getSingle(String tagName, String pluginID, Class<? extends T> defaultClazz) {
        Map<String, Immutable> map = immutableMap.get(tagName);

        if (map != null && !map.isEmpty()) {
            if (StringUtils.isNotEmpty(pluginID)) {
                return (T)map.get(pluginID);
            }
            return (T) findMaxLayerIndex(map);
        } else {
            // The default is built only when the tag has no immutables. If the default class
            // cannot be instantiated, the error is logged and null is returned.
            try {
                return defaultClazz.newInstance();
            } catch (InstantiationException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            } catch (IllegalAccessException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        
        return null;
    }

    /**
     * 返回单一免疫对象的实现.
     *
     * @param tagName      tagName.
     * @param defaultValue 默认值的实现.
     * @return 实现.
     */
    public <T extends Immutable> T getSingle(String tagName, T defaultValue) {
        Map<String, Immutable> map = immutableMap.get(tagName);

        // Unlike the other overloads, this one ignores pluginID and layerIndex and returns
        // whichever entry the map iterates first.
        if (map != null && !map.isEmpty()) {
            Iterator iterator = map.entrySet().iterator();
            if (iterator.hasNext()) {
                return (T)((Map.Entry) iterator.next()).getValue();
            }
        }
        
        return defaultValue;
    }

    /**
     * 返回单一免疫对象的实现,不为空表示返回指定插件里面的免疫对象.
     *
     * @param tagName      tagName.
     * @param pluginID     插件signature.
     * @param defaultValue 默认值.
     * @return 实现.
     */
    public <T extends Immutable> T getSingle(String tagName, String pluginID, T defaultValue) {
        Map<String, Immutable> map = immutableMap.get(tagName);

        if (map != null && !map.isEmpty()) {
            // Same choice as above, but with a ready default object instead of a class to build.
            if (StringUtils.isNotEmpty(pluginID)) {
                return (T) map.get(pluginID);
            }
            return (T) findMaxLayerIndex(map);
        }
        
        return defaultValue;
    }

    /**
     * Scans every entry and keeps the first one seen among equal layer indices. For example,
     * layers {2, 5, 5} yield the first layer-5 object met in iteration order. An empty map returns
     * null, which the callers avoid by checking isEmpty first.
     */
    private Immutable findMaxLayerIndex(Map<String, Immutable> map) {
        Immutable immutable = null;
        for(Map.Entry<String, Immutable> entry : map.entrySet()) {
            if(immutable == null) {
                immutable = entry.getValue();
            } else {
                if(immutable.layerIndex() < entry.getValue().layerIndex()) {
                    immutable = entry.getValue();
                }
            }
        }
        return immutable;
    }

    /**
     * 设置免疫对象的实现
     *
     * @param tagName     tagName.
     * @param immutable   免疫对象的实现.
     * @param pluginSimplify 插件signature.
     */
    public void setImmutable(String tagName, Immutable immutable, PluginSimplify pluginSimplify) {
        setImmutable(tagName, immutable, immutable.getClass(), pluginSimplify);
    }

    /**
     * 设置免疫对象的实现
     *
     * @param tagName     tagName.
     * @param immutable   免疫对象的实现.
     * @param interClazz  接口的class.
     * @param pluginSimplify 插件signature.
     */
    public void setImmutable(String tagName, Immutable immutable, Class<?> interClazz, PluginSimplify pluginSimplify) {
        API api = interClazz.getAnnotation(API.class);
        if (api != null) {
            // The API level is checked before the per-tag map is created, so a rejected plugin
            // leaves no trace in immutableMap.
            validAPILevel(immutable, api.level(), pluginSimplify.getPluginName());
            Map<String, Immutable> map = immutableMap.get(tagName);
            if (map == null) {
                map = new CloseableContainedMap<String, Immutable>(HashMap.class);
                immutableMap.put(tagName, map);
            }
            // Keyed by plugin ID, so a plugin setting the same tag again replaces its earlier
            // object.
            map.put(pluginSimplify.getPluginID(), immutable);
        }
    }

    /**
     * 注册时，判断是否超过当前适配的 API 版本.
     *
     * @param clazz
     * @param apiLevel
     */
    protected void validAPILevel(Level clazz, int apiLevel, String pluginName) {
        // PluginCollector decides whether the declared level is an error for this plugin; the
        // exception reports the object's own currentAPILevel.
        if (PluginCollector.getCollector().isError(clazz, apiLevel, pluginName)) {
            throw new PluginInvalidLevelException(pluginName, clazz.currentAPILevel());
        }
    }

    /**
     * 读取xml.
     *
     * @param reader   reader.
     * @param tagList   tagList.
     * @param pluginSimplify 插件signature.
     */
    public void readXML(XMLableReader reader, List<String> tagList, PluginSimplify pluginSimplify) {
        // Generic reader used by subclasses that do not override it: the tag is recorded even when
        // the class attribute is missing, and then nothing is loaded.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagList != null) {
                tagList.add(tagName);
            }
            String classname = reader.getAttrAsString("class", StringUtils.EMPTY);
            if (StringUtils.isEmpty(classname)) {
                return;
            }
            readStandard(tagName, classname, pluginSimplify, reader);
        }
    }

    /**
     * 做标准的处理.
     *
     * @param classname
     */
    protected void readStandard(String tagName, String classname, PluginSimplify pluginSimplify, XMLableReader reader) {
        try {
            // Uses the shared static loader, which also covers the plugin folders added to the
            // class path.
            Class<?> clazz = loader.loadClass(classname);
            Authorize authorize = clazz.getAnnotation(Authorize.class);
            if(authorize != null) {
                PluginLicenseManager.getInstance().registerPaid(authorize, pluginSimplify);
            }
            // The object is wrapped in a proxy built with the "isClosed" method added, so what
            // gets stored is the proxy, not the raw instance.
            Level proxyObject = (Level) new PluginInstanceProxyFactory(clazz, pluginSimplify).addProxy("isClosed").getProxyObj();

            // Mutable is tested before Immutable, so a class implementing both is only added to
            // the mutable set.
            if (proxyObject instanceof Mutable) {
                addMutable(tagName, (Mutable) proxyObject, clazz, pluginSimplify);
            } else if (proxyObject instanceof Immutable) {
                setImmutable(tagName, (Immutable) proxyObject, clazz, pluginSimplify);
            } else {
                readSpecific(tagName, proxyObject, pluginSimplify, reader);
            }
        } catch (PluginInvalidLevelException e) {
            PluginMessage.remindUpdate(e.getMessage());
        } catch (Exception ex) {
            FRContext.getLogger().error(ex.getMessage());
        }
    }

    /**
     * 具体的某些文件管理自己读取
     *
     * @param tagName
     * @param proxyObject
     * @param pluginSimplify
     * @param reader
     * @throws Exception
     */
    protected void readSpecific(String tagName, Level proxyObject, PluginSimplify pluginSimplify, XMLableReader reader) throws Exception {

    }

}
