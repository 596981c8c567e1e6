package com.fr.base;

import com.fr.file.filetree.FileNode;
import com.fr.general.EnvProvider;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.xml.XMLable;

import java.io.OutputStream;

/**
 * The environment the server works in: a folder of resources, reportlets and plugins, read and
 * written by path relative to it. Reading resources and the paths come from EnvProvider.
 * The plugin arguments are com.fr.plugin.Plugin objects, typed by what a plugin is here (an
 * XMLable) so the env does not depend on the plugin package.
 */
public interface Env extends EnvProvider {

	/**
	 * Stream to write fileName in the env folder dir; the caller closes it.
	 */
	public OutputStream writeBean(String fileName, String dir) throws Exception;

	/**
	 * Writes the manager's XML file into the env folder path.
	 */
	public boolean writeResource(XMLFileManagerProvider manager, String path) throws Exception;

	/**
	 * Whether path, relative to the env, exists.
	 */
	public boolean fileExists(String path) throws Exception;

	/**
	 * The entries of the env folder dir.
	 */
	public FileNode[] listFile(String dir) throws Exception;

	/**
	 * The folder of the plugin inside the env.
	 */
	public String getPluginFilePath(XMLable plugin);

	/**
	 * Saves the plugin's plugin.xml to its folder.
	 */
	public void writePlugin(XMLable plugin) throws Exception;

	/**
	 * Reads the licence file of the plugin in folder fileNode and registers it.
	 */
	public void checkAndRegisterLic(FileNode fileNode, XMLable plugin) throws Exception;

	/**
	 * Reads the licences of all installed plugins.
	 */
	public void readPluginLicenses() throws Exception;

	/**
	 * Called once the service of plugin dependence serviceID is registered, to start it.
	 */
	public void pluginServiceStart(String serviceID) throws Exception;
}
