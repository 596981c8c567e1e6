package com.fr.plugin.dependence;

import java.util.ArrayList;
import java.util.List;

/**
 * Exception that can carry details of a dependency problem: the id of the plugin involved, the
 * pluginLength value and the units collected through addPluginDependence. The unit list starts
 * empty and getDependenceUnitList returns it directly, so callers share and can change it.
 * pluginID stays null and pluginLength zero until they are set.
 */
public class PluginDependenceException extends Exception {
    private List<PluginDependenceUnit> dependenceUnitList = new ArrayList<PluginDependenceUnit>();
    private int pluginLength;
    private String pluginID;

    public PluginDependenceException() {
    }

    public PluginDependenceException(String message) {
        super(message);
    }

    public String getPluginID() {
        return pluginID;
    }

    public void setPluginID(String pluginID) {
        this.pluginID = pluginID;
    }

    public void addPluginDependence(PluginDependenceUnit unit) {
        dependenceUnitList.add(unit);
    }

    public List<PluginDependenceUnit> getDependenceUnitList() {
        return dependenceUnitList;
    }

    public int getPluginLength() {
        return pluginLength;
    }

    public void setPluginLength(int pluginLength) {
        this.pluginLength = pluginLength;
    }
}
