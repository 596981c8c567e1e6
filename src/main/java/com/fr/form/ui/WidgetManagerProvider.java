package com.fr.form.ui;

import com.fr.stable.file.RemoteXMLFileManagerProvider;

/**
 * The named widget configurations of widgets.xml, locally or on the cluster's main node.
 */
public interface WidgetManagerProvider extends RemoteXMLFileManagerProvider {

    boolean readXMLFile();

    /**
     * A copy of the configuration of the name, null when there is none.
     */
    WidgetConfig getWidgetConfig(String name);
}
