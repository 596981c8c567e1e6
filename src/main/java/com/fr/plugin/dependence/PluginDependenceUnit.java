package com.fr.plugin.dependence;

import com.fr.base.FRContext;
import com.fr.base.io.XMLReadHelper;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.general.Inter;
import com.fr.plugin.Plugin;
import com.fr.plugin.PluginLoader;
import com.fr.stable.ExtClasspathLoader;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * One dependency entry, read from an Item element: target id, location, type and service class.
 * checkDependExist checks it by type. For a plugin that is not loaded, it reads plugin.xml from
 * the classpath at the location, registers the plugin with PluginLoader and copies the file into
 * the environment. For files and services it checks that the location exists. startService creates
 * the named class by reflection, registers it with PluginServiceManager and asks the environment
 * to start it. Problems are logged, not thrown.
 */
public class PluginDependenceUnit implements XMLReadable {
    private static final String XML_TAG = "Item";

    private String dependenceID;
    private PluginDependenceType dependenceType;
    private String dependenceDir;
    private String serviceClazz;
    private PluginServiceCreator service = null;

    public String getDependenceDir() {
        return dependenceDir;
    }

    public PluginDependenceType getDependenceType() {
        return dependenceType;
    }

    /**
     * 1.check path  whether or not is legal
     * 2.check file exists in environment
     *
     * @return boolean
     */
    public boolean checkFileEnv() {
        // Only file and service dependencies check their location; other types always pass. An
        // empty location counts as present, because checkPath returns true for it.
        if ((dependenceType == PluginDependenceType.RESOURCE_FILE) || (dependenceType == PluginDependenceType.SERVICE)) {
            return checkPath(dependenceDir);
        } else {
            return true;
        }
    }

    public boolean isPlugin() {
        return dependenceType == PluginDependenceType.PLUGIN;
    }

    public String getDependenceID() {
        return dependenceID;
    }

    public void checkDependExist(String currentPluginID) {
        String dependenceID = getDependenceID();
        // The current plugin is looked up only so its name can appear in error messages. A NONE
        // type matches no case and is not checked.
        Plugin cPlugin = findFromLoadedPlugins(currentPluginID);
        switch (dependenceType) {
            case PLUGIN:
                // Loading is tried only when the dependency is not already loaded. An empty
                // location makes readDependPlugin throw, and that is caught and logged as "plugin
                // not found".
                if (findFromLoadedPlugins(dependenceID) == null) {
                    try {
                        readDependPlugin();
                    } catch (Exception e) {
                        FRContext.getLogger().error(cPlugin.getName() + Inter.getLocText("FR-Plugin-Dependence_Plugin_Not_Found") + dependenceID);
                    }
                }
                break;
            case RESOURCE_FILE:
                if (!checkFileEnv()) {
                    FRContext.getLogger().error(cPlugin.getName() + Inter.getLocText("FR-Plugin-Dependence_File_Not_Found") + dependenceID);
                }
                break;
            case SERVICE:
                if (!checkFileEnv()) {
                    FRContext.getLogger().error(cPlugin.getName() + Inter.getLocText("FR-Plugin-Dependence_Service_Not_Found") + dependenceID);
                }
                break;
        }
    }

    private void readDependPlugin() throws Exception {
        if (StringUtils.isNotEmpty(dependenceDir)) {
            InputStream is = ExtClasspathLoader.getClassLoader().getResourceAsStream(dependenceDir);
            // If no resource exists at the location, nothing is loaded and nothing is logged.
            if (is != null) {
                XMLableReader xmlr = XMLReadHelper.createXMLableReader(is, "UTF-8");
                Plugin plugin = new Plugin(dependenceID);
                xmlr.readXMLObject(plugin);
                // An expired jar is only logged; the plugin is still added and copied.
                if (plugin.checkIfJarExpired()) {
                    FRLogger.getLogger().error(Inter.getLocText("FR-Plugin-Jar_Expired") + plugin.getName());
                }
                PluginLoader.getLoader().addRemotePlugin(plugin);
                copyDependToEnv(plugin);
            }

        } else {
            throw new RuntimeException("No dependence plugin find.");
        }
    }

    private void copyDependToEnv(Plugin plugin) throws IOException {
        // The resource is opened again because parsing used up the first stream. It is copied as
        // plugin.xml into this plugin's file path in the current environment.
        InputStream is = ExtClasspathLoader.getClassLoader().getResourceAsStream(dependenceDir);
        IOUtils.copy(is, "plugin.xml", new File(FRContext.getCurrentEnv().getPluginFilePath(plugin)));
    }

    public boolean startService() {
        // Types other than SERVICE have nothing to start and count as success. An id already in
        // the registry also returns true, so no second instance is created.
        if (dependenceType != PluginDependenceType.SERVICE) {
            return true;
        }
        if (PluginServiceManager.serviceStarted(getDependenceID())) {
            return true;
        }
        // Needs the location to exist (or be empty) and a non-empty class name; otherwise it
        // returns false.
        if (checkPath(dependenceDir) && (dependenceType == PluginDependenceType.SERVICE) && StringUtils.isNotEmpty(serviceClazz)) {
            try {
                // The class needs a public no-argument constructor and must implement
                // PluginServiceCreator; otherwise the exception is logged and false is returned.
                service = (PluginServiceCreator) GeneralUtils.classForName(serviceClazz).newInstance();
                PluginServiceManager.serviceManager.addService(dependenceID, service);
                FRContext.getCurrentEnv().pluginServiceStart(dependenceID);
                return true;
            } catch (Exception e) {
                FRLogger.getLogger().error("class not found:" + e.getMessage());
                return false;
            }
        }
        return false;
    }

    private Plugin findFromLoadedPlugins(String dependenceID) {
        return PluginLoader.getLoader().findPlugin(dependenceID);
    }

    /**
     * A null or empty path counts as found. An exception from fileExists is logged and counts as
     * missing.
     */
    private boolean checkPath(String path) {
        if (StringUtils.isEmpty(path)) {
            return true;
        }
        try {
            return FRContext.getCurrentEnv().fileExists(path);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return false;
    }

    @Override
    public void readXML(XMLableReader xmlableReader) {
        // Fields are set only for Item elements. A missing attribute becomes an empty string,
        // which makes a missing type parse to NONE.
        if (XML_TAG.equals(xmlableReader.getTagName())) {
            this.dependenceID = xmlableReader.getAttrAsString("key", StringUtils.EMPTY);
            this.dependenceDir = xmlableReader.getAttrAsString("location", StringUtils.EMPTY);
            this.dependenceType = PluginDependenceType.parse(xmlableReader.getAttrAsString("type", StringUtils.EMPTY));
            this.serviceClazz = xmlableReader.getAttrAsString("class", StringUtils.EMPTY);
        }
    }
}
