package com.fr.stable.plugin;

import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ExtraClassManagerProvider extends XMLReadable {
	
	/**
	 * Tag under which this manager is read from XML.
	 */
	public static final String XML_TAG = "ExtraClassManager";

    /**
     * 返回key对应的Mutable集合
     * @param arrayName key
     * @param <T> 需要是Mutable
     * @return 返回的数组
     */
    <T extends Mutable> Set<T> getArray(String arrayName);

    /**
     * 返回key对应的Mutable集合
     * @param arrayName key
     * @param tt 需要设定默认值的Mutable
     * @param <T> 需要是Mutable
     * @return 返回的数组
     */
    <T extends Mutable> Set<T> getArray(String arrayName, Mutable tt);

    /**
     * Collects Immutable entries of the named group keyed by string.
     */
    Map<String, Immutable> collectImmutableMap(String arrayName);
    
    <T extends Immutable> T getSingle(String name);

    <T extends Immutable> T getSingle(String name, String key);
    
    <T extends Immutable> T getSingle(String name, Class<? extends T> t);
    
    <T extends Immutable> T getSingle(String name, String key, Class<? extends T> t);
    
    <T extends Immutable> T getSingle(String name, T t);
    
    <T extends Immutable> T getSingle(String name, String key, T t);

    /**
     * @param xmlableReader  xml读取器
     * @param extraTags  extra的所有xml标签
     * @param plugin  此接口标签所在插件simplify
     */
    void readXML(XMLableReader xmlableReader, List<String> extraTags, PluginSimplify plugin);
}
