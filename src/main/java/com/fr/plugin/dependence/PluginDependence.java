/*
 * Holds the dependencies declared by one plugin, built by readXML from child nodes into
 * PluginDependenceUnit objects. checkDependExist and startService visit each unit in list order.
 * checkDependExist passes the owning plugin's id so units can name it in errors. startService logs
 * every unit whose service could not be started. writeXML writes nothing, so dependencies only
 * arrive through readXML. clone uses Object.clone, so a copy shares the same list.
 */
package com.fr.plugin.dependence;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

public class PluginDependence implements XMLable {
    private String currentPluginID;
    private List<PluginDependenceUnit> dependPlugins;

    public PluginDependence(String currentPluginID) {
        this.currentPluginID = currentPluginID;
        dependPlugins = new ArrayList<PluginDependenceUnit>();
    }

    public String getCurrentPluginID() {
        return currentPluginID;
    }

    public List<PluginDependenceUnit> getDependPlugins() {
        // Returns the live list, so changes by callers affect later checks.
        return dependPlugins;
    }

    public void checkDependExist() {
        for (PluginDependenceUnit unit : dependPlugins) {
            unit.checkDependExist(getCurrentPluginID());
        }
    }

    public void startService() {
        for (PluginDependenceUnit unit : dependPlugins) {
            if (!unit.startService()) {
                FRContext.getLogger().error(Inter.getLocText("FR-Plugin-Dependence_Service_Not_Found") + unit.getDependenceID());
            }
        }
    }

    public JSONArray createJSON() {
        return new JSONArray(dependPlugins);
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Each child node becomes a new unit and is appended, duplicates included. Other nodes are
        // skipped.
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    PluginDependenceUnit unit = new PluginDependenceUnit();
                    reader.readXMLObject(unit);
                    dependPlugins.add(unit);
                }
            }
        });
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {

    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
