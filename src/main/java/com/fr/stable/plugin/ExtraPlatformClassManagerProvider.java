package com.fr.stable.plugin;

import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

public interface ExtraPlatformClassManagerProvider extends XMLReadable {

    /**
     * The XML Tag.
     */
    String XML_TAG = "ExtraPlatformClassManagerProvider";

    /**
     * 读Extra的所有xml标签
     * @param xmlableReader xml读取器
     * @param extraTags  extra的所有xml标签
     * @param plugin  此接口标签所在插件simplify
     */
    void readXML(XMLableReader xmlableReader, List<String> extraTags, PluginSimplify plugin);


}
