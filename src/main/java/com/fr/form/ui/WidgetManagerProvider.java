package com.fr.form.ui;

import com.fr.stable.file.XMLFileManagerProvider;

import java.util.Iterator;

/**
 * The named widget configurations of widgets.xml, locally or on the cluster's main node.
 */
public interface WidgetManagerProvider extends XMLFileManagerProvider {

    boolean readXMLFile();

    boolean writeResource() throws Exception;

    Iterator getWidgetConfigNameIterator();

    /**
     * A copy of the configuration of the name, null when there is none.
     */
    WidgetConfig getWidgetConfig(String name);

    void putWidgetConfig(String name, WidgetConfig config);

    boolean renameWidgetConfig(String name, String newName);

    void removeWidgetConfig(String name);

    void clearAllWidgetConfig();
}
