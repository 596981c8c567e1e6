package com.fr.stable.plugin;

import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

public interface ExtraChartTypeClassManagerProvider extends XMLReadable {
    /**
     * Tag under which this provider is read from XML.
     */
    String XML_TAG = "ExtraChartTypeClassManagerProvider";

    /**
     * @param xmlableReader  xml读取器
     * @param extraTags  extra的所有xml标签
     * @param plugin  此接口标签所在插件simplify
     */
    void readXML(XMLableReader xmlableReader, List<String> extraTags, PluginSimplify plugin);

}
