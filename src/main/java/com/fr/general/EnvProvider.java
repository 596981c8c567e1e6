package com.fr.general;

import com.fr.data.impl.Connection;
import com.fr.stable.file.XMLFileManagerProvider;

import java.io.InputStream;

/**
 * The environment as the general layer sees it: a folder on this machine holding resources,
 * reportlets, data files and databases.
 */
public interface EnvProvider {

	/**
	 * The env folder.
	 */
	String getPath();

	/**
	 * The folder of the reportlets.
	 */
	String getWebReportPath();

	/**
	 * The name of the web application the env belongs to.
	 */
	String getAppName();

	/**
	 * Whether the env is packed in the war (resources are copied out on first use).
	 */
	boolean isPackDeploy();

	/**
	 * Reads fileName of the env folder dir, or null when it is not there.
	 */
	InputStream readBean(String fileName, String dir) throws Exception;

	/**
	 * Reads fileName of the resources folder.
	 */
	InputStream readResource(String fileName) throws Exception;

	/**
	 * Writes the manager's XML file into the resources folder.
	 */
	boolean writeResource(XMLFileManagerProvider manager) throws Exception;

	/**
	 * Reads a data file (text, Excel) at filePath, relative to the env or absolute.
	 */
	InputStream getDataSourceInputStream(String filePath) throws Exception;

	/**
	 * The tables (type "TABLE"), views or procedures of the database, in the schema or all when
	 * it is null; the elements are TableProcedure.
	 */
	Object[] getTableProcedure(Connection database, String type, String schema) throws Exception;
}
